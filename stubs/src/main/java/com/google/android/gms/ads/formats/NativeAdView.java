// Stand-in for Google Mobile Ads' formats.NativeAdView: the frame a native ad is shown in, holding its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
    final Map<String, View> assetViews = new HashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * This stub only stores the ad, while Google's view tracks its clicks and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setCallToActionView(View view) {
        setAssetView("call_to_action", view);
    }

    public void setHeadlineView(View view) {
        setAssetView("headline", view);
    }

    public void setBodyView(View view) {
        setAssetView("body", view);
    }

    public void setImageView(View view) {
        setAssetView("image", view);
    }

    void setAssetView(String asset, View view) {
        assetViews.put(asset, view);
    }
}
