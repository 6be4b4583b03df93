/*
 * Callback that reports whether a bitmap load for a URL succeeded, along with the bitmap.
 */
package com.welvotro.sdk;

import android.graphics.Bitmap;

public interface ImageBitmapListener {
    void onImageFinish(String url,boolean success,Bitmap bitmap);
}
