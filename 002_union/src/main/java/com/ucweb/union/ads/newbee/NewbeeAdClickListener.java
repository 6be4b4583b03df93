package com.ucweb.union.ads.newbee;

import android.view.View;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.ucweb.union.base.util.ClickHandler;

/**
 * A click on a newbee native ad: opens its deep link or landing page, sends its click tracking and
 * tells the adapter through onAdClosed, where the adapters take a click.
 */
public final class NewbeeAdClickListener implements View.OnClickListener {
    private final NewbeeAd ad;

    public NewbeeAdClickListener(NewbeeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        NativeAdItem item = ad.item;
        // A click that comes before the item arrives does nothing.
        if (item == null) {
            return;
        }
        // Passes the landing page, package name and scheme URL together, so the deep link can be
        // tried first.
        ClickHandler.handleDeepLink(item.getLandingPageUrl(), item.getPkgName(), item.getSchemeUrl());
        AdUtils.clickTrackWebView(item.getClickUrls(), item.getClickTracUrl(), "click", item.getId());
        // Fires after the click tracking has been sent.
        ad.listener.onAdClosed();
    }
}
