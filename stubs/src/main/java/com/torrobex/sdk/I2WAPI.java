// Stand-in for the third-party ad SDK's (com.torrobex.sdk) entry point: keeps its init, the activity state and the url
// hook that the host and the plug-in hand it.
package com.torrobex.sdk;

import android.content.Context;

public final class I2WAPI {
    static boolean initialized;
    static boolean resumed;
    static AdUrlLoadingListener urlLoadingListener;

    public static void init(Context context, boolean enable, boolean debug) {
        initialized = enable;
    }

    public static void onActivityResume(Context context) {
        resumed = true;
    }

    public static void onActivityPause(Context context) {
        resumed = false;
    }

    public static void setAdUrlLoadingListener(Context context, AdUrlLoadingListener listener) {
        urlLoadingListener = listener;
    }

    private I2WAPI() {
    }
}
