package com.solrorex.util;

import android.content.res.Resources;

public class DensityUtils {

    /** dp to pixels on the device's screen, rounded. */
    public static int dpToPx(double dp) {
        // Adding 0.5 before the cast rounds to nearest; e.g. 10 dp at density 2.75 is 27.5 + 0.5,
        // giving 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }
}
