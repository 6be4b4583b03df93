package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports the config URL in use as a dev "setting" event.
 */
public final class ConfigUrlTask implements Runnable {

    private String configUrl;

    public ConfigUrlTask(String configUrl) {
        this.configUrl = configUrl;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("setting", "config_url");
        info.put("url",configUrl);
        AdUtils.pegDev(info);
    }
}
