package com.ucweb.union.ads.newbee.model;

import android.view.View;
import android.widget.ImageView;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.ImageDownloader;
import com.ucweb.union.base.thread.ThreadManager;
import com.welvotro.sdk.ads.AdError;

/**
 * A ready-to-show ad view, built by load(); the callback hears when it is ready or failed.
 * Image ads hand their downloaded image to onImage, which shows it in an ImageView.
 */
public abstract class AdModel implements ImageDownloader.Listener {
    public interface Callback {
        void onLoaded(AdModel model);

        void onFailed(AdError error);
    }

    public View view;
    protected final Callback callback;

    protected AdModel(Callback callback) {
        this.callback = callback;
    }

    public abstract void load();

    @Override
    public void onImage(final ImageDownloader downloader, boolean success) {
        // A failed download, or one without a drawable, reports NO_FILL on the calling thread.
        // Only success moves to the UI thread.
        if (!success || downloader.drawable == null) {
            callback.onFailed(AdError.NO_FILL);
            return;
        }
        // views are made on the main thread
        ThreadManager.post(ThreadManager.UIThread, new Runnable() {
            @Override
            public void run() {
                // AdUtils.context must be set before an image arrives.
                ImageView imageView = new ImageView(AdUtils.context);
                imageView.setImageDrawable(downloader.drawable);
                // view is assigned before onLoaded, so the callback can read model.view.
                view = imageView;
                callback.onLoaded(AdModel.this);
            }
        });
    }
}
