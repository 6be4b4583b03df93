package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports an error of the ad flow with its state code; errors the user saw go to the product channel.
 */
public final class AdErrorTask implements Runnable {
    private final String state;
    private final String msg;
    private final String extra1;
    private final Map extras;
    private final boolean user;

    public AdErrorTask(String state, String msg, String extra1, Map extras, boolean user) {
        this.state = state;
        this.msg = msg;
        this.extra1 = extra1;
        this.extras = extras;
        this.user = user;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("error", "ad_error");
        info.put("state", state);
        info.put("msg", msg);
        info.put("extra1", extra1);
        AdUtils.buildInfo(info, extras);
        // When user is false, the event goes only to the dev channel.
        if (user) {
            AdUtils.pegProduct(info);
        } else {
            AdUtils.pegDev(info);
        }
    }
}
