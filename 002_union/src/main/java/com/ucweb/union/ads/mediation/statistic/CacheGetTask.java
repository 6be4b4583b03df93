package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;

/**
 * Reports an ad taken from the cache, and whether its images were ready.
 */
public final class CacheGetTask implements Runnable {
    private final AdAdapter adapter;
    private final String imagesReady;

    public CacheGetTask(AdAdapter adapter, String imagesReady) {
        this.adapter = adapter;
        this.imagesReady = imagesReady;
    }

    @Override
    public void run() {
        // The adapter's adnEntry must be set. The slot comes from its slotId field and the network
        // from its advertiser name.
        StatisticInfo info = new StatisticInfo("cache_get", adapter.adnEntry.getString("slotId"), adapter.adnEntry.getAdvertiserName());
        info.put("main", imagesReady);
        info.put("id", adapter.getName());
        AdUtils.pegDev(info);
    }
}
