package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Business statistics of the mediation (EVCoreBusinessMediation) in the main process. Its files are named "business_...".
 */
public final class BusinessStatEvent extends StatisticCache {
    /**
     * The constructor is package-private, so only this package creates it. It shares the first
     * number, 1, with BusinessStatEventLegacy.
     */
    BusinessStatEvent() {
        super("business", 1, 1);
    }

    @Override
    public String getName() {
        // Must stay equal to the name passed to the super constructor.
        return "business";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
