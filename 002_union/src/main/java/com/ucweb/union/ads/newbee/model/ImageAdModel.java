package com.ucweb.union.ads.newbee.model;

import android.widget.ImageView;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.ImageDownloader;
import com.ucweb.union.base.thread.ThreadManager;
import com.welvotro.sdk.ads.AdError;

/**
 * An image ad: its cover image shown in an ImageView.
 */
public final class ImageAdModel extends AdModel implements ImageDownloader.Listener {
    private final SingleImageAd ad;

    public ImageAdModel(SingleImageAd ad, Callback callback) {
        super(callback);
        this.ad = ad;
    }

    @Override
    public void load() {
        new ImageDownloader(ad.getCoverImage().getUrl(), this).start();
    }

    @Override
    public void onImage(final ImageDownloader downloader, boolean success) {
        if (!success || downloader.drawable == null) {
            callback.onFailed(AdError.NO_FILL);
            return;
        }
        // views are made on the main thread
        ThreadManager.post(ThreadManager.UIThread, new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(AdUtils.context);
                imageView.setImageDrawable(downloader.drawable);
                view = imageView;
                callback.onLoaded(ImageAdModel.this);
            }
        });
    }
}
