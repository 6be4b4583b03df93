package com.ucweb.union.ads.response;

import com.ucweb.union.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DSP answer: "ads" (the array of ad objects, kept as JSON text) and "extras" ("k=v;k=v").
 */
public final class AdResponse {
    /**
     * Never null after parse: a body with no "ads" array gives "".
     */
    public final String ads;
    public final String extras;

    AdResponse(String ads, String extras) {
        this.ads = ads;
        this.extras = extras;
    }

    /**
     * Null when the body is not such an object.
     */
    public static AdResponse parse(Response response) {
        try {
            // A failure reading the body, text that is not JSON, or a body that is an array rather
            // than an object all land in the catch.
            JSONObject json = new JSONObject(response.body.string());
            JSONArray ads = json.optJSONArray("ads");
            return new AdResponse(ads != null ? ads.toString() : "", json.optString("extras", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first ad object, or null when there is none.
     */
    public JSONObject firstAd() {
        try {
            // Ads text that is not a JSON array gives null, and so does an array whose first
            // element is not an object.
            return new JSONArray(ads).optJSONObject(0);
        } catch (Exception e) {
            return null;
        }
    }
}
