package com.ucweb.union.ads.mediation.statistic;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;

import java.util.List;
import java.util.Map;

/**
 * Builds one product statistic for an ad adapter event and sends it when run; the fields added
 * depend on the action string.
 */
public final class ProductActionStatTask implements Runnable {

    private String action;
    private String slotId;
    private String adnName;
    private AdAdapter adapter;
    private String placementId;
    private String adPos;
    private boolean isCpt;
    private String adapterName;
    private String groupId;
    private Params params;

    /**
     * Every value is only stored here and read later, when run is called.
     */
    public ProductActionStatTask(String action, String slotId, String adnName, AdAdapter adapter, String placementId,
                             String adPos, boolean isCpt, String adapterName, String groupId, Params params) {
        this.action = action;
        this.slotId = slotId;
        this.adnName = adnName;
        this.adapter = adapter;
        this.placementId = placementId;
        this.adPos = adPos;
        this.isCpt = isCpt;
        this.adapterName = adapterName;
        this.groupId = groupId;
        this.params = params;
    }

    @Override
    public void run() {
        // Common fields are filled in for every action before the switch adds action-specific
        // ones; any action not listed gets only these.
        StatisticInfo info = new StatisticInfo(action, slotId, adnName);
        // The adapter's adnEntry.extras map is read directly, so adapter and adnEntry must be
        // non-null before run.
        Map extras = adapter.adnEntry.extras;
        AdUtils.buildInfo(info, extras);
        info.put("pid", placementId);
        info.put("more", adPos);
        info.put("asid", slotId);
        info.put("cpt", isCpt ? "1" : "0");
        info.put("channel",adapter.adnEntry.getChannel());
        info.put("cp", adapter.adnEntry.getCp());
        info.put("bid",adapter.adnEntry.getBid());
        // String.valueOf turns a missing "ad_slot" entry into the text "null" rather than leaving
        // the field out.
        info.put("ad_slot", String.valueOf(extras.get("ad_slot")));
        info.put("fb_id", adapterName);
        info.put("groupId", groupId);
        // The adapter's current error code and message are sent with every action, not only with
        // failures.
        info.put("ex_code", adapter.adnEntry.errorCode);
        info.put("ex_message", adapter.adnEntry.errorMessage);
        // action must not be null, because a switch on a null String throws NullPointerException.
        switch (action) {
            case "ad_send":
                // Records the send time that a later "ad_receive" subtracts to report "cost".
                adapter.adnEntry.sendTime = System.currentTimeMillis();
                break;
            case "ad_receive":
                // Elapsed milliseconds since "ad_send", e.g. sent at 1000 and received at 1350
                // gives "350"; without an earlier send this measures from whatever sendTime
                // adnEntry already holds.
                info.put("cost", String.valueOf((System.currentTimeMillis()-adapter.adnEntry.sendTime)));
                break;
            // Sends only the common fields.
            case "ad_close":
                break;
            case "user_click":
                info.put("logtype", "click");
                // "ad_from" reflects adapter.showing when the task runs, not when the task was
                // created.
                info.put("ad_from", adapter.showing ? "1" : "0");
                break;
            case "ad_show":
                // "1" unless a cover image is found not loaded; missing assets or covers also
                // leave it "1" but raise an error statistic.
                String state = "1";

                // For these loader versions the image check is skipped and "img" stays "1".
                if (ISBuildConfig.LOADER_VERSION_CODE < 128 || ISBuildConfig.LOADER_VERSION_CODE == 220) {
                    AdUtils.log("StatisticHelper", "------pegProductAction downgrade !!!!");
                } else {
                    // The cast assumes "ad_show" only comes from a NativeAdapter; any other
                    // adapter type throws ClassCastException here.
                    NativeAdAssets assets = ((NativeAdapter) adapter).getAssets();
                    if (assets != null) {
                        List<NativeAdAssets.Image> images = assets.getCovers();
                        if (images != null && !images.isEmpty()) {
                            // "0" as soon as one cover image is not in load state 1
                            for (NativeAdAssets.Image img : images) {
                                if (img.loadState != 1) {
                                    state = "0";
                                    break;
                                }
                            }
                        } else {
                            state = "1";
                            AdUtils.pegAdError("1100001", "pegProductAction images==null", null, null);
                        }
                    } else {
                        state = "1";
                        AdUtils.pegAdError("1100001", "pegProductAction assets==null", null, null);
                    }
                }
                info.put("ad_from", adapter.showing ? "1" : "0");
                info.put("logtype", "show");
                info.put("img", state);
                break;
            // The NativeAdapter cast applies here too, from loader version 305 on.
            case "ad_loaded":
                // Position and style come from the assets only from loader version 305 on, and are
                // left out when assets are null.
                if (ISBuildConfig.LOADER_VERSION_CODE >= 305) {
                    // Any other adapter type throws ClassCastException here.
                    NativeAdAssets assets = ((NativeAdapter) adapter).getAssets();
                    if (assets != null) {
                        info.put("pos", String.valueOf(assets.getPosition()));
                        info.put("ad_style", String.valueOf(assets.getAdStyleInt()));
                    }
                }
                info.put("ad_from", adapter.showing ? "1" : "0");
                // A null params leaves out both "ad_dur" and "ad_r_ty".
                if (params != null) {
                    // Values under keys 132 and 133 are cast to String, so they must be stored as
                    // strings or null.
                    info.put("ad_dur", (String) params.get(132));
                    info.put("ad_r_ty", (String) params.get(133));
                }
                break;
        }
        // Forced roll is set on every action just before sending.
        info.forceRoll(true);
        AdUtils.pegProduct(info);
    }
}
