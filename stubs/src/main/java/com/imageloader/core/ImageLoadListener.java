// Stand-in for the outside image loader library com.imageloader.core (no registry serves it): the listener of a load.
package com.imageloader.core;

public interface ImageLoadListener {
    void onSuccess();

    void onError();
}
