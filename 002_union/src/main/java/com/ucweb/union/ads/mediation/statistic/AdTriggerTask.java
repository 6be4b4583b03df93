package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports an ad trigger of a network.
 */
public final class AdTriggerTask implements Runnable {
    private final String type;
    private final Map extras;
    private final String adnName;

    public AdTriggerTask(String type, Map extras, String adnName) {
        this.type = type;
        this.extras = extras;
        this.adnName = adnName;
    }

    @Override
    public void run() {
        // Sent on the product channel, with the network name under adn.
        OtherEVInfo info = new OtherEVInfo("product", "ad_trigger");
        info.put("type", type);
        info.put("adn", adnName);
        AdUtils.buildInfo(info, extras);
        AdUtils.pegProduct(info);
    }
}
