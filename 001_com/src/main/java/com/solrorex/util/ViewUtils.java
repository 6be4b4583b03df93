package com.solrorex.util;

import android.content.Context;
import android.view.View;

import com.welvotro.common.CommonUtils;

public class ViewUtils {

    /** Whether the view is really on screen; the check is the ad SDK's CommonUtils.checkImpression. */
    public static boolean isViewVisible(Context context, View view) {
        return CommonUtils.checkImpression(context, view);
    }
}
