package com.welvotro.sdk.ads;

/**
 * Ad events delivered to the app.
 */
public interface AdListener {

    void onAdClicked(Ad ad);

    void onAdClosed(Ad ad);

    void onAdError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdShowed(Ad ad);
}
