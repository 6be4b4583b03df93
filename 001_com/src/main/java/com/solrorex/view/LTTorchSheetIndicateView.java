/*
 * Frame that ties a LTTorchWheelView to a LTTorchIndicateView: it becomes the wheel's callback,
 * forwards each wheel scroll to the indicator as a smooth scroll, and passes index changes to an
 * optional SizeListener. The children are found by id in onFinishInflate, where the wheel is
 * configured and laid out; on attach the indicator's parent is sized to the wheel width, and on
 * detach the wheel callback is cleared so no events arrive while detached.
 */
package com.solrorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.chestnutwy.R;
import com.solrorex.listener.SizeListener;

public class LTTorchSheetIndicateView extends FrameLayout implements WheelCallback {
    private LTTorchIndicateView indicator;
    private LTTorchWheelView wheel;
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private SizeListener listener;

    public LTTorchSheetIndicateView(Context context) {
        this(context, null);
    }

    public LTTorchSheetIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator = (LTTorchIndicateView) findViewById(R.id.lt_view_indicator);
        wheel = (LTTorchWheelView) findViewById(R.id.lt_view_wheel);
        wheel.setCallback(this);
        // Factor and max shift must be set before updateLayout, which derives the wheel's content
        // width and anchors from them.
        wheel.setWheelFactor(1.0f);
        wheel.setWheelMaxShift(5);
        wheel.updateLayout();
    }

    /**
     * Gives the wheel back the callback that onDetachedFromWindow clears, and sizes the
     * indicator's parent to the wheel width; the wheel must already have run updateLayout in
     * onFinishInflate.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        wheel.setCallback(this);
        int width = wheel.getWheelWidth();
        View parent = (View) indicator.getParent();
        parent.getLayoutParams().width = width;
        parent.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        wheel.clearCallback();
    }

    public void setSizeListener(SizeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onIndexChanged(int index, int preIndex) {
        // With no listener set, index changes are dropped.
        if (listener != null)
            listener.onSizeChanged(index, preIndex);
    }

    @Override
    public void onScrolled(int scrollX, int preScrollX, int scaledScrollX, int scaledOldScrollX) {
        indicator.smoothScrollTo(scrollX, preScrollX, scaledScrollX, scaledOldScrollX);
    }
}
