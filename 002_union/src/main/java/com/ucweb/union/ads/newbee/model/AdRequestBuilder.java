/*
 * Builds the POST requests that fetch ads. buildBaseParams gathers device, app, location and
 * page-context fields plus any caller extras into one JSON object, and buildRequestWithGpid and
 * buildHalfScreenRequest add their own fields on top. sendEncryptedRequest then turns the JSON
 * text into an octet-stream body through AdUtils.aesEncrypt. The target URL and the reported ip
 * both come from IpProvider for the config's slotId, and all services are looked up through
 * ServiceLocator at call time.
 */
package com.ucweb.union.ads.newbee.model;

import android.text.TextUtils;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.AdsConfig;
import com.ucweb.union.ads.common.location.LocationProvider;
import com.ucweb.union.ads.common.location.PrivacyConfig;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.SdkConfig;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.util.UserAgent;
import com.welvotro.sdk.utils.NetworkTypeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestBuilder {
    /**
     * Every request body uses this type, because the payload is the bytes from AdUtils.aesEncrypt
     * rather than readable JSON.
     */
    private static MediaType binaryMediaType;

    static {
        MediaType.parse("application/json; charset=utf-8");
        binaryMediaType = MediaType.parse("application/octet-stream");
    }

    public static Request buildRequest(AdConfig adConfig) {
        return sendEncryptedRequest(adConfig, buildBaseParams(adConfig));
    }

    /**
     * These fields are put after buildBaseParams, so they replace any extras with the same names.
     * apiType goes through Integer.valueOf, so a non-numeric value throws NumberFormatException;
     * the JSONException catch does not handle it, and it reaches the caller. An empty apiType
     * leaves api_type out.
     */
    public static Request buildRequestWithGpid(AdConfig adConfig, String gpid, String apiType) {
        JSONObject baseParams = buildBaseParams(adConfig);
        try {
            baseParams.put("deviceid", AdUtils.generateUserHash());
            baseParams.put("req_num", "1");
            baseParams.put("gpid", gpid);
            baseParams.put("os_version", String.valueOf(SdkConfig.sdkVersion));
            baseParams.put("cache_ad_list", AdCacheManager.getInstance().getCacheList());
            if (!StringUtil.isEmpty(apiType)) {
                baseParams.put("api_type", Integer.valueOf(apiType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendEncryptedRequest(adConfig, baseParams);
    }

    private static Request sendEncryptedRequest(AdConfig adConfig, JSONObject json) {
        AdUtils.log("AdRequestPostBuilder", json.toString());
        // The URL is chosen per slotId, the same key that picks the ip field in buildBaseParams.
        return Request.builder()
                .url(ServiceLocator.get(IpProvider.class).getRequestUrl(adConfig.getString("slotId")))
                .method("POST", RequestBody.create(binaryMediaType, AdUtils.aesEncrypt(json.toString().getBytes())))
                .build();
    }

    public static Request buildHalfScreenRequest(AdConfig adConfig) {
        JSONObject baseParams = buildBaseParams(adConfig);
        try {
            // adtype is the only field that sets a half-screen request apart from buildRequest.
            baseParams.put("adtype", "half_screen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendEncryptedRequest(adConfig, baseParams);
    }

    /**
     * All fields share one try block, so the first exception stops filling and the partly built
     * object is still returned. Extras are added last and overwrite fixed fields of the same name;
     * for example, an extra channel=feed replaces adConfig.getChannel().
     */
    private static JSONObject buildBaseParams(AdConfig adConfig) {
        IpProvider ipProvider = ServiceLocator.get(IpProvider.class);
        AppSettings appSettings = ServiceLocator.get(AppSettings.class);
        String placementId = adConfig.getString("placement_id");
        JSONObject json = new JSONObject();
        try {
            json.put("asid", placementId);
            json.put("ip", ipProvider.getIp(adConfig.getString("slotId")));
            json.put("ua", UserAgent.get());
            json.put("format_type", "json");
            json.put("cn", DeviceInfo.getCountryCode());
            json.put("m_os_language", DeviceInfo.getLanguageCode());
            json.put("brand", DeviceInfo.getBrand());
            json.put("model", DeviceInfo.getModel());
            json.put("net", NetworkTypeUtil.getNetworkType(AdUtils.context));
            json.put("isp", DeviceInfo.getNetworkOperatorName(AdUtils.context));
            json.put("tz", DeviceInfo.getTimeZoneName());
            json.put("androidId", DeviceInfo.getAndroidId());
            // The pattern gives local date and time followed by a numeric zone offset such as
            // +0800.
            json.put("local_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));
            json.put("adid", appSettings.getAdId());
            json.put("pkg", AppInfo.getPackageName());
            json.put("vc", String.valueOf(AppInfo.getVersionCode()));
            json.put("vn", AppInfo.getVersionName());
            json.put("app_language", appSettings.getLanguage(appSettings.getAppId()));
            json.put("sv", appSettings.getSver());
            json.put("sdk_vn", AdsConfig.SDK_VERSION_NAME);
            json.put("sdk_vc", AdsConfig.SDK_VERSION_CODE);
            json.put("pf", "android");
            json.put("utdid", appSettings.getUtdId());
            json.put("aid", appSettings.getAid(appSettings.getAppId()));
            // An empty config latitude or longitude falls back to LocationProvider's value, so
            // coordinates supplied in the config take precedence.
            json.put("latitude", TextUtils.isEmpty(adConfig.getLatitude()) ? LocationProvider.getInstance(AdUtils.context).latitude : adConfig.getLatitude());
            json.put("longitude", TextUtils.isEmpty(adConfig.getLongitude()) ? LocationProvider.getInstance(AdUtils.context).longitude : adConfig.getLongitude());
            json.put("city", adConfig.getCity());
            json.put("province", adConfig.getProvince());
            json.put("country", adConfig.getCountry());
            json.put("url", adConfig.getUrl());
            json.put("cp", adConfig.getCp());
            json.put("channel", adConfig.getChannel());
            json.put("articleId", adConfig.getArticleId());
            json.put("keyword", adConfig.getKeyword());
            json.put("pageno", adConfig.getPageNo());
            json.put("bid", adConfig.getBid());
            json.put("groupId", adConfig.getString("groupId"));
            json.put("dsp_id", adConfig.get("advertiser"));
            // The PrivacyConfig opt-out state is sent as 1 or 0.
            json.put("opt_out", PrivacyConfig.isOptOut() ? 1 : 0);
            Map<?, ?> extras = adConfig.extras;
            if (extras != null) {
                // The loop walks a ConcurrentHashMap copy, not extras itself. ConcurrentHashMap
                // rejects null keys and values, so a single null entry makes the copy throw and no
                // extras are added. Keys are cast to String, and values are sent as String.valueOf
                // text, so 3 becomes "3".
                for (Map.Entry<?, ?> entry : new ConcurrentHashMap<>(extras).entrySet()) {
                    json.put((String) entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
