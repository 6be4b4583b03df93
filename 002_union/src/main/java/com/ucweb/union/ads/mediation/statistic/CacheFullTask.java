package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports that a slot's cache was full.
 */
public final class CacheFullTask implements Runnable {
    private final String type;
    private final Map extras;
    private final String adnName;

    public CacheFullTask(String type, Map extras, String adnName) {
        this.type = type;
        this.extras = extras;
        this.adnName = adnName;
    }

    @Override
    public void run() {
        // Same shape as the ad_trigger event, but named cache_full, on the product channel.
        OtherEVInfo info = new OtherEVInfo("product", "cache_full");
        info.put("type", type);
        info.put("adn", adnName);
        AdUtils.buildInfo(info, extras);
        AdUtils.pegProduct(info);
    }
}
