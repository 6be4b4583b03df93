package com.ucweb.union.ads.union.dsp;

import com.ucweb.union.ads.ImageDownloader;
import com.welvotro.sdk.ads.AdError;

/**
 * A union image ad: its first cover image in an ImageView.
 */
public final class UnionImageAd extends UnionAd {

    public UnionImageAd(UnionAdSource source, Callback callback) {
        super(source, callback);
    }

    @Override
    public void load() {
        // Only the first image is used; a null list is reported as NO_FILL.
        if (source.ad.getImageList() == null) {
            callback.onFailed(AdError.NO_FILL);
            return;
        }
        new ImageDownloader(source.ad.getImageList().get(0).getUrl(), this).start();
    }
}
