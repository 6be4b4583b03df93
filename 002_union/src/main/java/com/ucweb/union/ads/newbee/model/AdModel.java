package com.ucweb.union.ads.newbee.model;

import android.view.View;

import com.welvotro.sdk.ads.AdError;

/**
 * A ready-to-show ad view, built by load(); the callback hears when it is ready or failed.
 */
public abstract class AdModel {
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
}
