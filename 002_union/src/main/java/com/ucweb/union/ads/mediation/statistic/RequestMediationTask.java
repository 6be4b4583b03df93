package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports a mediation config request: "start" when sent, "s" when stored.
 */
public final class RequestMediationTask implements Runnable {
    private final String id;
    private final String state;
    private final String type;
    private final Map extras;

    public RequestMediationTask(String id, String state, String type, Map extras) {
        this.id = id;
        this.state = state;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public void run() {
        // The request id is sent as "asid", with an empty "adn". Unlike the setting events, this
        // one goes through pegProduct.
        StatisticInfo info = new StatisticInfo("req_mediation", id, "");
        info.put("state", state);
        info.put("type", type);
        // The extras are added after state and type.
        AdUtils.buildInfo(info, extras);
        AdUtils.pegProduct(info);
    }
}
