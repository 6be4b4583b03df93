/*
 * Maps each network to its banner adapter. Union and newbee adapters are always constructed. The
 * createFacebookAdapter and createGoogleAdapter creators need both a build flag and a runtime
 * availability check, and otherwise return null. The CPT and Torrobex creators are not overridden,
 * so they return null.
 */
package com.ucweb.union.ads.mediation.factory;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.facebook.FacebookBannerAdapter;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobHelper;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobBannerAdapter;
import com.ucweb.union.ads.mediation.adapter.newbee.NewbeeBannerAdapter;
import com.ucweb.union.ads.mediation.adapter.union.UnionAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Builds banner-type adapters; params are ignored for union and newbee adapters.
 */
public final class PrimaryFactory extends AdFactory {
    @Override
    public final Object createUnionAdapter(String slotId, AdConfig config, Params params) {
        return new UnionAdapter(slotId, config);
    }

    @Override
    public final Object createNewbeeAdapter(String slotId, AdConfig config, Params params) {
        return new NewbeeBannerAdapter(slotId, config);
    }

    @Override
    public final Object createFacebookAdapter(String slotId, AdConfig config, Params params) {
        FacebookBannerAdapter bannerAdapter = null;
        // Banner availability is checked without the config, unlike the native check in
        // ComboFactory.
        if (ISBuildConfig.ENABLE_FACEBOOK && AdUtils.isFacebookBannerAvailable()) {
            bannerAdapter = new FacebookBannerAdapter(slotId, config);
            // Extra info comes from key 102 of params, with null as the fallback.
            bannerAdapter.extraInfo = Params.get(params, 102, null);
        }
        return bannerAdapter;
    }

    @Override
    public final Object createGoogleAdapter(String slotId, AdConfig config, Params params) {
        AdMobBannerAdapter bannerAdapter = null;
        // Requires ENABLE_GOOGLE and AdMobHelper.isAdViewAvailable; otherwise null is returned.
        if (ISBuildConfig.ENABLE_GOOGLE && AdMobHelper.isAdViewAvailable()) {
            bannerAdapter = new AdMobBannerAdapter(slotId, config);
            bannerAdapter.extraInfo = Params.get(params, 102, null);
        }
        return bannerAdapter;
    }
}
