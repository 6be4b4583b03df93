package com.ucweb.union.data;

import android.content.SharedPreferences;
import android.os.Build;

public final class SharedPrefsHelper {

    /**
     * apply() where the platform has it (API 9), else commit().
     */
    public static void apply(SharedPreferences.Editor editor) {
        // apply() writes to disk in the background and reports no failure; commit() blocks, and
        // its result is dropped here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
