/*
 * Base for adapters whose ad is handed to the caller as one View from getView.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.view.View;

import com.ucweb.union.ads.mediation.settings.AdConfig;

public abstract class ViewAdapter extends AdAdapter {
    public ViewAdapter(String adId, AdConfig adEntry) {
        super(adId, adEntry);
    }

    public abstract View getView();
}
