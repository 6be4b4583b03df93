/*
 * Horizontal wheel that snaps to one of maxShift anchor positions: on touch release the nearest
 * anchor becomes the selected index and the view scrolls there through a posted task, the callback
 * gets onIndexChanged for a new index, and onScrolled receives raw and factor-divided scroll
 * values on every move. Content is a tiled band view whose width updateLayout derives from screen
 * width, maxShift and factor, so setWheelFactor and setWheelMaxShift must come before it. Anchors
 * are stored highest first, so index 0 is the rightmost scroll position.
 */
package com.solrorex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.chestnutwy.R;
import com.solrorex.LTApplication;

import java.util.ArrayList;
import java.util.List;

public class LTTorchWheelView extends HorizontalScrollView {

    private boolean dragging;
    private int contentWidth;
    private int anchorSpacing;
    private List<Integer> anchors;
    private WheelCallback callback;
    private boolean touchEnabled = true;
    private WheelBandView bandView;
    public int selectedIndex = -1;
    protected int maxShift = 5;
    protected float factor = 1.0f;
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;

    public LTTorchWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bandView = new WheelBandView(getContext());
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int width = getMeasuredWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // addViewInLayout adds the band without requesting another layout; its real width comes
        // later from setWidth through updateLayout.
        addViewInLayout(bandView, 0, params);
    }

    public void setWheelMaxShift(int maxShift) {
        this.maxShift = maxShift;
    }

    public void setWheelShift(final int index) {
        int preIndex = selectedIndex;
        selectedIndex = index;
        // anchors.get throws for an index outside 0 to maxShift-1, and anchors is null until
        // updateLayout has run.
        final Integer anchor = anchors.get(index);
        // Unlike selectItem, this jumps without animation and never notifies the callback.
        LTApplication.post(new Runnable() {
            @Override public void run() {
                scrollTo(anchor, 0);
            }
        });
    }

    public void selectItem(final int index, final boolean smooth, final boolean notify) {
        final int preIndex = selectedIndex;
        selectedIndex = index;
        final Integer anchor = anchors.get(index);
        LTApplication.post(new Runnable() {
            @Override public void run() {
                if (smooth) smoothScrollTo(anchor, 0);
                else scrollTo(anchor, 0);
            }
        });
        // Notifies with the index just set, and only when asked and no drag is marked in progress;
        // onTouchEvent clears dragging before calling here on release.
        if (callback != null && notify && !dragging) callback.onIndexChanged(selectedIndex, preIndex);
    }

    public void setWheelFactor(float factor) {
        // Only negatives are rejected; the factor is used as a divisor in getWheelWidth and
        // onScrollChanged.
        if (factor < 0) throw new RuntimeException("i reject nagtive");
        this.factor = factor;
    }

    public void updateLayout() {
        // With maxShift 5, screen width 1080 and factor 1: (10 - 1) / 5 = 1.8, times 1080 gives a
        // content width of 1944 pixels.
        contentWidth = (int) ((maxShift * 2 - 1f) / maxShift * screenWidth * factor);
        bandView.setWidth(contentWidth);
        setAnchors(contentWidth);
    }

    public int getWheelWidth() {
        // Divides the factor back out, so with factor 1 the 1944 example stays 1944.
        return (int) (contentWidth / factor);
    }

    public void setCallback(WheelCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    private void setAnchors(float contentWidth) {

        anchors = new ArrayList<Integer>(maxShift);
        // Integer division: screen 1080 over 5 gives spacing 216, and the loop adds anchors 864,
        // 648, 432, 216, 0 for indexes 0 to 4.
        anchorSpacing = screenWidth / maxShift;
        for (int i = maxShift - 1; i >= 0; --i) {
            int anchor = anchorSpacing * i;
            anchors.add(anchor);
        }
    }

    private int indexForScroll(int scrollX) {

        int halfSpacing = (int) (anchorSpacing / 2f);
        // Maps a scroll to the nearest anchor's index, rounding at half spacing: with spacing 216,
        // scroll 500 gives 500 / 216 = 2 with remainder 68 below 108, so index 4 - 2 - 0 = 2,
        // whose anchor is 432.
        return maxShift - 1 - (scrollX / anchorSpacing) - ((scrollX % anchorSpacing >= halfSpacing) ? 1 : 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int ol, int ot) {
        super.onScrollChanged(l, t, ol, ot);
        // The raw scroll is sent along with a copy divided by factor, so the indicator can follow
        // in wheel-width units.
        if (callback != null)
            callback.onScrolled(l, ol, (int) (l / factor), (int) (ol / factor));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (!touchEnabled) return false;
        // The superclass does the actual drag and fling before the snapping logic runs.
        boolean handled = super.onTouchEvent(ev);

        int action = ev.getAction();
        int scroll = getScrollX();
        // Every event sets the flag; only ACTION_UP clears it.
        dragging = true;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                int index = indexForScroll(scroll);
                // Releasing on the current anchor just snaps back without notifying, while a new
                // index snaps and notifies.
                if (selectedIndex == index)
                    selectItem(selectedIndex, true, false);
                else
                    selectItem(index, true, true);
                break;
        }
        return handled;
    }

    /**
     * Tiled band like DragBandView, sized by setWidth to the wheel's content width with a fixed
     * 828-pixel height; as the scroll view's child, its width sets how far the wheel can scroll.
     */
    public class WheelBandView extends View {
        private Paint paint;
        private Rect rect;
        private BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.fl_bg_drag);
        private int bandWidth;

        public WheelBandView(Context context) {
            super(context);
            setBandDrawable(drawable);
        }

        public void setBandDrawable(BitmapDrawable drawable) {
            Bitmap bitmap = drawable.getBitmap();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            rect = new Rect();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (bandWidth != 0) {
                setMeasuredDimension(bandWidth, 828);
                rect.set(0, 0, bandWidth, 828);
            }
        }

        public void setWidth(int width) {
            bandWidth = width;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(rect, paint);
        }
    }
}
