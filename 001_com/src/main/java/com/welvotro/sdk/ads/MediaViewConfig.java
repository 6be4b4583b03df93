/*
 * Carries playback options for a media view; auto-play starts enabled.
 */
package com.welvotro.sdk.ads;

public class MediaViewConfig {
    private boolean mAutoPlay = true;

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }
}
