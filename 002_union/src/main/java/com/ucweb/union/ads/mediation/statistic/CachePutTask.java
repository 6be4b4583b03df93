package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports an ad put into a slot's cache: 1 main, 0 sub.
 */
public final class CachePutTask implements Runnable {
    private final String slotId;
    private final int num;

    public CachePutTask(String slotId, int num) {
        this.slotId = slotId;
        this.num = num;
    }

    @Override
    public void run() {
        StatisticInfo info = new StatisticInfo("cache_put", slotId, "");
        // num is sent under main: 1 for the main cache, 0 for the sub cache.
        info.put("main", String.valueOf(num));
        AdUtils.pegDev(info);
    }
}
