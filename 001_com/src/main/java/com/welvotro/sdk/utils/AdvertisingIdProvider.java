/*
 * Reads the Google advertising id through reflection, so this code needs no compile-time
 * dependency on Play services, and keeps the result in a static field.
 */
package com.welvotro.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.common.ImpressionTracker;

import java.lang.reflect.Method;

public class AdvertisingIdProvider {
    private static final String logTag = AdvertisingIdProvider.class.getSimpleName();
    private static String advertisingId = "";

    /**
     * GoogleADID
     */
    public static String getAdvertisingId() {
        // A blank value, including the empty value left after a failed lookup, makes every call
        // try the reflective lookup again. A failure is logged and the previous value, initially
        // empty, is returned.
        if (ImpressionTracker.isBlank(advertisingId)) {
            try {
                advertisingId = fetchAdvertisingId();
            } catch (Exception e) {
                Log.w(logTag, "Exception[%s] when get advertising id " + e.getMessage());
            }
        }
        return advertisingId;
    }

    /**
     * Calls the static getAdvertisingIdInfo with the SDK context, then getId on the returned Info
     * object. A missing class becomes no_gms_sdk; any other throwable, including one raised inside
     * the invoked methods, becomes no_gms.
     */
    private static String fetchAdvertisingId() throws Exception {
        try {
            Class adClientClazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = adClientClazz.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            getAdvertisingIdInfo.setAccessible(true);
            Object adInfo = getAdvertisingIdInfo.invoke(null, SdkApplication.getContext());
            Class adInfoClazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getId = adInfoClazz.getDeclaredMethod("getId");
            return (String) getId.invoke(adInfo);
        } catch (ClassNotFoundException e) {
            throw new Exception("no_gms_sdk");
        } catch (Throwable e) {
            throw new Exception("no_gms");
        }
    }
}
