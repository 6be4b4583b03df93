/*
 * Turns the device's current connection into short labels for log records. getNetworkType reports
 * wifi, or else a generation taken from TelephonyManager: 2G, 3G, 4G or UNKNOWN.
 * getNetworkGeneration works from the connected network's own subtype, adds 2.5G and 2.75G steps,
 * and returns -1 when nothing is connected and other for unmapped subtypes. Both start from
 * getActiveNetworkInfo. When the active network is missing or down, that method falls back to the
 * first connected network in the full list.
 */
package com.welvotro.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkTypeUtil {

    /**
     * Connection kinds used only inside getNetworkType. A type that is neither mobile nor wifi
     * stays CON_TYPE_UNKNOWN.
     */
    private static final int CON_TYPE_MOBILE = 1;

    private static final int CON_TYPE_WIFI = 2;

    private static final int CON_TYPE_UNKNOWN = 0;

    public static String getNetworkType(Context context) {

        final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";
        final String NETWORK_TYPE_WIFI = "wifi";
        final String NETWORK_TYPE_2G = "2G";
        final String NETWORK_TYPE_3G = "3G";
        final String NETWORK_TYPE_4G = "4G";

        int conType = CON_TYPE_UNKNOWN;
        final NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {
            // Only mobile and wifi change conType. Ethernet, bluetooth and other types fall
            // through to the telephony check below.
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                conType = CON_TYPE_MOBILE;
                break;
            case ConnectivityManager.TYPE_WIFI:
                conType = CON_TYPE_WIFI;
                break;
            }
        }
        String netStatus = "";
        // Only wifi decides the label by itself. For a mobile connection, any other connection or
        // no connection at all, the label comes from the telephony network type, not from the
        // connection that was found.
        if (conType == CON_TYPE_WIFI) {
            netStatus = NETWORK_TYPE_WIFI;
        } else {
            // 非wifi时按电话网络类型判断
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // The label is UNKNOWN when no telephony service is available.
            if (tm == null) {
                netStatus = NETWORK_TYPE_UNKNOWN;
            } else {
                // Maps telephony network types to generations; for example, NETWORK_TYPE_LTE gives
                // 4G and NETWORK_TYPE_HSPAP gives 3G. Any type not listed, including
                // NETWORK_TYPE_UNKNOWN, gives UNKNOWN.
                switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netStatus = NETWORK_TYPE_2G;
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netStatus = NETWORK_TYPE_3G;
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    netStatus = NETWORK_TYPE_4G;
                    break;

                default:
                    netStatus = NETWORK_TYPE_UNKNOWN;
                }
            }
        }
        return netStatus;
    }

    /**
     * Returns -1 when no network is connected, wifi for a wifi network, and otherwise a label read
     * from the connected network's subtype.
     */
    public static String getNetworkGeneration(Context context) {

        final String NETWORK_GEN_UNKNOWN_STR = "-1";
        final String NETWORK_GEN_UNKNOWN_OTHER = "other";
        final String NETWORK_GEN_2G = "2G";
        final String NETWORK_GEN_2_5G = "2.5G";
        final String NETWORK_GEN_2_75G = "2.75G";
        final String NETWORK_GEN_3G = "3G";
        final String NETWORK_GEN_4G = "4G";
        final String NETWORK_GEN_WIFI = "wifi";

        // Internal codes that link the subtype switch to the label switch below; only the label
        // strings leave this method.
        final int NETWORK_GENERATION_UNKNOWN_ID = -1;
        final int NETWORK_GENERATION_2G = 1;
        final int NETWORK_GENERATION_2_5G = 2;
        final int NETWORK_GENERATION_2_75G = 3;
        final int NETWORK_GENERATION_3G = 4;
        final int NETWORK_GENERATION_WIFI = 5;
        final int NETWORK_GENERATION_4G = 6;

        final NetworkInfo info = getActiveNetworkInfo(context);
        int netGeneration = NETWORK_GENERATION_UNKNOWN_ID;
        if (info == null) {
            return NETWORK_GEN_UNKNOWN_STR;
        } else {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                netGeneration = NETWORK_GENERATION_WIFI;
            } else {
                // Every type other than wifi, including non-mobile ones, is classified by
                // getSubtype, the radio technology reported for that network.
                type = info.getSubtype();
                switch (type) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case 16: // TelephonyManager.NETWORK_TYPE_GSM
                    netGeneration = NETWORK_GENERATION_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case 17: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netGeneration = NETWORK_GENERATION_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case 18: // TelephonyManager.NETWORK_TYPE_IWLAN
                    netGeneration = NETWORK_GENERATION_4G;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netGeneration = NETWORK_GENERATION_2_5G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netGeneration = NETWORK_GENERATION_2_75G;
                    break;
                // An unmapped subtype is passed on as its raw value. For example,
                // NETWORK_TYPE_UNKNOWN, whose value is 0, reaches case 0 below and becomes other.
                default:
                    netGeneration = type;
                    break;
                }
            }
        }
        // other is the starting label and also the result for case 0 and every unlisted value.
        String netStatus = NETWORK_GEN_UNKNOWN_OTHER;
        switch (netGeneration) {
        case NETWORK_GENERATION_UNKNOWN_ID:
            netStatus = NETWORK_GEN_UNKNOWN_STR;
            break;
        case 0:
            netStatus = NETWORK_GEN_UNKNOWN_OTHER;
            break;
        case NETWORK_GENERATION_2G:
            netStatus = NETWORK_GEN_2G;
            break;
        case NETWORK_GENERATION_2_5G:
            netStatus = NETWORK_GEN_2_5G;
            break;
        case NETWORK_GENERATION_2_75G:
            netStatus = NETWORK_GEN_2_75G;
            break;
        case NETWORK_GENERATION_3G:
            netStatus = NETWORK_GEN_3G;
            break;
        case NETWORK_GENERATION_WIFI:
            netStatus = NETWORK_GEN_WIFI;
            break;
        case NETWORK_GENERATION_4G:
            netStatus = NETWORK_GEN_4G;
            break;
        default:
            netStatus = NETWORK_GEN_UNKNOWN_OTHER;
            break;
        }
        return netStatus;
    }

    /**
     * Returns the active network when it is connected; otherwise it returns the first connected
     * entry from getAllNetworkInfo. It returns null when the service is missing, when the list is
     * null, or when any call throws.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }

            info = connectivityManager.getActiveNetworkInfo();
            // Example: the active network exists but is disconnected, and a wifi entry is
            // connected; the loop returns the wifi entry. If the loop finds nothing, the
            // disconnected active info is returned unchanged, or null if there was none.
            if (info == null || !info.isConnected()) {
                NetworkInfo[] infoArray = connectivityManager.getAllNetworkInfo();
                if (infoArray == null) {
                    return null;
                }
                for (int i = 0; i < infoArray.length; i++) {
                    if (infoArray[i] != null && infoArray[i].isConnected()) {
                        return infoArray[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception clears the result, so callers treat the failure as no network.
            info = null;
        }
        return info;
    }
}
