/*
 * Treats its window becoming visible as an ad show. Each time onWindowVisibilityChanged reports
 * VISIBLE, it calls CommonUtils.reportShow with itself and then notifies the optional listener, so
 * a view whose window is hidden and shown again reports again.
 */
package com.welvotro.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvotro.common.CommonUtils;

public class ShowStatView extends FrameLayout {
    private onStatViewShowListener mListener;

    public interface onStatViewShowListener {
        void onStatViewShow();
    }

    public ShowStatView(Context context) {
        super(context);
    }

    public ShowStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowStatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            CommonUtils.reportShow(getContext(), ShowStatView.this);
            if (mListener != null) {
                mListener.onStatViewShow();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notification while reporting still
     * happens.
     */
    public void setOnStatViewShowListener(onStatViewShowListener listener) {
        mListener = listener;
    }
}
