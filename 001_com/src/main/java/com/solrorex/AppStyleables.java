package com.solrorex;

import com.chestnutwy.R;

/**
 * Styleable attribute arrays used by the custom views.
 */
public final class AppStyleables {

    /**
     * Nested holder, so callers write AppStyleables.Styleable.IconTextView.
     */
    public static final class Styleable {
        /** index 0 = icon width, index 1 = icon height (dimensions) */
        public static final int[] IconTextView = R.styleable.IconTextView;
    }
}
