/*
 * Decides which of three stored config sections are stale and asks the server for only those, then
 * writes the reply back into the matching stores. Two sections are kept per placement (mediation
 * and union data) and one is global. needRequest must run before getConfigs, because requestedKeys
 * is filled only there; getConfigs then sends each section's stored anchor, which parseResponse
 * replaces along with the section's data and timestamp. Every per-placement key is a prefix joined
 * to getPlacementId(). The inherited altErrorCodes flag, which needRequest sets when a placement
 * section is stale, switches each error report to its alternate code.
 */
package com.ucweb.union.ads.mediation.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.common.config.SdkPreferences;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediationConfigLoader extends BaseRequest {
    private final AdDatabase mediationStore;
    private final GlobalConfig globalConfigStore;
    private final IpProvider unionDataStore;
    private final SdkPreferences switchStore;
    /**
     * Names of the sections to fetch; needRequest appends to it and getConfigs reads it in the
     * same order.
     */
    private final List<String> requestedKeys;

    public MediationConfigLoader(String unitId, String appId, Map<String, Object> params) {
        super(unitId, appId, params);

        this.mediationStore = ServiceLocator.get(AdDatabase.class);
        this.unionDataStore = ServiceLocator.get(IpProvider.class);
        this.globalConfigStore = ServiceLocator.get(GlobalConfig.class);
        this.switchStore = ServiceLocator.get(SdkPreferences.class);
        this.requestedKeys = new ArrayList<>();
    }

    @Override
    protected final String getUrl() {
        // A config_url saved from an earlier global_config response overrides the base URL; an
        // empty or absent one falls back to super.getUrl().
        String url = globalConfigStore.getString("config_url", "");
        return StringUtil.isEmpty(url) ? super.getUrl() : url;
    }

    @Override
    public final boolean isReusable() {
        // Calling this runs needRequest with its side effects: requestedKeys grows and a start
        // event may be reported.
        return !needRequest();
    }

    /**
     * Collects the config sections whose stored copy has expired.
     */
    public final boolean needRequest()  {
        final String placementId = getPlacementId();

        // A section is stale when the time since its tm_ stamp exceeds its eetm_ lifetime. With
        // nothing stored both default to 0, so any positive clock reads as stale. Example: tm
        // 1,000,000 and eetm 12,960,000 at now 14,000,000 gives 13,000,000 > 12,960,000, so it is
        // stale. Math.abs makes a clock set back far enough count as stale too.
        boolean isExpired = Math.abs(System.currentTimeMillis() -
                mediationStore.getLong("tm_" + placementId, 0L)) > mediationStore.getLong("eetm_" + placementId, 0L);
        boolean isUnionExpired = Math.abs(System.currentTimeMillis() -
                unionDataStore.getLong("tm_"+placementId, 0L)) > (unionDataStore.getLong("eetm_" + placementId, 0L));
        // Mediation and union data are always requested together, even if only one expired, and
        // DEBUG_MODE forces both on every call.
        boolean needDownload = isExpired || isUnionExpired|| AdsConfig.DEBUG_MODE;
        if (needDownload) {
            // Marks this request as a placement refresh, so later error reports use the alternate
            // codes.
            altErrorCodes = true;
            requestedKeys.add("mediation");
            requestedKeys.add("union_data");
            AdUtils.pegProductRequestMediation(getPlacementId(), "start", "", params);
        }

        // The global config is checked separately, with unsuffixed tm and eetm keys shared by all
        // placements.
        if (Math.abs(System.currentTimeMillis() - globalConfigStore.getLong("tm", 0L)) >
                (globalConfigStore.getLong("eetm", 0L))) {
            requestedKeys.add("global_config");
            needDownload = true;
        }
        return needDownload;
    }

    @Override
    public final boolean isCached() {
        // True when the stored advertiser list for this placement is non-empty.
        return mediationStore.getAdvertisers(getPlacementId()).size() > 0;
    }

    @Override
    final JSONArray getConfigs() {
        // Builds one (name, anchor) pair per requested key; a section with no stored anchor sends
        // "0".
        final AnchorList anchors = AnchorList.create();
        for (String item : requestedKeys) {
            String anchor = null;
            String name = null;
            switch (item) {
            case "mediation":
                anchor = mediationStore.getString("anchor_" + getPlacementId(), "0");
                name = "mediation";
                break;
            case "union_data":
                anchor = unionDataStore.getString("anchor_" +getPlacementId(), "0");
                name = "union_data";
                break;
            case "global_config":
                anchor = globalConfigStore.getString("anchor", "0");
                name = "global_config";
                break;
            }

            // name stays null only for a key outside the three cases, and such a key is left out.
            if(name != null) {
                anchors.entries.add(Pair.create(name, anchor));
            }
        }
        return anchors.toJson();
    }

    @Override
    final boolean parseResponse(JSONObject jsonObject) {
        // Turns true once any one section is stored, so a response carrying only union_data still
        // counts as success.
        boolean result = false;
        final String placementId = jsonObject.optString("placement_id", null);
        // A response without placement_id is reported as an error and nothing is stored.
        if (placementId == null) {
            if (altErrorCodes) {
                AdUtils.pegAdError("200019", jsonObject.toString(), params, null);
            } else {
                AdUtils.pegAdError("200015", jsonObject.toString(), params, null);

            }
            result = false;
        } else {
            final JSONObject mediation = jsonObject.optJSONObject("mediation");
            if (mediation != null) {
                final JSONArray advertisers = mediation.optJSONArray("advertisers");
                // A mediation object without an advertisers array stores nothing and reports no
                // error, leaving result as it was.
                if (advertisers != null) {
                    final String groupId = mediation.optString("groupId", "");
                    // Each advertiser object is stamped in place with this slot and the group id,
                    // so the list saved below carries both.
                    for (int i = 0; i < advertisers.length(); i++) {
                        JSONObject advertiser = advertisers.optJSONObject(i);
                        try {
                            advertiser.put("slotId", placementId);
                            advertiser.put("groupId", groupId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each setting falls back to its default when missing from the response, so an
                    // omitted field overwrites a stored value with the default.
                    mediationStore.putString("anchor_" + placementId,
                            mediation.optString("anchor", "0"));
                    mediationStore.setExpire(placementId, mediation.optLong("expire", 12960000L));
                    mediationStore.putInt("ad_slot_" + placementId,
                            mediation.optInt("ad_slot", 0));
                    mediationStore.putInt("request_mode_" + placementId,
                            mediation.optInt("request_mode", 1));
                    mediationStore.putInt("parel_num_" + placementId,
                            mediation.optInt("parel_num", 3));
                    mediationStore.putInt("cache_num_" + placementId,
                            mediation.optInt("cach_num", 0));
                    mediationStore.putLong("cache_dur_fb_" + placementId,
                            mediation.optLong("cache_dur_fb", 3600000L));
                    mediationStore.putLong("cache_dur_admob_" + placementId,
                            mediation.optLong("cache_dur_admob", 3600000L));
                    mediationStore.putLong("cache_dur_union_" + placementId,
                            mediation.optLong("cache_dur_union", 3600000L));
                    mediationStore.putLong("waiting_dur_" + placementId,
                            mediation.optLong("waiting_dur", 1296000L));
                    mediationStore.putLong("adn_waiting_dur_" + placementId,
                            mediation.optLong("parel_waiting_dur", 5000L));
                    mediationStore.putString("group_id_" + placementId, groupId);
                    // tm_ is stamped only when advertisers arrive; needRequest compares this stamp
                    // against the lifetime.
                    mediationStore.putLong("tm_" + placementId, System.currentTimeMillis());
                    // The advertiser array is stored under the bare placement id.
                    mediationStore.putString(placementId, advertisers.toString());

                    int mediationScaleType = mediation.optInt("scale_type", -1);
                    AdUtils.log("MediationData", "coverScaleType:"+mediationScaleType);
                    // The scale_type, cache_dur_cpt and position keys join name and placement id
                    // with no underscore; readers must use the same form.
                    mediationStore.putInt("scale_type" + placementId, mediationScaleType);

                    String adStyle = mediation.optString("ad_style");
                    // Unlike the settings above, these optional strings are written only when
                    // non-empty, so a stored value survives a response that omits them.
                    if(!adStyle.isEmpty()) {
                        AdUtils.log("MediationData", "adStyle:"+adStyle);
                        mediationStore.putString("ad_style_" + placementId, adStyle);
                    }

                    String adStyleRate = mediation.optString("ad_style_rate");
                    if(!adStyleRate.isEmpty()) {
                        AdUtils.log("MediationData", "adStyleRate:"+adStyleRate);
                        mediationStore.putString("ad_style_rate_" + placementId, adStyleRate);
                    }

                    String refreshNum = mediation.optString("refresh_num");
                    if(!refreshNum.isEmpty()) {
                        AdUtils.log("MediationData", "refreshNum:"+refreshNum);
                        mediationStore.putString("refresh_num_" + placementId, refreshNum);
                    }

                    String commercialRate = mediation.optString("commercial_rate");
                    if(!commercialRate.isEmpty()) {
                        AdUtils.log("MediationData", "commercialRate:"+commercialRate);
                        mediationStore.putString("commercial_rate_" + placementId, commercialRate);
                    }

                    String adnSkip = mediation.optString("fst_req_skip_adn");
                    if(!adnSkip.isEmpty()) {
                        AdUtils.log("MediationData", "commercialRate:" + adnSkip);
                        mediationStore.putString("fst_req_skip_adn_" + placementId, adnSkip);
                    }

                    // cpt and position default to 0 and are always written.
                    int cpt = mediation.optInt("cpt");
                    mediationStore.putInt("cpt_" + placementId, cpt);

                    long cptCacheDuration = mediation.optLong("cache_dur_cpt", 3600000L);
                    mediationStore.putLong("cache_dur_cpt"+placementId, cptCacheDuration);

                    int position = mediation.optInt("position");
                    mediationStore.putInt("position"+placementId,position);
                    // Reports a product event with status "s" for this placement, following the
                    // "start" event needRequest sends.
                    AdUtils.pegProductRequestMediation(placementId, "s", "", params);
                    result = true;
                }
            } else {
                // On a placement refresh the mediation expiry is also passed 0 through setExpire
                // before the error is reported.
                if (altErrorCodes) {
                    mediationStore.setExpire(placementId, 0L);
                    AdUtils.pegAdError("200020", "mediation is null", params, null);
                } else {
                    AdUtils.pegAdError("200008", "mediation is null", params, null);
                }
            }
            JSONObject unionData = jsonObject.optJSONObject("union_data");
            // union_data writes its own eetm_ lifetime (default 12,960,000) and tm_ stamp
            // directly, the pair needRequest compares for this store.
            if (unionData != null) {
                unionDataStore.putString("slot_" + placementId,
                        unionData.optString("slot_url"));
                unionDataStore.putString("ip_" + placementId,
                        unionData.optString("client_ip"));
                unionDataStore.putString("anchor_" + placementId,
                        unionData.optString("anchor", "0"));
                String type = unionData.optString("type");
                // type is kept only when non-empty, under a key with no underscore.
                if(!TextUtils.isEmpty(type)) {
                    unionDataStore.putString("type"+placementId, type);
                }
                unionDataStore.putLong("eetm_" + placementId,
                        unionData.optLong("expire", 12960000L));
                unionDataStore.putLong("tm_" + placementId, System.currentTimeMillis());
                result = true;
            }
            JSONObject globalConfig = jsonObject.optJSONObject("global_config");
            // Only umeng_ is per placement here; the anchor, eetm and tm written in this block
            // drive the next needRequest and getConfigs.
            if (globalConfig != null) {
                globalConfigStore.putString("umeng_" + placementId,
                        globalConfig.optString("umeng_url"));
                globalConfigStore.putString("anchor", globalConfig.optString("anchor", "0"));
                globalConfigStore.putString("cta_text", globalConfig.optString("cta_text"));
                globalConfigStore.putString("stat_url", globalConfig.optString("stat_url"));
                globalConfigStore.putString("config_url", globalConfig.optString("config_url"));
                globalConfigStore.putLong("time_out", globalConfig.optLong("time_out", 15000L));
                // These flags arrive as strings and only "1" becomes true, so any other or absent
                // value reads false.
                globalConfigStore.putBoolean("close", "1".equals(globalConfig.optString("close", "0")));
                globalConfigStore.putBoolean("log", "1".equals(globalConfig.optString("log", "0")));
                String chargeLogUrl = globalConfig.optString("charge_log_url", "");
                // charge_log_url goes both to the sdk_pref SharedPreferences file and to the
                // global store. apply writes asynchronously and commit blocks; the branch chooses
                // by an SDK-level check against Gingerbread.
                SharedPreferences.Editor editor = AdUtils.sharedPreferences("sdk_pref", Context.MODE_PRIVATE).edit();
				editor.putString("charge_log_url", chargeLogUrl);
				if (AdUtils.sdk(Build.VERSION_CODES.GINGERBREAD)) {
					editor.apply();
				} else {
					editor.commit();
				}
				globalConfigStore.putString("charge_log_url", chargeLogUrl);
                globalConfigStore.putLong("eetm", globalConfig.optLong("expire", 12960000L));
                globalConfigStore.putInt("admob", globalConfig.optInt("admob", 0));
                globalConfigStore.putBoolean("fb_ads", "1".equals(globalConfig.optString("fb_ads", "0")));
                globalConfigStore.putBoolean("applist", "1".equals(globalConfig.optString("applist", "0")));
                globalConfigStore.putInt("log_level", globalConfig.optInt("log_level", 0));
                globalConfigStore.putBoolean("admob_ads", globalConfig.optInt("admob_ads", 0) == 1);
                // admob_webview_check defaults to on, unlike the other flags.
                globalConfigStore.putBoolean("admob_webview_check", globalConfig.optInt("admob_webview_check", 1) == 1);

                int localCache = globalConfig.optInt("local_cache");
                AdUtils.log("config", "localCache:"+localCache);
                globalConfigStore.putBoolean("local_cache", localCache == 1);

                // These four global strings are written even when empty, unlike their
                // per-placement counterparts.
                String refreshNum = globalConfig.optString("refresh_num");
                AdUtils.log("config", "refreshNum:"+refreshNum);
                globalConfigStore.putString("refresh_num_", refreshNum);

                String commercialRate = globalConfig.optString("commercial_rate");
                AdUtils.log("config", "commercialRate:"+commercialRate);
                globalConfigStore.putString("commercial_rate_", commercialRate);

                String adStyle = globalConfig.optString("ad_style");
                AdUtils.log("config", "adStyle:"+adStyle);
                globalConfigStore.putString("ad_style_", adStyle);

                String adStyleRate = globalConfig.optString("ad_style_rate");
                AdUtils.log("config", "adStyleRate:"+adStyleRate);
                globalConfigStore.putString("ad_style_rate_", adStyleRate);

                globalConfigStore.putLong("tm", System.currentTimeMillis());
                // dy_log_switch goes to SdkPreferences, not the global store.
                switchStore.putBoolean("dy_log_switch", "1".equals(globalConfig.optString("dy_log_switch", "0")));
                result = true;
            }
            // Called for every response that names a placement, whether or not any section was
            // stored.
            onSlotParsed(placementId);
        }
        return result;
    }

    /**
     * Empty hook for subclasses, run after a placement's sections are handled.
     */
    protected void onSlotParsed(String placementId) {}

    @Override
    public final void handleFailure(Request request, NetException error) {
        // Produces text of the form Error[message] in[url].
        String logError = new StringBuilder()
                .append("Error[")
                .append(error.getMessage())
                .append("] in[")
                .append(request.url.toString())
                .append("]")
                .toString();

        // Same alternate-code switch as in parseResponse.
        if (altErrorCodes) {
            AdUtils.pegAdError("200021", logError,
                    params, null);
        } else {
            AdUtils.pegAdError("200009", logError,
                    params, null);
        }
    }

    /**
     * Supplies the suffix for every per-placement key read or written here.
     */
    public abstract String getPlacementId();
}
