package com.ucweb.union.ads.mediation.adapter.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.DirectShowAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.StringUtil;

/**
 * Facebook interstitial adapter in which show() builds the ad and starts its load.
 */
public class FacebookInterstitialAdapter extends DirectShowAdapter implements InterstitialAdListener {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAdapter(String adId, AdConfig adnEntry) {
        super(adId, adnEntry);
    }

    @Override
    public final void show() {
        if (!StringUtil.isEmpty(extraInfo)) {
            // A non-empty extraInfo marks the device as a test device before the ad is built.
            AdSettings.addTestDevice(extraInfo);
        }
        // Each show makes a fresh InterstitialAd; the previous one is dropped.
        interstitialAd = new InterstitialAd(context.getApplicationContext(), adnEntry.getString("placement_id"));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        notifyLoaded();
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        notifyError(AdUtils.convertError(error));
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {
        // The impression counts when the interstitial is displayed, not when Facebook logs it.
        notifyImpressed();
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
        // Closing is reported on dismissal only.
        notifyClosed();
    }

    @Override
    public final void onAdClicked(Ad ad) {
        notifyClicked();
    }

    @Override
    public final void onLoggingImpression(Ad ad) {
    }
}
