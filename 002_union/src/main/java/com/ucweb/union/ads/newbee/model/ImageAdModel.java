package com.ucweb.union.ads.newbee.model;

import com.ucweb.union.ads.ImageDownloader;

/**
 * An image ad: its cover image shown in an ImageView.
 */
public final class ImageAdModel extends AdModel {
    private final SingleImageAd ad;

    public ImageAdModel(SingleImageAd ad, Callback callback) {
        super(callback);
        this.ad = ad;
    }

    @Override
    public void load() {
        // The cover image must be present. The download result comes back through AdModel.onImage.
        new ImageDownloader(ad.getCoverImage().getUrl(), this).start();
    }
}
