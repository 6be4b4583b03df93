package com.welvotro.sdk.ads;

/**
 * Common calls of the host's ad types (NativeAd, SplashAd, BannerAdView).
 */
public interface Ad {

    String advertiser();

    void getAd(AdRequest adRequest);

    void loadAd(AdRequest adRequest);

    void preLoadAd(AdRequest adRequest);

    void remove();

    void setAdListener(AdListener adListener);
}
