/*
 * HorizontalScrollView that declines all touch events, so the user cannot drag it and its content
 * moves only through scroll calls made in code.
 */
package com.solrorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LTNOSlipHorizonScrollView extends HorizontalScrollView {

    public LTNOSlipHorizonScrollView(Context context) {
        super(context);
    }

    public LTNOSlipHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTNOSlipHorizonScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        // Returning false refuses every event, including the initial down, so touches go to other
        // views instead of scrolling this one.
        return false;
    }
}
