/*
 * Adapts the Newbee banner engine to ViewAdapter. show() creates a BannerAdEngine and runs its
 * request, load() tells the engine to display, and getView() returns the engine's view. Since
 * engine is assigned only in show(), calling load() or getView() before it throws
 * NullPointerException.
 */
package com.ucweb.union.ads.mediation.adapter.newbee;

import android.view.View;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.ViewAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.BannerAdEngine;
import com.ucweb.union.ads.newbee.NewbeeAdListener;
import com.ucweb.union.ads.response.AdResponse;

public final class NewbeeBannerAdapter extends ViewAdapter implements NewbeeAdListener {
  private BannerAdEngine engine;

  public NewbeeBannerAdapter(String adId, AdConfig adnEntry) {
    super(adId, adnEntry);
  }

  /**
   * The data, item, impression, click and error callbacks are empty; only the shown, loaded,
   * failed and opened events below reach the mediation layer.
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
    // ignore
  }

  @Override
  public final void show() {
    // A new engine is built on each call, replacing the previous one.
    engine = new BannerAdEngine(adnEntry, this);
    engine.request.execute();
  }

  @Override
  public final View getView() {
    return engine.adView;
  }

  @Override
  public final void load() {
    engine.display();
  }
}
