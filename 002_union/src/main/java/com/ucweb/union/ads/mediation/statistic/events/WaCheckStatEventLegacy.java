package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Charge check statistics (EVCoreWaCheck) outside the main process. Its files are named "wa_check_legacy_...".
 */
public final class WaCheckStatEventLegacy extends StatisticCache {
    /**
     * The constructor is package-private. It shares the first number with WaCheckStatEvent, and
     * its second number, 4, differs from the main-process cache's.
     */
    WaCheckStatEventLegacy() {
        super("wa_check_legacy", 2, 4);
    }

    @Override
    public String getName() {
        // Must stay equal to the name given in the constructor.
        return "wa_check_legacy";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
