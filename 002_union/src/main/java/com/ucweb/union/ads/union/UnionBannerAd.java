package com.ucweb.union.ads.union;

import android.view.View;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.model.AdModel;
import com.ucweb.union.ads.response.AdFetch;
import com.ucweb.union.ads.response.AdResponse;
import com.ucweb.union.ads.union.beacon.BeaconSender;
import com.ucweb.union.ads.union.dsp.UnionAd;
import com.ucweb.union.ads.union.dsp.UnionAdSource;
import com.ucweb.union.base.thread.ThreadManager;
import com.ucweb.union.base.util.ClickHandler;
import com.ucweb.union.net.Request;
import com.welvotro.sdk.ads.AdError;

import java.util.List;

/**
 * A union slot ad: request.execute() fetches one ad and builds its view (onAdLoaded);
 * start() sends its impression (onAdImpression). A click on the view opens the landing page.
 */
public class UnionBannerAd implements AdFetch.Listener, AdModel.Callback, View.OnClickListener {
    /**
     * Public so the caller starts the fetch itself with request.execute().
     */
    public final AdFetch request;
    /**
     * Null until onLoaded, which sets it from the ad model's view.
     */
    public View view;
    private final UnionAdListener listener;
    private UnionAd ad;

    public UnionBannerAd(AdConfig config, UnionAdListener listener) {
        this(AdUtils.buildBannerRequest(config), listener);
    }

    /**
     * Package-private so that UnionFeedAd can pass in a different request.
     */
    UnionBannerAd(Request request, UnionAdListener listener) {
        this.listener = listener;
        this.request = new AdFetch(request, this);
    }

    @Override
    public void onAd(AdResponse response) {
        // A null ad from createUnionAd is reported as NO_FILL.
        ad = AdUtils.createUnionAd(new UnionAdSource(response.firstAd()), this);
        if (ad == null) {
            listener.onAdError(AdError.NO_FILL);
            return;
        }
        // its view (an ImageView or a WebView) is made on the main thread
        ThreadManager.post(ThreadManager.UIThread, new Runnable() {
            @Override
            public void run() {
                ad.load();
            }
        });
    }

    @Override
    public void onError(AdError error) {
        listener.onAdError(error);
    }

    @Override
    public void onLoaded(AdModel model) {
        view = model.view;
        // The click listener goes on only after ad has been set, so onClick always finds an ad.
        view.setOnClickListener(this);
        listener.onAdLoaded();
    }

    @Override
    public void onFailed(AdError error) {
        listener.onAdError(error);
    }

    public void start() {
        // Before an ad exists, start() does nothing and reports no impression.
        if (ad == null) {
            return;
        }
        // The single impression url is added to the list from getImpTrackUrls, so that list has to
        // accept add.
        List<String> urls = ad.source.ad.getImpTrackUrls();
        urls.add(ad.source.ad.getImpTracUrl());
        BeaconSender.sendBeacons(urls);
        listener.onAdImpression();
    }

    @Override
    public void onClick(View v) {
        // The landing page opens before the click tracking is sent.
        ClickHandler.handleClick(ad.source.ad.getLandingPageUrl());
        AdUtils.clickTrackWebView(ad.source.ad.getClickUrls(), ad.source.ad.getClickTracUrl(), "click", ad.source.ad.getId());
    }
}
