/*
 * Wraps a UnionFeedAd for direct display. show builds the ad with this adapter as its listener and
 * executes its request, and the ad's callbacks are relayed to the mediation notify methods.
 */
package com.ucweb.union.ads.mediation.adapter.union;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.DirectShowAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.union.UnionAdListener;
import com.ucweb.union.ads.union.UnionFeedAd;

/**
 * 自投广告转换器.
 *
 */
public class UnionFeedAdapter extends DirectShowAdapter implements UnionAdListener {
    private UnionFeedAd unionAd;

    public UnionFeedAdapter(String adId, AdConfig adnEntry) {
        super(adId, adnEntry);
    }

    /**
     * 加载完成.
     */
    @Override
    public final void onAdLoaded() {
        notifyLoaded();
    }

    /**
     * 曝光.
     */
    @Override
    public final void onAdImpression() {
        notifyImpressed();
    }

    @Override
    public final void onAdPlayed() {
        // A finished play is reported as the ad closing.
        notifyClosed();
    }

    /**
     * 点击.
     */
    @Override
    public final void onAdClicked() {
        notifyClicked();
    }

    /**
     * 失败.
     */
    @Override
    public final void onAdError(AdError adError) {
        notifyError(adError);
    }

    @Override
    public final void show() {
        // Each call creates a new UnionFeedAd, replacing any earlier one.
        this.unionAd = new UnionFeedAd(this.adnEntry, this);
        this.unionAd.request.execute();
    }
}
