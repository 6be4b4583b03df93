/*
 * Reads device and locale facts from Android APIs and the SDK configuration: Android id, network
 * operator, model, brand, country, language, time zone and release. Each lookup that needs a call
 * caches its result in a static string that starts empty. An empty or blank cache makes the lookup
 * run again, so a failure or an empty answer is retried on the next call rather than kept.
 */
package com.welvotro.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.common.ImpressionTracker;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 安卓设备信息
 */
public final class DeviceInfoUtil {

    /**
     * 国家
     */
    private static String country = "";

    /**
     * andoid id
     */
    private static String androidId = "";

    /*
    运营商
     */
    private static String operatorName = "";

    /**
     * 语言
     */
    private static String language = "";

    /**
     * 时区属性
     */
    private static String timeZoneName = "";

    /**
     * 获取andoidid
     */
    public static String getAndroidId() {
        // Returns empty, without caching anything, while the SDK context is not yet set.
        if (SdkApplication.getContext() == null) {
            return "";
        }
        if (TextUtils.isEmpty(androidId)) {
            try {
                // Any throwable is swallowed and the previous value is kept. A null answer reads
                // as empty, so the next call retries.
                androidId = Settings.Secure.getString(SdkApplication.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                //Do nothing,
            }
        }
        return androidId;
    }

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context context) {
        if (context == null) {
            return "";
        }
        // Uses the operator name of the current network. If the telephony service is missing, the
        // call on a null manager throws; the exception is caught and the empty default is
        // returned.
        if (TextUtils.isEmpty(operatorName)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                operatorName = tm.getNetworkOperatorName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return operatorName;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取品牌型号
     */
    public static String getBrand() {
        // Lower-cases the brand using the default locale; a null brand is returned as null.
        return Build.BRAND == null ? Build.BRAND : Build.BRAND.toLowerCase();
    }

    /**
     * 获取sdk版本号
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取国家
     */
    public static String getCountry() {
        if (TextUtils.isEmpty(country)) {
            try {
                // The locale's country goes through trimOrDefault with zz as the fallback. If
                // config() or its locale throws, country stays empty and the next call retries.
                country = ImpressionTracker.trimOrDefault(SdkApplication.config().locale.getCountry(), "zz");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return country;
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        if (ImpressionTracker.isBlank(language)) {
            try {
                language = ImpressionTracker.trimOrDefault(SdkApplication.config().locale.getLanguage(), "zz");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return language;
    }

    /**
     * 获取当前手机时区,并格式化为美国区域的时区名称
     */
    public static String getTimeZoneName() {
        if (ImpressionTracker.isBlank(timeZoneName)) {
            // Uses the US locale so the name does not follow the device language. The name is
            // cached, so a later time-zone change is not picked up.
            timeZoneName = TimeZone.getDefault().getDisplayName(Locale.US);
        }
        return timeZoneName;
    }

    /**
     * 系统版本
     */
    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

}
