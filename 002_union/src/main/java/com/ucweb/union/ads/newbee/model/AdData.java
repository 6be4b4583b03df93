/*
 * Turns one ad's JSON object into typed fields kept in a Params store under fixed integer keys,
 * which subclasses extend with their own keys and read back through final getters. Subclass
 * constructors are package-private, so code outside this package builds them through the static
 * factories, and each one runs this constructor first. Fields are copied once at construction, but
 * the two tracking-URL getters re-parse their stored arrays on every call.
 */
package com.ucweb.union.ads.newbee.model;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdData {

    private static final String TAG = AdData.class.getSimpleName();

    /**
     * Keys 2001–2013 are filled here; subclasses use 3001 and 4001–4021, so new keys should stay
     * clear of these ranges.
     */
    protected final Params params = Params.create();

    protected AdData(JSONObject json) {
        // Absent string fields are stored as "", so the String getters return "" rather than null;
        // images, imp_urls and clicks_urls use optJSONObject/optJSONArray and may be stored as
        // null.
        params.put(2001, json.optString("id", ""));
        params.put(2002, json.optString("ulink_id", ""));
        params.put(2004, json.optString("landingpage_url", ""));
        params.put(2005, json.optString("imp_tracurl", ""));
        params.put(2006, json.optString("click_tracurl", ""));
        try {
            params.put(2007, json.optInt("sdk_ad_style_id", 0));
        } catch (Exception ignored) {
        }
        params.put(2008, json.optString("ad_type_id", ""));
        params.put(2003, json.optString("cover_url", ""));
        params.put(2009, json.optJSONObject("images"));
        params.put(2010, json.optJSONArray("imp_urls"));
        params.put(2011, json.optJSONArray("clicks_urls"));
        params.put(2012, json.optString("dsp_id"));
        AdUtils.log(TAG, "imp_urls:" + json.optJSONArray("imp_urls") + " click_urls:" + json.optJSONArray("clicks_urls"));
        // optInt without a default gives 0 when pos_id is absent or not numeric.
        params.put(2013, json.optInt("pos_id"));
    }

    public static SingleImageAd createSingleImageAd(JSONObject json) {
        return new SingleImageAd(json);
    }

    /**
     * Each element is read as a string, parsed as a JSON object and its fieldName value kept. For
     * example, ["{\"imp_tracurl\":\"u1\"}", "bad"] gives ["u1"]: the unparsable element is
     * skipped, and an element lacking the field adds "". A null array gives an empty list.
     */
    private static List<String> parseTrackUrls(
            JSONArray trackUrls, String fieldName) {
        final List<String> list = new ArrayList<>();
        if (trackUrls != null) {
            final int length = trackUrls.length();
            for (int i = 0; i < length; ++i) {
                try {
                    final JSONObject url =
                            new JSONObject(trackUrls.optString(i));
                    list.add(url.optString(fieldName));
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static NativeAdItem createNativeAd(JSONObject json) {
        return new NativeAdItem(json);
    }

    public final String getLandingPageUrl() {
        return params.get(2004);
    }

    public final String getImpTracUrl() {
        return params.get(2005);
    }

    public final String getClickTracUrl() {
        return params.get(2006);
    }

    public final String getUlinkId() {
        return params.get(2002);
    }

    /**
     * A new list is built on every call, so callers may modify it without touching the stored
     * array.
     */
    public final List<String> getImpTrackUrls() {
        return parseTrackUrls(params.get(2010, null),
                "imp_tracurl");
    }

    public final List<String> getClickUrls() {
        return parseTrackUrls(params.get(2011, null),
                "clicks_url");
    }

    public final String getId() {
        return params.get(2001);
    }

    public final String getDspId() {
        return params.get(2012);
    }

    public final int getSdkAdStyleId() {
        return params.get(2007);
    }

    public final String getAdTypeId() {
        return params.get(2008);
    }

    public final String getCoverUrl() {
        return params.get(2003);
    }

    public final JSONObject getImagesJson() {
        return params.get(2009);
    }

    public final int getPosId() {
        return params.get(2013);
    }
}
