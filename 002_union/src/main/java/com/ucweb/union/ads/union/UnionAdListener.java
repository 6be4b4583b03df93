package com.ucweb.union.ads.union;

import com.welvotro.sdk.ads.AdError;

/**
 * Callbacks of the union slot ads: onAdLoaded when the ad is ready, onAdImpression when it is
 * shown, onAdClicked on a click, onAdError when none came.
 */
public interface UnionAdListener {
    void onAdImpression();

    void onAdPlayed();

    void onAdLoaded();

    void onAdClicked();

    /**
     * Carries the error that ended the fetch or the view build: NETWORK_ERROR, SERVER_ERROR,
     * NO_FILL, or what the ad model reports.
     */
    void onAdError(AdError adError);
}
