package com.ucweb.union.ads.newbee;

import android.view.View;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.model.AdData;
import com.ucweb.union.ads.newbee.model.AdModel;
import com.ucweb.union.ads.newbee.model.AdRequestBuilder;
import com.ucweb.union.ads.newbee.model.SingleImageAd;
import com.ucweb.union.ads.response.AdFetch;
import com.ucweb.union.ads.response.AdResponse;
import com.ucweb.union.ads.union.beacon.BeaconSender;
import com.ucweb.union.base.util.ClickHandler;
import com.ucweb.union.net.Request;
import com.welvotro.sdk.ads.AdError;

import java.util.List;

/**
 * A newbee image ad: request.execute() fetches one ad and its image, then adView is ready
 * (onAdLoaded); display() sends the impression (onAdShown). A click opens the landing page
 * (onAdOpened).
 */
public class BannerAdEngine implements AdFetch.Listener, AdModel.Callback, View.OnClickListener {
    public final AdFetch request;
    public View adView;
    private final NewbeeAdListener listener;
    private SingleImageAd ad;

    public BannerAdEngine(AdConfig config, NewbeeAdListener listener) {
        this(AdRequestBuilder.buildRequest(config), listener);
    }

    BannerAdEngine(Request request, NewbeeAdListener listener) {
        this.listener = listener;
        this.request = new AdFetch(request, this);
    }

    @Override
    public void onAd(AdResponse response) {
        // Only the first ad of the response is used. The image load then answers through onLoaded
        // or onFailed.
        ad = AdData.createSingleImageAd(response.firstAd());
        AdUtils.createNewbeeAd(ad, this).load();
    }

    @Override
    public void onError(AdError error) {
        // Request failures and image failures both end in onAdFailed.
        listener.onAdFailed(error);
    }

    @Override
    public void onLoaded(AdModel model) {
        // adView is set and made clickable before onAdLoaded, so the listener can add it right
        // away.
        adView = model.view;
        adView.setOnClickListener(this);
        listener.onAdLoaded();
    }

    @Override
    public void onFailed(AdError error) {
        listener.onAdFailed(error);
    }

    public void display() {
        // Calling display before an ad has arrived does nothing. Each later call sends the beacons
        // again.
        if (ad == null) {
            return;
        }
        List<String> urls = ad.getImpTrackUrls();
        // The single impression URL is appended after the list, without an empty check.
        urls.add(ad.getImpTracUrl());
        BeaconSender.sendBeacons(urls);
        listener.onAdShown();
    }

    @Override
    public void onClick(View v) {
        // The click listener is only attached once the view has loaded, and by then ad is set.
        ClickHandler.handleClick(ad.getLandingPageUrl());
        AdUtils.clickTrackWebView(ad.getClickUrls(), ad.getClickTracUrl(), "click", ad.getId());
        listener.onAdOpened();
    }
}
