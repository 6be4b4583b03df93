package com.ucweb.union.ads.newbee;

import com.ucweb.union.ads.response.AdResponse;
import com.welvotro.sdk.ads.AdError;

/**
 * Callbacks of the newbee ads. Native ads call onAdData with the DSP's answer, onItemReady when
 * their item is ready, onAdImpression, onAdClosed for a click, and onAdError; the banner and interstitial
 * engines call onAdLoaded when their view is ready, onAdShown when it is shown and onAdFailed.
 */
public interface NewbeeAdListener {
    /**
     * Called before NewbeeAd stores adJson and item.
     */
    void onAdData(AdResponse response);

    void onItemReady();

    void onAdLoaded();

    void onAdShown();

    void onAdImpression();

    void onAdClicked();

    /**
     * Banner and interstitial clicks arrive here, while native ad clicks arrive as onAdClosed.
     */
    void onAdOpened();

    void onAdClosed();

    void onAdError(AdError error);

    void onAdFailed(AdError error);
}
