/*
 * Receives the result of loading the ad-choices icon and applies it to the target view. It sizes
 * the view in pixels, stretches the bitmap to fill it, and installs an AdChoicesClickListener only
 * when the load succeeded, clearing any click handler otherwise. NativeAdAdapter.unbindView
 * creates it, and the click listener later reads adapter and clickUrl from it.
 */
package com.ucweb.union.ads.mediation.adapter.newbee;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvotro.sdk.ImageBitmapListener;

final class AdChoicesListener implements ImageBitmapListener {

    final NativeAdAdapter adapter;

    /**
     * 适配View.
     */
    private View view;
    /**
     * 点击打开的链接.
     */
    final String clickUrl;
    /**
     * 适应View宽度.
     */
    private int width;
    /**
     * 适应View高度.
     */
    private int height;
    
    AdChoicesListener(NativeAdAdapter adapter, View view, int width, int height, String clickUrl) {
        this.adapter = adapter;
        this.view = view;
        this.width = width;
        this.height = height;
        this.clickUrl = clickUrl;
    }

    public final void onImageFinish(String url, boolean success, Bitmap bitmap) {
        // A null bitmap also passes this check, so a failed load still resizes the view and clears
        // its image; only a recycled bitmap is skipped.
        if (bitmap == null || !bitmap.isRecycled()) {
            this.view.setLayoutParams(new FrameLayout.LayoutParams(this.width, this.height));
            ImageView imageView = (ImageView) this.view;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(bitmap);
            if (success) {
                this.view.setOnClickListener(new AdChoicesClickListener(this));
            } else {
                this.view.setOnClickListener(null);
            }
        }
    }
}
