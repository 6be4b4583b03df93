/*
 * An ad with a single cover image, parsed once in the constructor from the first images.cover
 * entry and stored under key 3001 of the inherited Params. getViewType and prepare are static
 * hooks that return the fixed type 1 and do no setup.
 */
package com.ucweb.union.ads.newbee.model;

import com.welvotro.sdk.ads.NativeAdAssets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SingleImageAd extends AdData {

    SingleImageAd(JSONObject json) {
        super(json);
        NativeAdAssets.Image coverImage = parseCoverImage();
        params.put(3001, coverImage);
    }

    public static int getViewType() {
        return 1;
    }

    /**
     * Nothing to set up before an ad is built: the cover image is parsed with the ad's fields.
     */
    public static void prepare() {
    }

    /**
     * Any JSONException (no cover array, an empty array or a non-object first entry) falls back to
     * an image built from the whole cover_url, which here is not split on commas.
     */
    private NativeAdAssets.Image parseCoverImage() {
        JSONObject json = getImagesJson();
        if (json != null) {
            try {
                JSONArray jsonArray = json.getJSONArray("cover");
                JSONObject imageJson = jsonArray.getJSONObject(0);
                int width = imageJson.optInt("width", 0);
                int height = imageJson.optInt("height", 0);
                String url = imageJson.optString("url", "");
                return new NativeAdAssets.Image(url, width, height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new NativeAdAssets.Image(getCoverUrl());
    }

    public final NativeAdAssets.Image getCoverImage() {
        return params.get(3001);
    }

}
