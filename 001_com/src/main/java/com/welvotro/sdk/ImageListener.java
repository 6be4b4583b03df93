package com.welvotro.sdk;

/**
 * success tells whether the image at url was loaded.
 */
public interface ImageListener {
    void onImageFinish(String url, boolean success);
}
