package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.StringUtil;

/**
 * Sends an ad click event with its click and trace URLs as a product statistic.
 */
public final class ClickEventTask implements Runnable {

    private String action;
    private String logType;
    private AdConfig config;
    private String ulinkId;
    private String id;
    private String clickUrl;
    private String clickTraceUrl;
    private String impressTraceUrl;

    public ClickEventTask(String action, String logType, AdConfig config, String ulinkId, String id, String clickUrl, String clickTraceUrl, String impressTraceUrl) {
        this.action = action;
        this.logType = logType;
        this.config = config;
        this.ulinkId = ulinkId;
        this.id = id;
        this.clickUrl = clickUrl;
        this.clickTraceUrl = clickTraceUrl;
        this.impressTraceUrl = impressTraceUrl;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("ad", action);
        IpProvider providerIP = ServiceLocator.get(IpProvider.class);
        info.put("logtype", logType);
        // The IP is looked up by the config's "slotId".
        info.put("ip", providerIP.getIp(config.getString("slotId")));
        info.put("ulinkId", ulinkId);
        info.put("id", id);
        info.put("clickurl", clickUrl);
        info.put("clickTraceUrl", clickTraceUrl);
        info.put("impressTraceUrl", impressTraceUrl);
        info.put("asid",config.getString("slotId"));
        info.put("deviceid", AdUtils.generateUserHash());
        info.put("city",config.getCity());
        info.put("country",config.getCountry());
        info.put("province",config.getProvince());
        // A blank sver on the config falls back to the app-wide sver.
        info.put("sver",StringUtil.isEmpty(config.getSver())
                ? ServiceLocator.get(AppSettings.class).getSver() : config.getSver());
        // Unlike EventReportTask, extras are passed without a null check, so buildInfo receives
        // whatever the config holds, including null.
        AdUtils.buildInfo(info, config.extras);
        info.forceRoll(true);
        AdUtils.pegProduct(info);
    }


}
