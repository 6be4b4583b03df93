package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Charge check statistics (EVCoreWaCheck) in the main process. Its files are named "wa_check_...".
 */
public final class WaCheckStatEvent extends StatisticCache {
    /**
     * The constructor is package-private. It shares the first number, 2, with
     * WaCheckStatEventLegacy.
     */
    WaCheckStatEvent() {
        super("wa_check", 2, 3);
    }

    @Override
    public String getName() {
        // Must stay equal to the name given in the constructor.
        return "wa_check";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
