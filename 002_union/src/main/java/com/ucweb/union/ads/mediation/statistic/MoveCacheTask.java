package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports ads moved from the sub cache back to the main cache.
 */
public final class MoveCacheTask implements Runnable {
    private final String slotId;

    public MoveCacheTask(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public void run() {
        // The adn field is sent empty, so only the slot id identifies which cache moved.
        StatisticInfo info = new StatisticInfo("cache_move", slotId, "");
        AdUtils.pegDev(info);
    }
}
