package com.welvotro.sdk;

/**
 * Implemented by the host app: loads the image at url and stores it at path.
 */
public interface IImgLoaderStorageAdapter {
    /**
     * The listener gets the url back with whether path now holds the image.
     */
    void lodImage(boolean mem, String url, String path, final ImageStorageListener listener);
}
