package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports a Google ad request with the Play services version.
 */
public final class GmsTask implements Runnable {
    private final String adPos;
    private final String adnName;
    private final String callbackId;
    private final String gmsVersion;

    public GmsTask(String adPos, String adnName, String callbackId, String gmsVersion) {
        this.adPos = adPos;
        this.adnName = adnName;
        this.callbackId = callbackId;
        this.gmsVersion = gmsVersion;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("setting", "gms");
        info.put("asid", adPos);
        info.put("adn", adnName);
        info.put("pid", callbackId);
        info.put("gms", gmsVersion);
        AdUtils.pegDev(info);
    }
}
