// Stand-in for Google Mobile Ads' formats.NativeContentAdView: the frame for a content native ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public final class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
        setAssetView("logo", view);
    }

    public void setAdvertiserView(View view) {
        setAssetView("advertiser", view);
    }
}
