/*
 * Wraps a UnionBannerAd as a view-based mediation ad. show builds the banner and executes its
 * request, load starts it, and getView hands out the banner's view once one exists. The banner's
 * load, impression, click and error callbacks are forwarded to the matching notify methods; play
 * events are ignored.
 */
package com.ucweb.union.ads.mediation.adapter.union;

import android.view.View;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.ViewAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.union.UnionAdListener;
import com.ucweb.union.ads.union.UnionBannerAd;

/**
 * 自投View广告转换器.
 */
public final class UnionAdapter extends ViewAdapter implements UnionAdListener {
    private UnionBannerAd unionAd;

    public UnionAdapter(String adId, AdConfig adnEntry) {
        super(adId, adnEntry);
    }

    @Override
    public final View getView() {
        // Returns null until show has created the banner.
        return this.unionAd == null ? null : this.unionAd.view;
    }

    /**
     *
     * 曝光.
     */
    @Override
    public final void onAdImpression() {
        notifyImpressed();
    }

    @Override
    public final void onAdPlayed() {
    }

    /**
     * 加载完成.
     */
    @Override
    public final void onAdLoaded() {
        notifyLoaded();
    }

    /**
     * 点击.
     */
    @Override
    public final void onAdClicked() {
        notifyClicked();
    }

    /**
     *
     * 失败.
     */
    @Override
    public final void onAdError(AdError adError) {
        notifyError(adError);
    }
    
    @Override
    public final void show() {
        this.unionAd = new UnionBannerAd(this.adnEntry, this);
        this.unionAd.request.execute();
    }
    
    @Override
    public final void load() {
        // Needs show to have run first, because unionAd is only assigned there.
        this.unionAd.start();
    }
}
