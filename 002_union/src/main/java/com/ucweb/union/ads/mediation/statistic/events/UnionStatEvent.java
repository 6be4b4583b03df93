package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Union product statistics (PVBusinessUnion). Its files are named "union_pv_...".
 */
public final class UnionStatEvent extends StatisticCache {
    UnionStatEvent() {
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
