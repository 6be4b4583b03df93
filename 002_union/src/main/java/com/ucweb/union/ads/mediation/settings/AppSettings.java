/*
 * Stores per-app settings in a preference file named "AppD" plus the process name. Most keys are a
 * prefix joined to an app id, and most getters fall back to a "d_"-prefixed default. The static
 * fields hold encrypted, Base64-encoded copies that BaseRequest fills and every request shares.
 */
package com.ucweb.union.ads.mediation.settings;

import android.content.Context;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.data.PreferenceStore;

public class AppSettings extends PreferenceStore {
    /**
     * Written by BaseRequest.getRequest, and not updated when the underlying preferences change.
     */
    public static String adId = null;
    public static String utdId = null;
    public static String city = null;
    public static String province = null;
    public static String country = null;

    protected AppSettings() {
        super("AppD" + AppInfo.getProcessName());
    }

    public final String getUtdId() {
        // The key uses the stored app id with an underscore separator, so it changes whenever
        // "key_app_id" changes.
        return this.getString("utd_" + this.getAppId(), "d_utdid");
    }

    public final String getAid(String appId) {
        return this.getString("aid_" + appId, "d_aid");
    }

    public final void saveCityCode(String appId, String cityCode) {
        this.putString("cc_" + appId, cityCode);
    }

    public final String getAdId() {
        // Falls back to the separate "adid" shared-preferences file when "key_adid" is empty, and
        // returns "" when both are empty.
        String result = this.getString("key_adid", "");
        if (StringUtil.isEmpty(result)) {
            result = AdUtils.sharedPreferences("adid", Context.MODE_PRIVATE).getString("adid", "");
        }
        return result;
    }

    public final String getLanguage(String appId) {
        return this.getString("app_language" + appId, "d_lang");
    }

    /**
     * The key is "province" plus the app id with no separator, the form BaseRequest reads back.
     */
    public final void saveProvince(String appId, String province) {
        this.putString("province" + appId, province);
    }

    public final String getAppId() {
        // Returns "" when no app id is stored, in which case keys built from it reduce to their
        // bare prefix, such as "sver".
        return getString("key_app_id", "");
    }

    public final void saveCountry(String appId, String country) {
        this.putString("country" + appId, country);
    }

    public final String getSver() {
        return this.getString("sver" + this.getAppId(), "d_sver");
    }
}
