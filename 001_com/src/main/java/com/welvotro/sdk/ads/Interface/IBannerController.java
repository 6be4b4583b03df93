package com.welvotro.sdk.ads.Interface;

import android.view.View;

/**
 * Banner ads add the loaded ad's view, keyed by the unit id.
 */
public interface IBannerController extends IAdController {

    View view(String unitId);
}
