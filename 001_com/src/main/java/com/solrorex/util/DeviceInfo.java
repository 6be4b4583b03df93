package com.solrorex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welvotro.sdk.ads.common.ImpressionTracker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device identifiers for statistics and requests. Any id that the device refuses reads as null.
 */
public class DeviceInfo {
    private static String uuid;

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getImei(Context context) {
        try {
            // getDeviceId throws SecurityException without the phone-state permission; that and a
            // missing service both read as null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /** The IMEI, or an empty string when it cannot be read. */
    public static String getImeiSafe(Context context) {
        String imei = getImei(context);
        return imei == null ? "" : imei;
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** The first IPv4 address of a network interface other than loopback; empty when there is none. */
    public static String getIpv4Address(Context context) {
        try {
            // Collections.list throws on a null enumeration; the catch then leaves the result
            // empty.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte raw address is IPv4; IPv6 addresses have 16 bytes.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Creates the install's UUID on first start and keeps it in the preferences "device". */
    public static synchronized void initUuid(Context context) {
        if (uuid == null) {
            SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            // A stored UUID outlives process restarts; a new one is made only while the preference
            // is absent.
            uuid = sp.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                // apply writes in the background, but uuid is already set in memory, so later
                // calls in this process see it at once.
                sp.edit().putString("uuid", uuid).apply();
            }
        }
    }

    public static String getUuid(Context context) {
        initUuid(context);
        return uuid;
    }

    public static String getUuidMd5(Context context) {
        return ImpressionTracker.md5String(getUuid(context), 0);
    }
}
