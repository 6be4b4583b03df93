package com.ucweb.union.base;

import android.os.Build;

public final class SdkConfig {
    /**
     * The API level of the device the app runs on, not the level the SDK was built against.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;
}
