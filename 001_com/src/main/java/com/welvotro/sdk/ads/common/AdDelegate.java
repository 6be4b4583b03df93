package com.welvotro.sdk.ads.common;

import android.content.Context;

import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.Interface.IAdController;
import com.welvotro.sdk.base.Params;

/**
 * Implemented by each host ad and handed to the plugin's controller: the ad's id, context and
 * request, and the callbacks for the controller's events.
 */
public interface AdDelegate {

    String adId();

    Context context();

    void controller(IAdController controller);

    String getPubOrKV();

    String getRequestMode();

    void onAdClicked();

    void onAdClosed();

    void onAdError(AdError error);

    void onAdLoaded();

    void onAdShowed();

    String placementId();

    Params requestOptions();
}
