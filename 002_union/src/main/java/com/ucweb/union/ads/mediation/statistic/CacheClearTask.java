package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports ads dropped from a slot's cache: status "1" expired, "2" images failed.
 */
public final class CacheClearTask implements Runnable {
    private final String slotId;
    private final String clearStatus;
    private final int num;

    public CacheClearTask(String slotId, String clearStatus, int num) {
        this.slotId = slotId;
        this.clearStatus = clearStatus;
        this.num = num;
    }

    @Override
    public void run() {
        StatisticInfo info = new StatisticInfo("cache_clear", slotId, "");
        info.put("status", clearStatus);
        // num is how many ads this clear dropped. The event goes to the dev channel.
        info.put("num", String.valueOf(num));
        AdUtils.pegDev(info);
    }
}
