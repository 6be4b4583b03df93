package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports the plug-in's init state.
 */
public final class InitStateTask implements Runnable {
    private final int state;
    private final int waterfallSize;
    private final String configVersion;
    private final String domainFail;
    private final String localConfigFail;

    public InitStateTask(int state, int waterfallSize, String configVersion, String domainFail, String localConfigFail) {
        this.state = state;
        this.waterfallSize = waterfallSize;
        this.configVersion = configVersion;
        this.domainFail = domainFail;
        this.localConfigFail = localConfigFail;
    }

    @Override
    public void run() {
        // Sent through pegDev as setting/init. The two numbers are sent as decimal strings, so a
        // waterfall of 3 entries becomes "3".
        OtherEVInfo info = new OtherEVInfo("setting", "init");
        info.put("state", String.valueOf(state));
        info.put("waterfall", String.valueOf(waterfallSize));
        // The three string values are passed to put as given, without any default.
        info.put("version", configVersion);
        info.put("domain_fail", domainFail);
        info.put("local_fail", localConfigFail);
        AdUtils.pegDev(info);
    }
}
