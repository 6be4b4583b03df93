// Stand-in for Google Mobile Ads' formats.NativeAppInstallAdView: the frame for an app-install native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public final class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
        setAssetView("icon", view);
    }

    public void setPriceView(View view) {
        setAssetView("price", view);
    }

    public void setStarRatingView(View view) {
        setAssetView("star_rating", view);
    }

    public void setStoreView(View view) {
        setAssetView("store", view);
    }

    public void setMediaView(MediaView view) {
        setAssetView("media", view);
    }
}
