package com.ucweb.union.ads.newbee;

import com.welvotro.sdk.ads.AdError;

/**
 * Callbacks of the newbee ads. Native ads call applyCachedAd when their item is ready,
 * onAdImpression, onAdClicked and onAdError; the banner and interstitial engines call
 * onEngineReady when their view is ready, onAdLoaded when it is shown and onAdFailed.
 */
public interface NewbeeAdListener {
    default void applyCachedAd() {
    }

    default void onEngineReady() {
    }

    default void onAdLoaded() {
    }

    default void onAdImpression() {
    }

    default void onAdClicked() {
    }

    default void onAdOpened() {
    }

    default void onAdClosed() {
    }

    default void onAdError(AdError error) {
    }

    default void onAdFailed(AdError error) {
    }
}
