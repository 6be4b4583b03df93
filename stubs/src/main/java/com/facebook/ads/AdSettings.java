// Stand-in for Facebook Audience Network's AdSettings: test mode is on when a test device was added.
package com.facebook.ads;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class AdSettings {
    private static final Set<String> TEST_DEVICES = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        TEST_DEVICES.add(deviceIdHash);
    }

    public static boolean isTestMode(Context context) {
        return !TEST_DEVICES.isEmpty();
    }

    private AdSettings() {
    }
}
