package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Sends a product statistic whose fields come only from the given extras map.
 */
public final class ProductEventTask implements Runnable {
    private String action;
    private String id;
    private Map extras;

    public ProductEventTask(String action, String id, Map extras) {
        this.action = action;
        this.id = id;
        this.extras = extras;
    }

    @Override
    public void run() {
        // Concatenating with "" turns a null id into the text "null" rather than passing null.
        StatisticInfo info = new StatisticInfo(action, id + "");
        AdUtils.buildInfo(info, extras);
        info.forceRoll(true);
        AdUtils.pegProduct(info);
    }
}
