package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * The union page-view statistics cache, registered at startup as "PVBusinessUnion".
 */
public final class UnionPvStat extends StatisticCache {
    public UnionPvStat() {
        // getName returns the same "union_pv" given here, so keep the two equal if either changes.
        super("union_pv", 3, 5);
    }

    @Override
    public String getName() {
        return "union_pv";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
