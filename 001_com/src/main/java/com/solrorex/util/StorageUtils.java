package com.solrorex.util;

import android.os.Environment;

public class StorageUtils {

    /** The external storage root, or an empty string when none is mounted. */
    public static String getStorageRoot() {
        // Only MEDIA_MOUNTED counts; a read-only mount also gives an empty string.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }
}
