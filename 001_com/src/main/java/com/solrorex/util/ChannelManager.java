package com.solrorex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelManager {
    private static String channelId;

    /**
     * The distribution channel from the manifest's meta-data "channel"; empty when it is not set.
     */
    public static String getChannelId(Context context) {
        // Read once per process and cached. A failed read is cached as empty too, so it is never
        // retried.
        if (channelId == null) {
            String id = "";
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("channel") != null) {
                    // String.valueOf, because meta-data made only of digits comes back as a
                    // number, not a String.
                    id = String.valueOf(info.metaData.get("channel"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelId = id;
        }
        return channelId;
    }
}
