package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.GmsInfo;

/**
 * Reports, at startup, whether an advertising id is known and which Play services version is
 * installed.
 */
public final class StatisticTask implements Runnable {
    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("setting", "adid");
        // An empty advertising id is reported as "0". getAdId must not return null, because
        // isEmpty is called on its result.
        info.put("has_adid", ServiceLocator.get(AppSettings.class).getAdId().isEmpty() ? "0" : "1");
        // The Play services version is sent as a decimal string.
        info.put("gms", String.valueOf(GmsInfo.getInstance().version));
        AdUtils.pegDev(info);
    }
}
