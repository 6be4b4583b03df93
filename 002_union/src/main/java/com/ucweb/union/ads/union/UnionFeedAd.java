package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * A union slot ad on the interstitial request; otherwise the same as UnionBannerAd.
 */
public final class UnionFeedAd extends UnionBannerAd {
    public UnionFeedAd(AdConfig config, UnionAdListener listener) {
        // Only the request differs: it is the interstitial request built from the same config.
        super(AdUtils.buildInterstitialRequest(config), listener);
    }
}
