/*
 * Binds an AdMob app-install native ad to its NativeAppInstallAdView. Each supplied view's Integer
 * tag selects an asset slot, then the optional media view is attached, and the ad is set last.
 */
package com.ucweb.union.ads.mediation.adapter.admob;

import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public final class AppInstallViewBinder implements NativeAdBinder {
  private final NativeAppInstallAd appInstallAd;
  /**
   * Stays null unless setMediaView is called first; registerClickableViews attaches it only when
   * non-null.
   */
  private MediaView mediaView;

  public AppInstallViewBinder(NativeAppInstallAd appInstallAd) {
    this.appInstallAd = appInstallAd;
  }

  @Override
  public final void setMediaView(MediaView mediaView) {
    this.mediaView = mediaView;
  }

  @Override
  public final void registerClickableViews(NativeAdView view, View... clickableViews) {
    // The cast throws ClassCastException if given any other kind of NativeAdView.
    final NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) view;
    // at most 8 clickable views are bound
    final int count = Math.min(clickableViews.length, 8);
    for (int i = 0; i < count; i++) {
      final View clickableView = clickableViews[i];
      final Object tag = clickableView.getTag();
      // Views without an Integer tag are skipped, and tags outside 0 to 7 fall through the default
      // branch.
      if (tag == null || !(tag instanceof Integer)) {
        continue;
      }

      // Tag 0 is call to action, 1 icon, 2 headline, 3 body, 4 image, 5 price, 6 star rating, 7
      // store. A repeated tag reassigns its slot, so with tags [2, 2] the second view ends up as
      // the headline.
      switch ((int) tag) {
      case 0:
        appInstallView.setCallToActionView(clickableView);
        break;

      case 1:
        appInstallView.setIconView(clickableView);
        break;

      case 2:
        appInstallView.setHeadlineView(clickableView);
        break;

      case 3:
        appInstallView.setBodyView(clickableView);
        break;

      case 4:
        appInstallView.setImageView(clickableView);
        break;

      case 5:
        appInstallView.setPriceView(clickableView);
        break;

      case 6:
        appInstallView.setStarRatingView(clickableView);
        break;

      case 7:
        appInstallView.setStoreView(clickableView);
        break;

      default:
        break;
      }
    }

    if (mediaView != null) {
      appInstallView.setMediaView(mediaView);
    }

    // Set only after all asset views are registered.
    view.setNativeAd(appInstallAd);
  }
}
