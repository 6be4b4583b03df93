// Stand-in for the third-party ad SDK's (com.torrobex.sdk) entry point: keeps its init; the activity state and the url
// hook that the host and the plug-in hand it are taken and not used.
package com.torrobex.sdk;

import android.content.Context;

public final class I2WAPI {
    static boolean initialized;

    public static void init(Context context, boolean enable, boolean debug) {
        initialized = enable;
    }

    public static void onActivityResume(Context context) {
    }

    public static void onActivityPause(Context context) {
    }

    public static void setAdUrlLoadingListener(Context context, AdUrlLoadingListener listener) {
    }

    private I2WAPI() {
    }
}
