package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports a cache read that gave no ad: 1 no cache, 2 empty, 3 none usable.
 */
public final class CacheGetFailedTask implements Runnable {
    private final String slotId;
    private final int code;

    public CacheGetFailedTask(String slotId, int code) {
        this.slotId = slotId;
        this.code = code;
    }

    @Override
    public void run() {
        StatisticInfo info = new StatisticInfo("cache_get_fail", slotId, "");
        // The reason code goes out as a string on the dev channel.
        info.put("code", String.valueOf(code));
        AdUtils.pegDev(info);
    }
}
