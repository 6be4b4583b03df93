/*
 * Base for adapters with nothing to load: load is sealed as an empty method, leaving show to
 * subclasses.
 */
package com.ucweb.union.ads.mediation.adapter;

import com.ucweb.union.ads.mediation.settings.AdConfig;

public abstract class DirectShowAdapter extends AdAdapter {

    public DirectShowAdapter(String adId, AdConfig adEntry) {
        super(adId, adEntry);
    }

    @Override
    public final void load() {
    }
}
