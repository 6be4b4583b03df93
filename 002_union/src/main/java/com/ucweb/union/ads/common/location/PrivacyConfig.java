package com.ucweb.union.ads.common.location;

import android.content.Context;

import com.ucweb.union.ads.AdUtils;
import com.welvotro.sdk.plugin.JarPluginManager;

/**
 * The device's advertising id and whether the user limits ad tracking (opt out).
 */
public final class PrivacyConfig {
    /**
     * false until initialize succeeds. It is written by initialize and may be read from any
     * thread.
     */
    private static volatile boolean optOut;

    /**
     * "" when Google Play services give none.
     */
    public static String getAdvertisingId() {
        // Any exception gives "".
        try {
            return JarPluginManager.getAdvertisingId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void initialize() {
        try {
            // Called through reflection so the plug-in runs without Google Play services. Any
            // failure, including a null info, leaves optOut false.
            Object info = AdUtils.invokeStatic("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                    "getAdvertisingIdInfo", new Class[]{Context.class}, AdUtils.context);
            optOut = (Boolean) AdUtils.invoke(info, info.getClass(), "isLimitAdTrackingEnabled", new Class[0]);
        } catch (Throwable e) {
            optOut = false;
        }
    }

    public static boolean isOptOut() {
        return optOut;
    }
}
