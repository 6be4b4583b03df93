/*
 * Adapts an AdMob smart banner to the mediation ViewAdapter contract. The SDK listener's callbacks
 * become loaded, error and click notifications, while show() builds the request and starts loading
 * the AdView that getView() returns. getView() yields null until show() has run.
 */
package com.ucweb.union.ads.mediation.adapter.admob;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ucweb.union.ads.mediation.adapter.ViewAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.StringUtil;

public class AdMobBannerAdapter extends ViewAdapter {
  private AdView adView;

  private AdListener adListener;

  public AdMobBannerAdapter(final String adId, final AdConfig adnEntry) {
    super(adId, adnEntry);
    // Created once per adapter and reused by every AdView that show() creates; an opened ad is
    // reported as a click, while leaving the app and closing are not reported.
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
        notifyClicked();
      }

      @Override
      public void onAdLeftApplication() {
        // ignore
      }

      @Override
      public void onAdClosed() {
        // ignore
      }
    };
  }

  @Override
  public final void load() {
    // Only reports an impression; the ad request itself is made in show().
    notifyImpressed();
  }

  @Override
  public final void show() {
    final AdRequest.Builder builder = new AdRequest.Builder();
    final String deviceID = extraInfo;
    // A non-empty extraInfo is treated as a device id: it and the emulator are registered as test
    // devices.
    if (!StringUtil.isEmpty(deviceID)) {
      builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
             .addTestDevice(deviceID);
    }

    final AdRequest adRequest = builder.build();

    // Each call builds a fresh AdView from the application context, replacing any earlier one.
    adView = new AdView(context.getApplicationContext());
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(adnEntry.getString("placement_id"));
    adView.setAdListener(adListener);
    adView.loadAd(adRequest);
  }

  @Override
  public final View getView() {
    return adView;
  }
}
