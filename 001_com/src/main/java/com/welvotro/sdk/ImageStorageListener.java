package com.welvotro.sdk;

/**
 * success tells whether the image at url was stored at path.
 */
public interface ImageStorageListener {
    void onImageFinish(String url, boolean success, String path);
}
