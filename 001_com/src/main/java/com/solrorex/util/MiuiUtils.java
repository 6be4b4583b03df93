package com.solrorex.util;

import java.lang.reflect.Method;

public class MiuiUtils {

    /** Whether the ROM is MIUI, from its system property ro.miui.ui.version.name. */
    public static boolean isMiui() {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; any failure
            // reads as not MIUI.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            return name != null && name.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
