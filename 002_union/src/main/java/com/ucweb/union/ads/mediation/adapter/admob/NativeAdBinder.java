/*
 * Common contract for binding an AdMob native ad of one format to its native ad view, so callers
 * can treat the binders alike.
 */
package com.ucweb.union.ads.mediation.adapter.admob;

import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;

public interface NativeAdBinder {
  void setMediaView(MediaView mediaView);

  void registerClickableViews(NativeAdView view, View... clickableViews);
}
