/*
 * RelativeLayout that drives its parent view's horizontal scroll with a Scroller, letting the
 * parent follow another scroll position smoothly.
 */
package com.solrorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class LTTorchIndicateView extends RelativeLayout {

    private View parentView;
    private Scroller scroller = new Scroller(getContext());

    public LTTorchIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void smoothScrollTo(int scrollX, int oldScrollX, int scaledScrollX, int scaledOldScrollX) {
        // Only the scaled positions are used: the scroll runs from the old scaled X to the new one
        // over the Scroller's default duration, and invalidate leads to computeScroll.
        scroller.startScroll(scaledOldScrollX, 0, scaledScrollX - scaledOldScrollX, 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (parentView == null)
            parentView = (View) getParent();
        if (scroller.computeScrollOffset()) {
            int pre = parentView.getScrollX();
            int curr = scroller.getCurrX();
            // Scrolls the parent by the gap between the Scroller's position and its current
            // scroll, so it lands on the Scroller's value each frame.
            parentView.scrollBy(curr - pre, 0);
        }
    }
}
