package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports a Google ad request with the Play services version.
 */
public final class GmsTask implements Runnable {
    private final String slotId;
    private final String adnName;
    private final String placementId;
    private final String gmsVersion;

    public GmsTask(String slotId, String adnName, String placementId, String gmsVersion) {
        this.slotId = slotId;
        this.adnName = adnName;
        this.placementId = placementId;
        this.gmsVersion = gmsVersion;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("setting", "gms");
        // The slot goes out as asid and the placement as pid. The event is sent on the dev
        // channel.
        info.put("asid", slotId);
        info.put("adn", adnName);
        info.put("pid", placementId);
        info.put("gms", gmsVersion);
        AdUtils.pegDev(info);
    }
}
