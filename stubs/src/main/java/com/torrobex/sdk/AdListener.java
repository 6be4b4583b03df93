// Stand-in for the third-party ad SDK's (com.torrobex.sdk) ad listener.
package com.torrobex.sdk;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onAdImpression(Ad ad);

    void onError(Ad ad, AdError error);

    void onVideoStart(Ad ad);

    void onVideoProgress(Ad ad, int duration, int position);

    void onVideoEnd(Ad ad);

    void onAdMute(Ad ad);

    void onAdUnmute(Ad ad);
}
