/*
 * Wraps one flash ad's JSON record and reads each field from it on demand. Every public getter
 * maps to a fixed key with a default and goes through the protected opt-style helpers, which
 * return that default whenever the JSON could not be parsed. Only the raw JSON text is kept
 * besides the parsed object. getJsTag is the one accessor that transforms its value: it decodes it
 * and stamps the current time into it on every call.
 */
package com.welvotro.sdk.ads;

import com.welvotro.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashAd {

    /**
     * is_jstag字段标记jstag
     */
    public static final String IS_JSTAG = "1";

    /**
     * Null when the string constructor got text that is not valid JSON; every helper then falls
     * back to its default.
     */
    private final JSONObject mJson;
    private String mJsonString;
    private String mId;
    private String mSlotId;
    private String mJsTag;
    private String mDescription;
    private boolean mIsJsTag;
    private int mAdTye;
    private int mAdStyle;
    private boolean mIsSkip;
    private String mStartTime;
    private String mEndTime;
    private long mShowTime;
    private String mLandingPage;
    private String mImageUrl;

    /**
     * A JSONException is swallowed, so bad text still builds an ad whose getters all return
     * defaults, while toJsonString returns that text unchanged.
     */
    public FlashAd(String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
        }
        mJson = json;
        mJsonString = jsonString;
    }

    /**
     * json must not be null, since its text is captured at once.
     */
    public FlashAd(JSONObject json) {
        mJson = json;
        mJsonString = json.toString();
    }

    public String getAdStyle() {
        return getString("ad_style", "");
    }

    protected boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        if (mJson != null) {
            value = mJson.optBoolean(key, defValue);
        }
        return value;
    }

    public String getDescription() {
        return getString("description", "");
    }

    protected double getDouble(String key, double defValue) {
        double value = defValue;
        if (mJson != null) {
            value = mJson.optDouble(key, defValue);
        }
        return value;
    }

    public long getEndTime() {
        return getLong("end_time",0);
    }

    public String getId() {
        return getString("id", "");
    }

    public boolean getImageLoadSuccess() {
        return getBoolean("img_s", false);
    }

    public String getImageName() {
        return  getString("img_name", "");
    }

    public String getImageUrl() {
        return  getString("cover_url", "");
    }

    @SuppressWarnings("unused")
    protected int getInt(String key, int defValue) {
        int value = defValue;
        if (mJson != null) {
            value = mJson.optInt(key, defValue);
        }
        return value;
    }

    public String getIsSkipString() {
        return getString("is_skip", "0");
    }

    protected JSONArray getJSONArray(String key) {
        JSONArray array = null;
        if (mJson != null) {
            array = mJson.optJSONArray(key);
        }
        return array;
    }

    protected JSONObject getJSONObject(String key) {
        JSONObject object = null;
        if (mJson != null) {
            object = mJson.optJSONObject(key);
        }
        return object;
    }

    public String getJsTag() {
        // The value is decoded through CommonUtils, then every "[timestamp]" placeholder is
        // replaced with the current epoch milliseconds, so two calls can return different text.
        String jsTag = getString("jstag", "");
        return new String(CommonUtils.decode(jsTag)).replace("[timestamp]", System.currentTimeMillis() + "");
    }

    public String getLandingPage() {
        return getString("landingpage_url", "");
    }

    protected long getLong(String key, long defValue) {
        long value = defValue;
        if (mJson != null) {
            value = mJson.optLong(key, defValue);
        }
        return value;
    }

    public long getShowTime() {
        return getLong("show_time", 0);
    }

    public String getSlotId() {
        return getString("asid", "");
    }

    public long getStartTime() {
        return getLong("start_time", 0);
    }

    /**
     * All typed getters delegate here or to the sibling helpers; with parsed JSON, the org.json
     * opt call returns defValue when the key is absent.
     */
    protected String getString(String key, String defValue) {
        String value = defValue;
        if (mJson != null) {
            value = mJson.optString(key, defValue);
        }
        return value;
    }

    public String getULinkId() {
        return getString("ulink_id", "");
    }

    /**
     * Compares against IS_JSTAG, so only "1" marks a JS tag ad; a missing key reads as "0" and is
     * not one.
     */
    public boolean isJsTag() {
        String isJsTag = getString("is_jstag", "0");
        return isJsTag.equals(IS_JSTAG);
    }

    public String isJsTagString() {
        return getString("is_jstag", "0");
    }

    /**
     * Only the exact string "1" counts as skip; a missing key reads as "0", and any other text,
     * such as "true", gives false.
     */
    public boolean isSkip() {
        String isSkip = getString("is_skip", "0");
        return isSkip.equals("1");
    }

    public String toJsonString() {
        // mJsonString is null only after a null input to the string constructor; mJson is null
        // then as well, so this throws NullPointerException.
        if (mJsonString == null) {
            mJsonString = mJson.toString();
        }
        return mJsonString;
    }

    @Override
    public String toString() {
        // Calls getJsTag, so the printed tag carries a fresh timestamp each time.
        return "isJag:" + isJsTag() + " jaTag:" + getJsTag() + " coverUrl: " + getImageUrl() + " ad_style:" + getAdStyle()
                + " show_time:" + getShowTime() + " is_skip:" + isSkip() + " landingPage:" + getLandingPage() + " getImageName:" + getImageName();
    }

}
