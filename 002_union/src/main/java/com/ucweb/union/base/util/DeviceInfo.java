/*
 * Reports device, carrier and locale values. Build-derived values are read on each call. The
 * android id, operator, country, language and time zone are cached in static fields that start
 * empty and are refilled only while still empty, so a failed read is retried on the next call.
 */
package com.ucweb.union.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ucweb.union.ads.AdUtils;

import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {
    private static String androidId = "";
    private static String countryCode = "";
    private static String operatorName = "";
    private static String languageCode = "";
    private static String timeZoneName = "";

    public static String getAndroidId() {
        Context context = AdUtils.context;
        // Without a context, the empty string is returned and nothing is cached.
        if (context == null) {
            return "";
        }
        if (StringUtil.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
        }
        return androidId;
    }

    /**
     * Uses the given context, not AdUtils.context. A missing telephony service or any exception
     * leaves the cached value empty.
     */
    public static String getNetworkOperatorName(Context context) {
        if (context == null) {
            return "";
        }

        if (StringUtil.isEmpty(operatorName)) {
            TelephonyManager tm;
            try {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                operatorName = tm.getNetworkOperatorName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return operatorName;
    }


    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    @TargetApi(9)
    public static String getSerial() {
        // Build.SERIAL is read only when AdUtils.sdk accepts GINGERBREAD. Otherwise the empty
        // string is returned.
        if (AdUtils.sdk(Build.VERSION_CODES.GINGERBREAD)) {
            return android.os.Build.SERIAL;
        }

        return "";
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }
    
    public static String getBrand() {
        String brand = android.os.Build.BRAND;
        // Lower-cased with the default locale. A null brand is returned as null.
        return brand != null ? brand.toLowerCase() : brand;
    }

    public static int getSdkInt() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getCountryCode() {
        if (StringUtil.isEmpty(countryCode)) {
            try {
                // Country and language come from the configured locale, not from the device.
                // StringUtil.orDefault supplies zz as the fallback.
                countryCode = StringUtil.orDefault(AdUtils.config().locale.getCountry(), "zz");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countryCode;
    }

    public static String getLanguageCode() {
        if (StringUtil.isEmpty(languageCode)) {
            try {
                languageCode = StringUtil.orDefault(AdUtils.config().locale.getLanguage(), "zz");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return languageCode;
    }

    public static String getTimeZoneName() {
        if (StringUtil.isEmpty(timeZoneName)) {
            // Display name of the default zone in US English. It is cached after the first call,
            // so a later zone change is not picked up.
            timeZoneName = TimeZone.getDefault().getDisplayName(Locale.US);
        }
        return timeZoneName;
    }
}
