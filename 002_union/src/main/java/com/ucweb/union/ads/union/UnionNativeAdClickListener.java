package com.ucweb.union.ads.union;

import android.view.View;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.ucweb.union.base.util.ClickHandler;

/**
 * A click on a union native ad: opens its landing page, sends its click tracking and tells the
 * adapter through onAdClicked.
 */
public final class UnionNativeAdClickListener implements View.OnClickListener {
    private final UnionNativeAd ad;

    public UnionNativeAdClickListener(UnionNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        // Read at click time: clicks are ignored until the ad has loaded, then handled.
        NativeAdItem item = ad.item;
        if (item == null) {
            return;
        }
        ClickHandler.handleClick(item.getLandingPageUrl());
        AdUtils.clickTrackWebView(item.getClickUrls(), item.getClickTracUrl(), "click", item.getId());
        // Reported after the landing page has opened and the click tracking has been sent.
        ad.listener.onAdClicked();
    }
}
