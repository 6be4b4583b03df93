package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Business statistics of the mediation (EVCoreBusinessMediation) outside the main process. Its files are named "business_legacy_...".
 */
public final class BusinessStatEventLegacy extends StatisticCache {
    /**
     * The constructor is package-private. It shares the first number with BusinessStatEvent, and
     * its second number, 2, differs from the main-process cache's.
     */
    BusinessStatEventLegacy() {
        super("business_legacy", 1, 2);
    }

    @Override
    public String getName() {
        // Must stay equal to the name given in the constructor.
        return "business_legacy";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
