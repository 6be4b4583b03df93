/*
 * Adapts the Newbee interstitial engine to DirectShowAdapter: show() creates an
 * InterstitialAdEngine and runs its request, and the engine's listener callbacks become mediation
 * notifications.
 */
package com.ucweb.union.ads.mediation.adapter.newbee;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.DirectShowAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.InterstitialAdEngine;
import com.ucweb.union.ads.newbee.NewbeeAdListener;
import com.ucweb.union.ads.response.AdResponse;

public class NewbeeInterstitialAdapter extends DirectShowAdapter implements NewbeeAdListener {
  private InterstitialAdEngine engine;

  public NewbeeInterstitialAdapter(String adId, AdConfig adnEntry) {
    super(adId, adnEntry);
  }

  /**
   * This and the next four callbacks do nothing; shown, loaded, failed, opened and closed are
   * forwarded below, and unlike the banner adapter, closing is reported.
   */
  @Override
  public final void onAdData(AdResponse response) {
  }

  @Override
  public final void onItemReady() {
  }

  @Override
  public final void onAdImpression() {
  }

  @Override
  public final void onAdClicked() {
  }

  @Override
  public final void onAdError(AdError error) {
  }

  @Override
  public final void onAdShown() {
    notifyImpressed();
  }

  @Override
  public final void onAdLoaded() {
    notifyLoaded();
  }

  @Override
  public final void onAdFailed(AdError error) {
    notifyError(error);
  }

  @Override
  public final void onAdOpened() {
    notifyClicked();
  }

  @Override
  public final void onAdClosed() {
    notifyClosed();
  }

  @Override
  public final void show() {
    // Each call replaces the engine with a new one that uses this adapter as its listener.
    engine = new InterstitialAdEngine(adnEntry, this);
    engine.request.execute();
  }
}
