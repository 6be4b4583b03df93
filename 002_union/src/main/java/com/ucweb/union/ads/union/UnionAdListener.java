package com.ucweb.union.ads.union;

import com.welvotro.sdk.ads.AdError;

/**
 * Callbacks of the union slot ads: onAdClicked when the ad is ready, onAdImpression when it is
 * shown, onAdError when none came.
 */
public interface UnionAdListener {
    void onAdImpression();

    void onAdPlayed();

    void onAdClicked();

    void onAdClosed();

    void onAdError(AdError adError);
}
