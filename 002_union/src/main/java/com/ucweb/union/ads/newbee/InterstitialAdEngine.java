package com.ucweb.union.ads.newbee;

import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.model.AdRequestBuilder;

/**
 * A newbee image ad on the half-screen request; otherwise the same as BannerAdEngine.
 */
public final class InterstitialAdEngine extends BannerAdEngine {
    public InterstitialAdEngine(AdConfig config, NewbeeAdListener listener) {
        // Only the request differs: buildHalfScreenRequest replaces buildRequest. Loading, display
        // and clicks are inherited.
        super(AdRequestBuilder.buildHalfScreenRequest(config), listener);
    }
}
