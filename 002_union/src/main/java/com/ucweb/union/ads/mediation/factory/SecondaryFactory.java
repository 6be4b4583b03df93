/*
 * Maps each network to an interstitial-style adapter. The union creator gives a UnionFeedAdapter
 * and the newbee creator a NewbeeInterstitialAdapter, both built every time and without params.
 * The createFacebookAdapter and createGoogleAdapter creators make an adapter only when their
 * checks pass, and give it extra info from params key 102. CPT and Torrobex requests fall back to
 * the base class and yield null.
 */
package com.ucweb.union.ads.mediation.factory;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.facebook.FacebookInterstitialAdapter;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobHelper;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobInterstitialAdapter;
import com.ucweb.union.ads.mediation.adapter.newbee.NewbeeInterstitialAdapter;
import com.ucweb.union.ads.mediation.adapter.union.UnionFeedAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Builds interstitial-type adapters, with union feed and newbee interstitial as the defaults.
 */
public final class SecondaryFactory extends AdFactory {
    @Override
    public final Object createUnionAdapter(String slotId, AdConfig config, Params params) {
        return new UnionFeedAdapter(slotId, config);
    }

    @Override
    public final Object createNewbeeAdapter(String slotId, AdConfig config, Params params) {
        return new NewbeeInterstitialAdapter(slotId, config);
    }

    @Override
    public final Object createFacebookAdapter(String slotId,
                                              AdConfig config,
                                              Params params) {
        FacebookInterstitialAdapter interstitialAdapter = null;
        // Needs both ENABLE_FACEBOOK and the interstitial availability check; otherwise null is
        // returned.
        if (ISBuildConfig.ENABLE_FACEBOOK && AdUtils.isFacebookInterstitialAvailable()) {
            interstitialAdapter = new FacebookInterstitialAdapter(slotId, config);
            interstitialAdapter.extraInfo = Params.get(params, 102, null);
        }
        return interstitialAdapter;
    }

    @Override
    public final Object createGoogleAdapter(String slotId, AdConfig config, Params params) {
        AdMobInterstitialAdapter interstitialAdapter = null;
        // This adapter depends only on AdMobHelper.isInterstitialAvailable reporting true.
        if (AdMobHelper.isInterstitialAvailable()) {
            interstitialAdapter = new AdMobInterstitialAdapter(slotId, config);
            // Null is the fallback passed to Params.get for key 102, as in the other creators.
            interstitialAdapter.extraInfo = Params.get(params, 102, null);
        }
        return interstitialAdapter;
    }
}
