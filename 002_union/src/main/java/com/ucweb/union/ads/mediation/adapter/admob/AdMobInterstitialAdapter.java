/*
 * Adapts an AdMob interstitial to DirectShowAdapter: show() builds an ad request and loads a new
 * InterstitialAd, and one shared listener turns SDK events into mediation notifications.
 */
package com.ucweb.union.ads.mediation.adapter.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ucweb.union.ads.mediation.adapter.DirectShowAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.StringUtil;

public class AdMobInterstitialAdapter extends DirectShowAdapter {
  private InterstitialAd interstitialAd;

  private AdListener adListener;

  public AdMobInterstitialAdapter(
      final String adId,
      final AdConfig adnEntry
  ) {
    super(adId, adnEntry);
    // Opening the ad counts as the impression and leaving the app counts as the click, whereas the
    // banner adapter reports opening as a click; closing is forwarded as notifyClosed.
    adListener = new AdListener() {
      @Override
      public void onAdLoaded() {
        notifyLoaded();
      }

      @Override
      public void onAdFailedToLoad(final int errCode) {
        notifyError(AdMobHelper.toAdError(errCode));
      }

      @Override
      public void onAdOpened() {
        notifyImpressed();
      }

      @Override
      public void onAdClosed() {
        notifyClosed();
      }

      @Override
      public void onAdLeftApplication() {
        notifyClicked();
      }
    };
  }

  @Override
  public final void show() {
    final AdRequest.Builder builder = new AdRequest.Builder();
    final String deviceID = extraInfo;
    // Same test-device rule as the banner: a non-empty extraInfo registers itself and the emulator
    // as test devices.
    if (!StringUtil.isEmpty(deviceID)) {
      builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
             .addTestDevice(deviceID);
    }

    final AdRequest adRequest = builder.build();

    // Built anew from the application context on every call, replacing the previous ad; the unit
    // id comes from the placement_id config entry.
    interstitialAd = new InterstitialAd(context.getApplicationContext());
    interstitialAd.setAdUnitId(adnEntry.getString("placement_id"));
    interstitialAd.setAdListener(adListener);
    interstitialAd.loadAd(adRequest);
  }
}
