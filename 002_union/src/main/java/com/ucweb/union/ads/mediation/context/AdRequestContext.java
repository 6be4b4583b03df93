/*
 * Holds the options of one ad request and turns the stored ad configs for its placement into
 * filled entries. A caller sets placementId, then getEntries loads a queue of configs from the ad
 * database once and keeps it. Each pollEntry takes the next config and copies the request's
 * options onto it and onto a new parent config built from its key. Filling also saves any city,
 * province and country options into app settings.
 */
package com.ucweb.union.ads.mediation.context;

import com.welvotro.sdk.ads.common.AdRequestOptionConstant;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.base.service.ServiceLocator;

import java.util.Queue;

public final class AdRequestContext {

    private final String tag = getClass().getSimpleName();

    public Params params;
    public String adId;
    public String advertisingId;
    public String appId;
    public String sessionId;
    public String placementId;

    /**
     * Stays null until getEntries runs and is never reloaded afterwards, even if placementId
     * changes.
     */
    private Queue<AdConfig> entries;

    public AdRequestContext(Params params, String adid, String appid, String advertisingId) {
        this.params = params;
        this.adId = adid;
        this.advertisingId = advertisingId;
        this.appId = appid;
        // values are read but not stored
        this.params.get(115);
        this.params.get(101);
    }

    /**
     * Only non-null options are copied, so a missing option leaves the value the config already
     * had; key 1 is the exception and is assigned even when null.
     */
    private void fillEntry(AdConfig adConfig) {

        AppSettings appSettings = ServiceLocator.get(AppSettings.class);

        adConfig.extras = params.get(1);

        String url = this.params.get(106);
        if (url != null) {
            adConfig.url = url;
        }

        String articleId = this.params.get(112);
        if (articleId != null) {
            adConfig.articleId = articleId;
        }

        String sourceId = this.params.get(127);
        if (sourceId != null) {
            adConfig.sourceId = sourceId;
        }

        String ext = this.params.get(128);
        if (ext != null) {
            adConfig.ext = ext;
        }

        String cp = this.params.get(107);
        if (cp != null) {
            adConfig.cp = cp;
        }

        String channel = this.params.get(108);
        if (channel != null) {
            adConfig.channel = channel;
        }

        String keyword = this.params.get(111);
        if (keyword != null) {
            adConfig.keyword = keyword;
        }

        String latitude = this.params.get(109);
        if (latitude != null) {
            adConfig.setLatitude(latitude);
        }

        String longitude = this.params.get(110);
        if (longitude != null) {
            adConfig.setLongitude(longitude);
        }

        final String pageNo = this.params.get(113);
        if (pageNo != null) {
            adConfig.pageNo = pageNo;
        }

        final String bid = this.params.get(114);
        if (bid != null) {
            adConfig.bid = bid;
        }

        String cityCode = this.params.get(117);
        if (cityCode != null) {
            adConfig.city = cityCode;
            // Saved under the app id from app settings, not under this context's appId field.
            appSettings.saveCityCode(appSettings.getAppId(), cityCode);
        }

        String province = this.params.get(118);
        if (province != null) {
            adConfig.province = province;
            appSettings.saveProvince(appSettings.getAppId(), province);
        }

        String country = this.params.get(119);
        if (country != null) {
            adConfig.country = country;
            appSettings.saveCountry(appSettings.getAppId(), country);
        }

        String sver = this.params.get(120);
        if (sver != null) {
            adConfig.sver = sver;
        }

        ((Long) params.get(129)).longValue();

        AdUtils.log(tag, " ANDENTRY:" + adConfig.toString());

    }

    public final void put(int key, Object value) {
        // Writes into the shared Params, so later fillEntry calls and the is* checks see the new
        // value.
        params.put(key, value);
    }

    public final boolean isPreload() {
        // Only presence is tested, so a key stored with any value, even Boolean false, counts as
        // set.
        return params.get(AdRequestOptionConstant.OPTION_IS_PRELOAD) != null;
    }

    public final boolean isGetAd() {
        return params.get(AdRequestOptionConstant.OPTION_IS_GET_AD) != null;
    }

    public final boolean isLoadAd() {
        return params.get(AdRequestOptionConstant.OPTION_IS_LOAD_AD) != null;
    }

    public final boolean isSplash() {
        return params.get(AdRequestOptionConstant.OPTION_AD_SPLASH) != null;
    }

    /**
     * The parallel count for placementId, which is null unless set by a caller.
     */
    public final int getParallelCount() {
        AdDatabase adDb = ServiceLocator.get(AdDatabase.class);
        return adDb.getParallelCount(placementId);
    }

    public final Queue<AdConfig> getEntries() {
        // Only the first call queries the database; later calls return the same queue, minus any
        // entries pollEntry has already removed.
        if (entries == null) {

            AdDatabase adDb = ServiceLocator.get(AdDatabase.class);
            entries = adDb.queryByPlacement(placementId);
        }
        return entries;
    }

    public final AdConfig pollEntry() {
        // Reads the field directly, so getEntries must have run first; poll removes the head, so
        // each call returns the next config.
        AdConfig adConfig = entries.poll();
        fillEntry(adConfig);

        // A key set earlier is kept; the key is built from keyBuilder only when it is absent.
        if (adConfig.key == null) {
            adConfig.key = adConfig.keyBuilder.toString();
        }
        String key = adConfig.key;
        // The parent starts with only the key and then gets the same options, so the entry and its
        // parent carry the same request values.
        adConfig.parent = new AdConfig(key);
        fillEntry(adConfig.parent);
        return adConfig;
    }

    @Override
    public final String toString() {
        return "mAdid=" + adId + "mAdvertisingId=" + advertisingId + "mAppId=" + appId + "mRequestOptions= " + params.toString();
    }
}
