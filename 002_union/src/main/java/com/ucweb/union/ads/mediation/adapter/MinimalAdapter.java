package com.ucweb.union.ads.mediation.adapter;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.ads.newbee.NewbeeAdListener;
import com.ucweb.union.ads.response.AdResponse;

/**
 * Flash ad from the newbee DSP: the ads it answers with are kept, as the JSON array the host's
 * FlashAd reads, in the tracker's "2" string.
 */
public final class MinimalAdapter extends SplashAdapter implements NewbeeAdListener {
    private NewbeeAd flashAd;

    public MinimalAdapter(String adId, AdConfig adEntry) {
        super(adId, adEntry);
    }

    @Override
    public final void show() {
        // A new ad is built on every show, so the tracker gets the adJson of the latest one.
        flashAd = new NewbeeAd(adnEntry, this, null, null);
        flashAd.request.execute();
        reportSend();
    }

    @Override
    public final void onItemReady() {
        // Without a tracker, the ads still load but are not kept for the host.
        if (tracker != null) {
            tracker.extras.putString("2", flashAd.adJson);
        }
        // The "2" string is set before receive and loaded are reported, so listeners find it.
        reportReceive();
        notifyLoaded();
    }

    @Override
    public final void onAdError(AdError error) {
        notifyError(error);
    }

    /**
     * Only onItemReady and onAdError act; the other listener calls are ignored.
     */
    @Override
    public final void onAdData(AdResponse response) {
    }

    @Override
    public final void onAdLoaded() {
    }

    @Override
    public final void onAdShown() {
    }

    @Override
    public final void onAdImpression() {
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdOpened() {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdFailed(AdError error) {
    }
}
