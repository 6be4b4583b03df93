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
    private AdConfig adapter;
    private String ulinkId;
    private String id;
    private String page;

    public EventReportTask(String action, String logType, AdConfig adapter, String ulinkId, String id, String page) {
        this.action = action;
        this.logType = logType;
        this.adapter = adapter;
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
        info.put("ip", providerIP.getIp(adapter.getString("slotId")));
        info.put("ua", UserAgent.get());
        info.put("latitude", adapter.getLatitude());
        info.put("longitude", adapter.getLongitude());
        info.put("url", adapter.getUrl());
        info.put("cp", adapter.getCp());
        info.put("channel", adapter.getChannel());
        info.put("articleId", adapter.getArticleId());
        info.put("keyword", adapter.getKeyword());
        info.put("ulinkId", ulinkId);
        info.put("id", id);
        info.put("pageno", adapter.getPageNo());
        info.put("page", page);
        info.put("bid", adapter.getBid());
        info.put("asid", adapter.getString("slotId"));
        info.put("deviceid", AdUtils.generateUserHash());
        info.put("city", adapter.getCity());
        info.put("country", adapter.getCountry());
        info.put("province", adapter.getProvince());
        // A blank sver on the config falls back to the app-wide sver.
        info.put("sver",StringUtil.isEmpty(adapter.getSver())
                ? ServiceLocator.get(AppSettings.class).getSver() : adapter.getSver());
        info.put("groupId", adapter.getString("groupId"));
        Map extras = adapter.extras;
        // Extras are merged only when present; the instanceof test adds nothing once the null
        // check passes.
        if (extras != null && extras instanceof Map) {
            AdUtils.buildInfo(info, (Map) extras);
        }
        info.forceRoll(true);
        // Both peg calls get the same info object, so both channels receive identical fields.
        AdUtils.peg("EVCoreNeeBee", info);
        AdUtils.peg("EVCoreWaCheck", info);
    }

}
