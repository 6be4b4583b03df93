// Stand-in for the third-party ad SDK's internal error logger (com.in2wow.sdk.util.ErrorLogger): logs the exception.
package com.in2wow.sdk.util;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Exception e) {
        Log.e("ErrorLogger", "error", e);
    }

    private ErrorLogger() {
    }
}
