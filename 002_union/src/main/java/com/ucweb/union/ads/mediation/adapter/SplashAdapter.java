package com.ucweb.union.ads.mediation.adapter;

import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Base for flash (splash) ads: show() loads the ads and keeps them, in the host's FlashAd format,
 * as the tracker's "2" string before notifying the load.
 */
public abstract class SplashAdapter extends DirectShowAdapter {
    /**
     * Adds nothing to DirectShowAdapter. Subclasses supply show() and the callbacks.
     */
    public SplashAdapter(String adId, AdConfig adEntry) {
        super(adId, adEntry);
    }
}
