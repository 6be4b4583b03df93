/*
 * Builds a signed JSON POST request for ad configuration and handles its response, while
 * subclasses supply the configs array, checksum salt, extra top-level fields and response parsing.
 * getRequest builds an "info" object from device, app, user, location and stored settings. It then
 * adds configs, app_id and the subclass extras, and finally a timestamp and a truncated MD5
 * checksum. handleResponse reads the body and parses a result code. It reports each failure under
 * one of two error-code sets and calls parseResponse only on success. The encrypted identifiers
 * and location strings are cached in static AppSettings fields, which every request shares.
 */
package com.ucweb.union.ads.mediation.config;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.AdsConfig;
import com.welvotro.sdk.utils.NetworkTypeUtil;
import com.ucweb.union.ads.common.RequestInfo;
import com.ucweb.union.ads.common.request.Fetchable;
import com.ucweb.union.ads.common.result.ResultCode;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.prefs.MediationPrefs;
import com.ucweb.union.ads.mediation.statistic.ConfigUrlTask;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.function.Converter;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.Base64Codec;
import com.ucweb.union.base.util.DeviceInfo;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.MediaType;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.RequestBody;
import com.ucweb.union.net.Response;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements Fetchable {
    private static final String TAG = BaseRequest.class.getSimpleName();
    /**
     * Chooses which error codes handleResponse reports: 200022, 200023 and 200024 when true, and
     * 200014, 200006 and 200007 when false.
     */
    protected boolean altErrorCodes;
    private String slotKey;
    private String appId;
    /**
     * Passed to every error report, and the source of the "pageno" value sent inside info.
     */
    protected final Map<String, Object> params;

    protected BaseRequest(String slot, String app, Map<String, Object> map) {
        slotKey = slot;
        appId = app;
        params = map;
    }

    /**
     * Called only when the result code equals SUCCESS, and its return value becomes the result of
     * handleResponse.
     */
    abstract boolean parseResponse(JSONObject json);

    /**
     * Placed between the timestamp and the fixed suffix in the checksum input.
     */
    abstract String getSalt();

    abstract JSONArray getConfigs();

    /**
     * Runs after info, configs and app_id are set, so a subclass can add top-level fields or
     * overwrite those three keys; the default adds nothing.
     */
    void putExtras(JSONObject jo) throws JSONException {
    }

    @Override
    public final boolean handleResponse(Response response) {
        // Stays false on every failure path: a null or unsuccessful response, a result code other
        // than SUCCESS, or an exception while reading or parsing.
        boolean res = false;
        if (response != null && response.isSuccessful()) {
            try {
                String rsp = response.body.string();
                Pair parsed = AdUtils.parseT(rsp, new Converter<JSONObject, JSONObject>());
                ResultCode code = (ResultCode) parsed.first;
                if (!ResultCode.SUCCESS.equals(code)) {
                    AdUtils.log("USetting", "Response error [%s][%s][%d][%s]", appId, this
                            .getKey(), code.code, code.message);
                    if (this.altErrorCodes) {
                        AdUtils.pegAdError("200023", "onResponse error " + code.message, this
                                .params, null);
                    } else {
                        AdUtils.pegAdError("200006", "onResponse error " + code.message, this
                                .params, null);
                    }
                } else {
                    AdUtils.log("USetting", "Response[%s][%s][%s][%s]", appId, slotKey,
                                this.getSource(), rsp);
                    res = this.parseResponse((JSONObject) parsed.second);
                }
            } catch (Exception exp) {
                if (this.altErrorCodes) {
                    AdUtils.pegAdError("200024", "Fetch error", this.params, null);
                } else {
                    AdUtils.pegAdError("200007", "Fetch error", this.params, null);
                }
            }
        } else if (this.altErrorCodes) {
            AdUtils.pegAdError("200022", "", this.params, null);
        } else {
            AdUtils.pegAdError("200014", "", this.params, null);
        }
        return res;
    }

    @Override
    public final Request getRequest() {
        JSONObject object = new JSONObject();

        try {
            RequestInfo.Builder infoBuilder = RequestInfo.newBuilder();
            infoBuilder.params.put(108, "1");
            infoBuilder.params.put(107, AdUtils.generateUserHash());
            JSONObject info = infoBuilder.withDeviceInfo().withAppInfo().withUserInfo().withLocation()
                    .build().toJson();
            info.put("cn", DeviceInfo.getCountryCode());
            AppSettings settings = ServiceLocator.get(AppSettings.class);
            String settingsAppId = settings.getAppId();
            info.put("pkg", StringUtil.orDefault(AppInfo.getPackageName(), "unknown"));
            info.put("pkg_ve", StringUtil.orDefault(AppInfo.getVersionName(), "unknown"));
            info.put("pkg_vc", String.valueOf(AppInfo.getVersionCode()));
            info.put("net", NetworkTypeUtil.getNetworkType(AdUtils.context));
            // encrypted values are computed once and cached in static fields
            if (AppSettings.utdId == null || TextUtils.isEmpty(AppSettings.utdId)) {
                AppSettings.utdId = Base64Codec
                        .encode(AdUtils.aesEncrypt(settings.getUtdId().getBytes()));
            }
            info.put("utdid", AppSettings.utdId);
            if (AppSettings.adId == null || TextUtils.isEmpty(AppSettings.adId)) {
                AppSettings.adId = Base64Codec
                        .encode(AdUtils.aesEncrypt(settings.getAdId().getBytes()));
            }
            // Falls back to "" so that the "adid" key is present even when the cached value is
            // still null or empty.
            String aid = "";
            if (AppSettings.adId != null && !TextUtils.isEmpty(AppSettings.adId)) {
                aid = AppSettings.adId;
            }
            info.put("adid", aid);
            if (AppSettings.city == null || TextUtils.isEmpty(AppSettings.city)) {
                // The city key is "cc_" plus the app id, which matches AppSettings.saveCityCode,
                // while the province and country keys have no separator.
                AppSettings.city = Base64Codec
                        .encode(AdUtils.aesEncrypt(settings.getString("cc_" + settingsAppId, "d_city").getBytes()));
            }
            String cc = "";
            if (AppSettings.city != null && !TextUtils.isEmpty(AppSettings.city)) {
                cc = AppSettings.city;
            }
            info.put("city", cc);
            if (AppSettings.province == null || TextUtils.isEmpty(AppSettings.province)) {
                AppSettings.province = Base64Codec
                        .encode(AdUtils.aesEncrypt(settings.getString("province" + settingsAppId, "d_province").getBytes()));
            }
            String province = "";
            if (AppSettings.province != null && !TextUtils.isEmpty(AppSettings.province)) {
                province = AppSettings.province;
            }
            info.put("province", province);
            if (AppSettings.country == null || TextUtils.isEmpty(AppSettings.country)) {
                AppSettings.country = Base64Codec
                        .encode(AdUtils.aesEncrypt(settings.getString("country" + settingsAppId, "d_country").getBytes()));
            }
            String country = "";
            if (AppSettings.country != null && !TextUtils.isEmpty(AppSettings.country)) {
                country = AppSettings.country;
            }
            info.put("country", country);
            info.put("app_language", settings.getLanguage(settingsAppId));
            info.put("pkg_sver", settings.getSver());
            // String concatenation turns a missing "pageno" entry into the text "null".
            info.put("page_no", params.get("pageno") + "");
            object.put("info", info);
            object.put("configs", this.getConfigs());
            object.put("app_id", appId);
            // Runs last before signing, so fields set here go into the payload but not into the
            // checksum, which covers only the timestamp and the salt.
            this.putExtras(object);
            String checksumInput = this.getSalt();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // checksum: last 8 hex chars of md5(timestamp + salt + shared secret)
            checksumInput = timestamp + checksumInput + "<CHECKSUM_SALT>";
            String checksum = AdUtils.digestMd5(checksumInput).substring(24);
            // "vno" carries the same timestamp string that went into the checksum input.
            object.put("vno", timestamp);
            object.put("chk", checksum);
        } catch (Exception exp) {
        }

        // The URL is handed to a ConfigUrlTask on the fallback serial executor, and the builder
        // round trip adds no parameters, so the request goes to the same address.
        String url = getUrl();
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        SerialExecutor.fallbackExecutor.execute(new ConfigUrlTask(url));
        url = builder.build().toString();
        AdUtils.log("USetting", "Request[%s][%s][%s][%s]", appId, slotKey, this.getSource(), url);
        // If anything inside the try block threw, the body is still sent, holding only the fields
        // added before the failure.
        return Request.builder().method("POST", RequestBody
                .create(MediaType.parse("application/json"), object.toString())).url(url).build();
    }

    /**
     * In debug mode a non-empty "mediation_url" preference replaces the fixed endpoint, and an
     * empty value falls through to the default.
     */
    protected String getUrl() {
        if (AdsConfig.DEBUG_MODE) {
            String url = ServiceLocator.get(MediationPrefs.class)
                    .getString("mediation_url", "");
            if (!StringUtil.isEmpty(url)) {
                return url;
            }
        }

        return "https://config.example/sdkserver/fetch_config";
    }
}
