package com.ucweb.union.ads.union.dsp;

import android.widget.ImageView;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.ImageDownloader;
import com.ucweb.union.base.thread.ThreadManager;
import com.welvotro.sdk.ads.AdError;

/**
 * A union image ad: its first cover image in an ImageView.
 */
public final class UnionImageAd extends UnionAd implements ImageDownloader.Listener {

    public UnionImageAd(UnionAdSource source, Callback callback) {
        super(source, callback);
    }

    @Override
    public void load() {
        if (source.ad.getImageList() == null) {
            callback.onFailed(AdError.NO_FILL);
            return;
        }
        new ImageDownloader(source.ad.getImageList().get(0).getUrl(), this).start();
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
                callback.onLoaded(UnionImageAd.this);
            }
        });
    }
}
