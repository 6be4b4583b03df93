package com.ucweb.union.ads.union;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.newbee.model.AdData;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.ucweb.union.ads.response.AdFetch;
import com.ucweb.union.ads.response.AdResponse;
import com.ucweb.union.ads.union.beacon.BeaconSender;
import com.welvotro.sdk.ads.AdError;

import java.util.List;

/**
 * A union slot native ad: request.execute() fetches one ad into item (onAdLoaded);
 * start() sends its impression once (onAdImpression), stop() ends the impression watch.
 */
public final class UnionNativeAd implements AdFetch.Listener {
    public final AdFetch request;
    public NativeAdItem item;
    /**
     * Package-private so that UnionNativeAdClickListener can report clicks through it.
     */
    final UnionAdListener listener;
    private boolean impressed;

    public UnionNativeAd(AdConfig config, UnionAdListener listener, String adSlot) {
        this.listener = listener;
        // Asks for one ad (count 1) for the given slot.
        request = new AdFetch(AdUtils.buildNativeRequest(config, 1, adSlot), this);
    }

    @Override
    public void onAd(AdResponse response) {
        // start() and the click listener both skip a null item.
        item = AdData.createNativeAd(response.firstAd());
        listener.onAdLoaded();
    }

    @Override
    public void onError(AdError error) {
        listener.onAdError(error);
    }

    public void start() {
        // The impressed flag makes the impression one-shot for each instance.
        if (item == null || impressed) {
            return;
        }
        impressed = true;
        // The list from getImpTrackUrls has to accept add.
        List<String> urls = item.getImpTrackUrls();
        urls.add(item.getImpTracUrl());
        BeaconSender.sendBeacons(urls);
        listener.onAdImpression();
    }

    public void stop() {
        // Counts as done, so a start() after stop() sends nothing.
        impressed = true;
    }
}
