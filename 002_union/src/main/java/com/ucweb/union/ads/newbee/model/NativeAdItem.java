/*
 * Adds native-ad assets to the common ad fields: title, description, call-to-action, icon and
 * images, a tag script, choice-icon settings, a time window and screen/channel options, all under
 * keys 4001–4021 of the inherited Params. The constructor runs after the base one, so it can read
 * images, cover_url and sdk_ad_style_id back through the base getters. Icon and images come from
 * the structured images object first and fall back to flat URL fields. Most getters just read
 * stored values; getCtaText consults GlobalConfig and getImageList maps an empty list to null.
 */
package com.ucweb.union.ads.newbee.model;

import android.text.TextUtils;

import com.welvotro.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.Base64Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdItem extends AdData {

    NativeAdItem(JSONObject json) {
        super(json);
        // The star rating is not read from the JSON. nextInt(5) yields 0–4, which indexes one of
        // five values from 3.0 to 5.0, so each instance gets a random rating fixed at
        // construction.
        Random random = new Random();
        int index = random.nextInt(5);
        double[] ratingArray = {3.0, 3.5, 4.0, 4.5, 5.0};
        params.put(4001, ratingArray[index]);
        params.put(4002, json.optString("title", ""));
        params.put(4003, json.optString("description", ""));

        JSONObject images = getImagesJson();
        NativeAdAssets.Image icon = parseIcon(json, images);
        params.put(4004, icon);
        List<NativeAdAssets.Image> imageList = parseImagesWithFallback(
                images, getCoverUrl(), getSdkAdStyleId());
        if (imageList == null) {
            AdUtils.pegAdError("1100001", "image:" + images, null, null);
        }
        // An empty list is stored as is; getImageList reports it as null.
        params.put(4006, imageList);
        // Left unset when the ad has none, so getCtaText falls back to the configured cta_text.
        if (!TextUtils.isEmpty(json.optString("cta", ""))) {
            params.put(4005, json.optString("cta"));
        }
        params.put(4007, json.optString("is_jstag", ""));
        try {
            // Base64解码jstag
            String jstag = new String(Base64Codec.decode(json.optString("jstag", "")));
            params.put(4008, jstag);
        } catch (Exception ignored) {
        }
        params.put(4009, json.optString("scheme_url", ""));
        params.put(4010, json.optString("pkg_name", ""));
        params.put(4011, json.optString("ad_sign", "0"));
        params.put(4012, json.optString("choice_image_url", ""));
        params.put(4013, json.optString("choice_clikc_url", ""));
        // The choice icon defaults to 15×15 dp when the ad gives no size.
        params.put(4020, json.optInt("choice_width_dp", 15));
        params.put(4021, json.optInt("choice_height_dp", 15));

        // optLong without a default makes a missing start or end time 0.
        params.put(4014, json.optLong("start_time"));
        params.put(4015, json.optLong("end_time"));

        // When screen_num is present, its value is kept and 4017 stays unset, so
        // isScreenNumEnabled falls back to true; when it is absent, false is stored instead. The
        // channel block below follows the same pattern with 4018 and 4019.
        if (json.has("screen_num")) {
            params.put(4016, json.optString("screen_num"));
        } else {
            params.put(4017, false);
        }

        if (json.has("channel")) {
            params.put(4018, json.optString("channel"));
        } else {
            params.put(4019, false);
        }

    }

    /**
     * Takes the first entry of images.icon with its width and height. A missing or non-array icon
     * key, a non-object entry or an empty array falls through to icon_url, which may be "", with
     * aspect ratio 1.0.
     */
    private static NativeAdAssets.Image parseIcon(
            JSONObject json, JSONObject images) {
        try {
            if (images != null) {
                List<NativeAdAssets.Image> imageList = parseImageList(images, "icon");
                if (imageList.size() > 0) {
                    return imageList.get(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = json.optString("icon_url", "");
        return new NativeAdAssets.Image(url, 1.0f);
    }

    /**
     * getJSONArray and getJSONObject are strict, so one malformed entry throws and loses the whole
     * list; fields missing inside a valid entry default to 0 or "".
     */
    private static List<NativeAdAssets.Image> parseImageList(
            JSONObject imagesJson, String key) throws JSONException {
        List<NativeAdAssets.Image> list = new ArrayList<>();
        if (imagesJson != null) {
            JSONArray images = imagesJson.getJSONArray(key);
            for (int i = 0; i < images.length(); ++i) {
                JSONObject image = images.getJSONObject(i);
                int width = image.optInt("width", 0);
                int height = image.optInt("height", 0);
                String url = image.optString("url", "");
                list.add(new NativeAdAssets.Image(url, width, height));
            }
        }
        return list;
    }

    /**
     * A non-empty images.cover wins. Otherwise coverUrl is split on commas, and each piece becomes
     * an image whose ratio comes from sdkAdStyleId. For example, "a.jpg,b.jpg" with style 3 gives
     * two images at ratio 1.0, and with style 5 two at 0.0. An empty coverUrl yields an empty
     * list.
     */
    private static List<NativeAdAssets.Image> parseImagesWithFallback(
            JSONObject imagesJson, String coverUrl, int sdkAdStyleId) {
        List<NativeAdAssets.Image> imageList;
        if (imagesJson != null) {
            try {
                imageList = parseImageList(imagesJson, "cover");
                if (imageList.size() > 0) {
                    return imageList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AdUtils.pegAdError("1100001", "imageJson == null", null, null);
        }

        imageList = new ArrayList<>();

        if (TextUtils.isEmpty(coverUrl)) {
            return imageList;
        }

        String[] urlList = coverUrl.split(",");
        if (urlList != null) {
            float ratio;
            switch (sdkAdStyleId) {
                case 1:
                case 2:
                    ratio = 1.9f;
                    break;
                case 3:
                    ratio = 1.0f;
                    break;
                default:
                    ratio = 0.0f;
                    break;
            }
            for (String u : urlList) {
                imageList.add(new NativeAdAssets.Image(u, ratio));
            }
        }

        return imageList;
    }

    public final String getChoiceClickUrl() {
        return params.get(4013);
    }

    public final int getChoiceWidthDp() {
        return params.get(4020);
    }

    public final int getChoiceHeightDp() {
        return params.get(4021);
    }

    public final String getPkgName() {
        return params.get(4010);
    }

    public final String getTitle() {
        return params.get(4002);
    }

    /**
     * The ad's own cta, else the global cta_text.
     */
    public final String getCtaText() {
        // GlobalConfig is read on every call, so a changed cta_text shows up for ads that lack
        // their own cta.
        GlobalConfig globalConfig = ServiceLocator.get(GlobalConfig.class);
        return params.get(4005, globalConfig
                .getString("cta_text", ""));
    }

    public final double getStarRating() {
        return params.get(4001);
    }

    public final String getDescription() {
        return params.get(4003);
    }

    public final long getStartTime() {
        return params.get(4014);
    }

    public final long getEndTime() {
        return params.get(4015);
    }

    public final String getScreenNum() {
        return params.get(4016);
    }

    public final boolean isScreenNumEnabled() {
        // Returns false only when the ad JSON had no screen_num.
        return params.get(4017, true);
    }

    public final String getChannel() {
        return params.get(4018);
    }

    public final boolean isChannelEnabled() {
        return params.get(4019, true);
    }


    public final NativeAdAssets.Image getIcon() {
        return params.get(4004);
    }

    public final List<NativeAdAssets.Image> getImageList() {
        List ret = params.get(4006);
        // Null and empty are both reported as null, so callers test a single case for "no images".
        if (ret == null || ret.isEmpty()) {
            ret = null;
        }
        return ret;
    }

    public final String getIsJstag() {
        return params.get(4007);
    }

    public final String getJstag() {
        return params.get(4008);
    }

    public final String getSchemeUrl() {
        return params.get(4009);
    }

    public final String getAdSign() {
        return params.get(4011);
    }

    public final String getChoiceImageUrl() {
        return params.get(4012);
    }
}
