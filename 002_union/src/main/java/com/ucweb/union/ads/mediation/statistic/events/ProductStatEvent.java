package com.ucweb.union.ads.mediation.statistic.events;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;

/**
 * Product statistics of the mediation (EVCoreProductMediation). Its files are named "product_...".
 */
public final class ProductStatEvent extends StatisticCache {
    /**
     * The constructor is package-private, so only this package creates it. Its second number, 6,
     * differs from the other caches' second numbers.
     */
    ProductStatEvent() {
        super("product", 4, 6);
    }

    @Override
    public String getName() {
        // Must stay equal to the name given in the constructor.
        return "product";
    }

    @Override
    public Class<? extends StatisticItem> getItemClass() {
        return StatisticItem.class;
    }
}
