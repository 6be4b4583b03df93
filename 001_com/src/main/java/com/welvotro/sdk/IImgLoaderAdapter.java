package com.welvotro.sdk;

import android.widget.ImageView;

/**
 * Implemented by the host app; startInner logs a warning when InitParam carries no adapter.
 */
public interface IImgLoaderAdapter {
    void lodImage(String url, final ImageListener callback);
    void lodImageBitmap(String url, final ImageView imageView, final ImageView.ScaleType scaleType, final ImageBitmapListener listener);
}
