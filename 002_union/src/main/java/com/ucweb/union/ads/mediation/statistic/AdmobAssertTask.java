package com.ucweb.union.ads.mediation.statistic;

import com.welvotro.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Sends an AdMob asset snapshot to the dev channel; the fields depend on the action.
 */
public final class AdmobAssertTask implements Runnable {
    private AdConfig config;
    private String action;
    private NativeAdAssets assets;

    public AdmobAssertTask(AdConfig config, String action, NativeAdAssets assets) {
        this.config = config;
        this.action = action;
        this.assets = assets;
    }

    @Override
    public void run() {
        AssertEVInfo info = new AssertEVInfo("assert", "admob_assert");
        // The common fields go out for every action, including ones the switch does not list.
        info.put("asid",config.getString("slotId"));
        info.put("src",config.getAdvertiserName());
        info.put("pid",config.getString("placement_id"));
        info.put("ad_action",action);
        switch (action) {
            case "ad_receive":
                // assets must be non-null for the listed actions, and "ad_receive" also needs a
                // non-null icon.
                info.put("admob_native_body",assets.getDescription());
                info.put("admob_native_calltoaction",assets.getCallToAction());
                info.put("admob_native_headline",assets.getTitle());
                info.put("admob_native_icon",assets.getIcon().getUrl());
                info.put("admob_native_images",assets.getImagesUrl());
                NativeAdAssets.Image cover = assets.getCover();
                if (cover != null) {
                    info.put("admob_native_cover", cover.getUrl());
                }
                // For content ads this value replaces the cover URL under the same key.
                if (assets.isAdmobContentAd()) {
                    info.put("admob_native_cover", assets.getAdmobAdvertiserForContentAd());
                }
                break;
            case "user_click":
            case "ad_show":
                info.put("admob_native_body",assets.getDescription());
                info.put("admob_native_images",assets.getImagesUrl());
                break;
        }
        AdUtils.pegDev(info);
    }


}
