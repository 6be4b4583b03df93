package com.ucweb.union.ads.newbee;

import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.newbee.model.AdData;
import com.ucweb.union.ads.newbee.model.AdRequestBuilder;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.ucweb.union.ads.response.AdFetch;
import com.ucweb.union.ads.response.AdResponse;
import com.ucweb.union.ads.union.beacon.BeaconSender;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.StringUtil;
import com.welvotro.sdk.ads.AdError;

import java.util.List;

/**
 * A newbee native ad: request.execute() asks the DSP for one ad (gpid: the advertising id, else
 * the ad slot), keeps it as item and adJson and calls onItemReady; start() sends its impression
 * once, stop() ends the impression watch.
 */
public final class NewbeeAd implements AdFetch.Listener {
    public final AdFetch request;
    public NativeAdItem item;
    public String adJson;
    public String pageNo;
    public boolean brandAd;
    final NewbeeAdListener listener;
    private boolean impressed;

    public NewbeeAd(AdConfig config, NewbeeAdListener listener, String adSlot, String apiType) {
        this.listener = listener;
        // A null or empty advertising id makes the request use adSlot as gpid.
        String adId = ServiceLocator.get(AppSettings.class).getAdId();
        request = new AdFetch(AdRequestBuilder.buildRequestWithGpid(config, StringUtil.isEmpty(adId) ? adSlot : adId, apiType), this);
    }

    @Override
    public void onAd(AdResponse response) {
        // onAdData runs before adJson and item are assigned, so during it they still hold the
        // previous response or null.
        listener.onAdData(response);
        adJson = response.ads;
        item = AdData.createNativeAd(response.firstAd());
        // Called only after both item and adJson are set.
        listener.onItemReady();
    }

    @Override
    public void onError(AdError error) {
        listener.onAdError(error);
    }

    public void start() {
        // Does nothing before the item arrives, and does nothing after an earlier start or stop.
        if (item == null || impressed) {
            return;
        }
        impressed = true;
        List<String> urls = item.getImpTrackUrls();
        // An empty single impression URL is left out of the beacons.
        if (!StringUtil.isEmpty(item.getImpTracUrl())) {
            urls.add(item.getImpTracUrl());
        }
        BeaconSender.sendBeacons(urls);
        listener.onAdImpression();
    }

    public void stop() {
        // Once stopped, a later start sends no impression.
        impressed = true;
    }
}
