package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;

/**
 * Reports an ad taken from the cache, and whether it came from the main cache.
 */
public final class CacheGetTask implements Runnable {
    private final AdAdapter adapter;
    private final String isMainCache;

    public CacheGetTask(AdAdapter adapter, String isMainCache) {
        this.adapter = adapter;
        this.isMainCache = isMainCache;
    }

    @Override
    public void run() {
        StatisticInfo info = new StatisticInfo("cache_get", adapter.adnEntry.getString("slotId"), adapter.adnEntry.getAdvertiserName());
        info.put("main", isMainCache);
        info.put("id", adapter.getName());
        AdUtils.pegDev(info);
    }
}
