package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports one ad network request of a waterfall.
 */
public final class AdRequestTask implements Runnable {
    private final String adnName;
    private final Map extras;
    private final String priority;
    private final String type;
    private final String rate;
    private final String weights;
    private final int index;
    private final long startTime;

    public AdRequestTask(String adnName, Map extras, String priority, String type, String rate, String weights, int index, long startTime) {
        this.adnName = adnName;
        this.extras = extras;
        this.priority = priority;
        this.type = type;
        this.rate = rate;
        this.weights = weights;
        this.index = index;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("product", "ad_request");
        info.put("adn", adnName);
        info.put("priority", priority);
        info.put("type", type);
        info.put("rate", rate);
        info.put("weights", weights);
        // The waterfall position is sent as a string.
        info.put("index", String.valueOf(index));
        // cost is taken when run() executes, so any delay before the task runs is included.
        info.put("cost", String.valueOf(System.currentTimeMillis() - startTime));
        AdUtils.buildInfo(info, extras);
        AdUtils.pegProduct(info);
    }
}
