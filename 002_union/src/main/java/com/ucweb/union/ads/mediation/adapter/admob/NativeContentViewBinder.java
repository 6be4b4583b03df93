/*
 * Binds an AdMob content native ad to a NativeContentAdView by mapping each supplied view's
 * Integer tag to an asset slot, then attaching the ad. It works like the app-install binder but
 * has six slots.
 */
package com.ucweb.union.ads.mediation.adapter.admob;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public final class NativeContentViewBinder implements NativeAdBinder {
  private static final String TAG = "GoogleAdapter";

  private final NativeContentAd contentAd;

  public NativeContentViewBinder(NativeContentAd contentAd) {
    this.contentAd = contentAd;
  }

  // Content ads do not use a media view.
  @Override
  public final void setMediaView(MediaView mediaView) {
    // place holder, do nothing
  }

  @Override
  public final void registerClickableViews(NativeAdView view, View... clickableViews) {
    // Throws ClassCastException for a NativeAdView that is not a content view.
    final NativeContentAdView contentView = (NativeContentAdView) view;
    final int count;
    // Only the first six views are examined: with nine supplied, a warning is logged and views
    // seven to nine are ignored whatever their tags.
    if (clickableViews.length > 6) {
      Log.w(TAG,
            "Clickable view reach threshold[6] skip exceeds");
      count = 6;
    } else {
      count = clickableViews.length;
    }

    for (int i = 0; i < count; i++) {
      final View clickableView = clickableViews[i];
      final Object tag = clickableView.getTag();
      // Missing or non-Integer tags are skipped, as are tags above 5.
      if (tag == null || !(tag instanceof Integer)) {
        continue;
      }

      // Tag 0 is call to action, 1 logo, 2 headline, 3 body, 4 image, 5 advertiser; tags 1 and 5
      // name different slots than in the app-install binder.
      switch ((int) tag) {
      case 0:
        contentView.setCallToActionView(clickableView);
        break;

      case 1:
        contentView.setLogoView(clickableView);
        break;

      case 2:
        contentView.setHeadlineView(clickableView);
        break;

      case 3:
        contentView.setBodyView(clickableView);
        break;

      case 4:
        contentView.setImageView(clickableView);
        break;

      case 5:
        contentView.setAdvertiserView(clickableView);
        break;

      default:
        break;
      }
    }

    // As in the app-install binder, the ad is set after the asset views are assigned.
    contentView.setNativeAd(contentAd);
  }
}
