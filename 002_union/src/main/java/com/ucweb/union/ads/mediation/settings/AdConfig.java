/*
 * Holds an ad configuration backed by a JSON object, plus public fields for targeting and request
 * data. Most string getters are lazy: each returns its field when it is non-empty, otherwise reads
 * the same-named entry from extras and keeps it. getAdvertiserName turns the numeric "advertiser"
 * value into a name, and isActive treats a "state" of 1 as active. toString prints a short summary
 * when extras is null and otherwise a detailed one that also queries AdDatabase.
 */
package com.ucweb.union.ads.mediation.settings;

import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.data.entity.JsonEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class AdConfig extends JsonEntity {
    public AdConfig parent;
    public int mode = -1;
    public String keyword;
    public String bid;
    public String sver;
    public String pageNo;
    public String cp;
    public String sourceId;
    public String channel;
    public String city;
    public String province;
    public String country;
    public String articleId;
    public String url;
    /**
     * Start empty rather than null, so they can be concatenated or compared without null checks.
     */
    public String errorCode = "";
    public String errorMessage = "";
    public boolean needsRefresh;
    public String ext;
    public boolean flagA = false;
    public long sendTime = 0L;
    public boolean isCpt = false;
    /**
     * Being a ConcurrentHashMap, extras rejects null keys and values, and because the field is
     * public it can be reassigned to null, a case that getExtra and toString check for.
     */
    public Map<String, Object> extras = new ConcurrentHashMap<>();
    public String key;
    /**
     * Refers to the same JSONObject as the inherited json field, so writes through either one show
     * in the other.
     */
    public final JSONObject keyBuilder = json;

    private String latitude;
    private String longitude;

    public AdConfig(String appId) {
        super(appId);
    }

    public AdConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Code 1 and any code of 1000 or above give "union", and codes 2, 3, 4 and 14 give their own
     * names; every other value, including 0 and negatives, gives "".
     */
    public final String getAdvertiserName() {
        int advertiser = getInt("advertiser");
        String result = "";
        switch (advertiser) {
            case 1:
                result = "union";
                break;
            case 2:
                result = "facebook";
                break;
            case 3:
                result = "admob";
                break;
            case 4:
                result = "umeng";
                break;
            case 14:
                result = "torrobex";
                break;
            default:
                if (advertiser >= 1000) {
                    result = "union";
                }
                break;
        }
        return result;
    }

    public final String getExtra(String key) {
        // Returns "" when the map is null or the key is missing, and any other value goes through
        // String.valueOf, so the number 5 becomes "5".
        return extras != null && extras.get(key) != null ? String.valueOf(extras.get(key)) : "";
    }

    public final void setLatitude(Object o) {
        // String.valueOf(null) gives the non-empty text "null", which getLatitude then returns
        // instead of falling back to extras.
        latitude = String.valueOf(o);
    }

    public final void setLongitude(Object o) {
        longitude = String.valueOf(o);
    }

    public final void setState(int state) {
        try {
            // A JSONException is ignored, which leaves the previous state in place.
            json.put("state", state);
        } catch (org.json.JSONException ignored) {
        }
    }

    public final boolean isActive() {
        return getInt("state") == 1;
    }

    public final String getUrl() {
        // An empty result is not kept as final, so the extras lookup repeats on each call until a
        // non-empty value appears; the other lazy getters work the same way.
        if (StringUtil.isEmpty(url)) {
            url = getExtra("url");
        }

        return url;
    }

    public final String getCp() {
        if (StringUtil.isEmpty(cp)) {
            cp = getExtra("cp");
        }

        return cp;
    }

    public final String getChannel() {
        if (StringUtil.isEmpty(channel)) {
            channel = getExtra("channel");
        }

        return channel;
    }

    public final String getKeyword() {
        if (StringUtil.isEmpty(keyword)) {
            keyword = getExtra("keyword");
        }

        return keyword;
    }

    public final String getLatitude() {
        if (StringUtil.isEmpty(latitude)) {
            latitude = getExtra("latitude");
        }

        return latitude;
    }

    public final String getLongitude() {
        if (StringUtil.isEmpty(longitude)) {
            longitude = getExtra("longitude");
        }

        return longitude;
    }

    public final String getArticleId() {
        if (StringUtil.isEmpty(articleId)) {
            articleId = getExtra("articleId");
        }

        return articleId;
    }

    public final String getPageNo() {
        if (StringUtil.isEmpty(pageNo)) {
            pageNo = getExtra("pageno");
        }

        return pageNo;
    }

    public final String getBid() {
        if (StringUtil.isEmpty(bid)) {
            bid = getExtra("bid");
        }

        return bid;
    }

    public final String getCity() {
        if (StringUtil.isEmpty(city)) {
            city = getExtra("city");
        }

        return city;
    }

    public final String getProvince() {
        if (StringUtil.isEmpty(province)) {
            province = getExtra("province");
        }

        return province;
    }

    public final String getCountry() {
        if (StringUtil.isEmpty(country)) {
            country = getExtra("country");
        }

        return country;
    }

    public final String getSver() {
        if (StringUtil.isEmpty(sver)) {
            sver = getExtra("sver");
        }

        return sver;
    }

    public final int getAdStyleId() {
        // Looks up AdDatabase through ServiceLocator on every call, keyed by the "slotId" string.
        AdDatabase adDatabase = ServiceLocator.get(AdDatabase.class);
        return adDatabase.getStyleId(getString("slotId"));
    }

    @Override
    public final String toString() {
        String var;
        // The short form skips the lazy getters and the database lookup, while the long form calls
        // getAdStyleId and so touches AdDatabase.
        if (extras == null) {
            var = "[appId : " + getString("app_id") + ", advertiser : " + this.getAdvertiserName() +
                    ", mode : " + getInt("mode") + ", placementId : " + getString("placement_id") +
                    ", priority : " + getInt("priority") + "]";
        } else {
            var = "[appId : " + getString("app_id") + ", advertiser : " + this
                    .getAdvertiserName() + ", adSlotId : " + getString("slotId") + ", channel : " + this
                    .getChannel() + ", cp: " + this.getCp() + ", keyword: " + this.getKeyword() +
                    ", articleId: " + this.getArticleId() + ", latitude : " + this.getLatitude() +
                    ", longititude : " + this.getLongitude() + ", mode : " + getInt("mode") +
                    ", placementId : " + getString("placement_id") + ", priority : " + getInt
                    ("priority") + ", refreshInterval : " + getInt("refresh_interval") +
                    ", bid:" + this.getBid() +
                    ", province : " + this.getProvince() + ", cityCode : " + this.getCity() +
                    ", sver : " + this.getSver() +
                    ", adStyleId : " + this.getAdStyleId() +
                    ", url : " + this.getUrl() + "]";
        }

        return var;
    }
}
