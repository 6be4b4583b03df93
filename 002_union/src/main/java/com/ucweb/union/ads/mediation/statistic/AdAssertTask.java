package com.ucweb.union.ads.mediation.statistic;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.base.service.ServiceLocator;

/**
 * Uploads a snapshot of the ad's assets only when the global "fb_ads" flag is on.
 */
public final class AdAssertTask implements Runnable {
    private AdConfig config;
    private NativeAdAssets assets;

    public AdAssertTask(AdConfig config, NativeAdAssets assets) {
        this.config = config;
        this.assets = assets;
    }

    @Override
    public void run() {
        // Runs at background priority so the upload work does not compete with foreground threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (ServiceLocator.get(GlobalConfig.class).getBoolean("fb_ads", false)) {
            AssertEVInfo info = new AssertEVInfo("assert", "ad_assert");
            info.put("asid", config.getString("slotId"));
            info.put("src", config.getAdvertiserName());
            info.put("pid", config.getString("placement_id"));
            // Asset values go under the keys the receiving side reads them by, such as title
            // under "bid".
            info.put("bid", assets.getTitle());
            // id and subtitle are sent only from loader version 107 on, except version 220.
            if (ISBuildConfig.LOADER_VERSION_CODE >= 107 && ISBuildConfig.LOADER_VERSION_CODE != 220) {
                info.put("id", assets.getId());
                info.put("ulinkId", assets.getSubTitle());
            }
            info.put("channel", assets.getDescription());
            // A missing icon is reported as "N", and missing covers as the text "null".
            info.put("url", assets.getIcon() == null ? "N" : assets.getIcon().getUrl());
            info.put("keyword", assets.getCovers() == null ? "null" : assets.getCovers().toString());
            info.put("article_id", assets.getCallToAction());
            try {
                // A failure to read the utdid only leaves that field out; the rest is still sent.
                info.put("utdid", ServiceLocator.get(AppSettings.class).getUtdId());
            } catch (Exception ex) {

            }
            AdUtils.pegDev(info);
        }
    }
}
