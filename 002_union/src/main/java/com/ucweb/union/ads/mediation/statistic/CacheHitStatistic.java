package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports a preload served from a full cache.
 */
public final class CacheHitStatistic implements Runnable {
    private final String placementId;
    private final Map extras;
    private final String flowId;

    public CacheHitStatistic(String placementId, Map extras, String flowId) {
        this.placementId = placementId;
        this.extras = extras;
        this.flowId = flowId;
    }

    @Override
    public void run() {
        StatisticInfo info = new StatisticInfo("cache_hit", placementId, "");
        // The flow id goes out as r_mode, as in the ad_req event.
        info.put("r_mode", flowId);
        AdUtils.buildInfo(info, extras);
        AdUtils.pegProduct(info);
    }
}
