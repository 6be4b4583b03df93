package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.util.UserAgent;

import java.util.Map;

/**
 * Builds an ad event from the AdConfig's location, page and content fields and sends the same info
 * to two channels.
 */
public final class EventReportTask implements Runnable {
    private String action;
    private String logType;
    private AdConfig config;
    private String ulinkId;
    private String id;
    private String page;

    public EventReportTask(String action, String logType, AdConfig config, String ulinkId, String id, String page) {
        this.action = action;
        this.logType = logType;
        this.config = config;
        this.ulinkId = ulinkId;
        this.id = id;
        this.page = page;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("ad", action);
        IpProvider providerIP = ServiceLocator.get(IpProvider.class);
        info.put("logtype", logType);
        // The IP is looked up by the config's "slotId".
        info.put("ip", providerIP.getIp(config.getString("slotId")));
        info.put("ua", UserAgent.get());
        info.put("latitude", config.getLatitude());
        info.put("longitude", config.getLongitude());
        info.put("url", config.getUrl());
        info.put("cp", config.getCp());
        info.put("channel", config.getChannel());
        info.put("articleId", config.getArticleId());
        info.put("keyword", config.getKeyword());
        info.put("ulinkId", ulinkId);
        info.put("id", id);
        info.put("pageno", config.getPageNo());
        info.put("page", page);
        info.put("bid", config.getBid());
        info.put("asid", config.getString("slotId"));
        info.put("deviceid", AdUtils.generateUserHash());
        info.put("city", config.getCity());
        info.put("country", config.getCountry());
        info.put("province", config.getProvince());
        // A blank sver on the config falls back to the app-wide sver.
        info.put("sver",StringUtil.isEmpty(config.getSver())
                ? ServiceLocator.get(AppSettings.class).getSver() : config.getSver());
        info.put("groupId", config.getString("groupId"));
        Map extras = config.extras;
        // Extras are merged only when present.
        if (extras != null) {
            AdUtils.buildInfo(info, extras);
        }
        info.forceRoll(true);
        // Both peg calls get the same info object, so both channels receive identical fields.
        AdUtils.peg("EVCoreNeeBee", info);
        AdUtils.peg("EVCoreWaCheck", info);
    }

}
