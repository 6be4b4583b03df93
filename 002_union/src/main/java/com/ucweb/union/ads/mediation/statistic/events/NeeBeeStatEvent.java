package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Newbee DSP statistics (EVCoreNeeBee). Its files are named "newbee_...".
 */
public final class NeeBeeStatEvent extends StatisticCache {
    /**
     * The constructor is package-private, so only this package creates it. Its second number, 7,
     * differs from the other caches' second numbers.
     */
    NeeBeeStatEvent() {
        super("newbee", 5, 7);
    }

    @Override
    public String getName() {
        // Must stay equal to the name given in the constructor.
        return "newbee";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
