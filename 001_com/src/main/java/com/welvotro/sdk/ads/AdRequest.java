package com.welvotro.sdk.ads;

import android.text.TextUtils;

import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.base.Params;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable wrapper over a Params built by Builder. Option 1 is a concurrent map of request
 * key/value pairs, which put() may still add to after build().
 */
public class AdRequest {
    private final Params mOptions;

    private AdRequest(Builder builder) {
        mOptions = builder.mOption;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public Params getOption() {
        return mOptions;
    }

    public void put(String key, Object value) {
        getOption().<ConcurrentHashMap<String, Object>>get(1).put(key, value);
    }

    public static class Builder {
        private static final String[] TYPED_KEYS = {"url", "cp", "channel", "latitude", "longitude", "keyword",
                "articleId", "pageno", "bid", "city", "province", "country", "sver"};
        private static final int[] TYPED_OPTIONS = {106, 107, 108, 109, 110, 111, 112, 113, 114, 117, 118, 119, 120};
        private final Params mOption;


        private Builder() {
            mOption = Params.create();
            // option 1 holds the key/value map sent along with the request
            mOption.put(1, new ConcurrentHashMap<String, Object>());
        }

        private Builder(AdRequest adRequest) {
            this();
            // The new builder starts with its own fresh option-1 map, then merges in the source
            // request's options.
            mOption.merge(adRequest.mOptions);
        }


        public Builder adChoicesPlacement(int place) {
            return map("ad_choices_place", place);
        }

        @Deprecated
        public Builder articleId(String articleId) {
            mOption.put(112, articleId);
            return map("articleId", articleId);
        }

        public Builder bid(String bid) {
            mOption.put(114, bid);
            return map("bid", bid);
        }

        /**
         * When set() was used, option 115 gets the set() map as a string. Option 116 and "r_mode"
         * become "10" once pub() has set a placement in option 101, and "11" otherwise.
         */
        public AdRequest build() {

            @SuppressWarnings("unchecked")
            Map<String, String> maps = mOption.get(103);
            if (maps != null) {
                mOption.put(115, maps.toString());
            }

            if (mOption.get(101) != null) {
                mOption.put(116, "10");
                map("r_mode", "10");
            } else {
                mOption.put(116, "11");
                map("r_mode", "11");
            }
            // These defaults overwrite any earlier refreshNum() call, so build() always sends
            // refresh_num 0.
            map("refresh_num", 0);
            map("reason", 0);
            map("com_rate", 1);

            // Each build() produces a fresh UUID in option 100, even when the options came from
            // buildUpon().
            mOption.put(100, UUID.randomUUID().toString());
            return new AdRequest(this);
        }

        public Builder channel(String channel) {
            mOption.put(108, channel);
            return map("channel", channel);
        }

        public Builder citycode(String citycode) {
            mOption.put(117, citycode);
            return map("city", citycode);
        }

        public Builder country(String country) {
            mOption.put(119, country);
            return map("country", country);
        }

        @Deprecated
        public Builder cp(String cp) {
            mOption.put(107, cp);
            return map("cp", cp);
        }

        public Builder imgLoad(int imageload) {
            return map("img_load", imageload);
        }

        public Builder isNew(boolean isNew) {
            map("is_new", isNew ? 1 : 0);
            return this;
        }

        public Builder isPreLoad(boolean isPreLoad) {
            return map("is_preload", isPreLoad);
        }

        public Builder keyMode(String keyMode) {
            mOption.put(128, keyMode);
            return map("key_mode", keyMode);
        }

        public Builder keyword(String keyword) {
            mOption.put(111, keyword);
            return map("keyword", keyword);

        }

        public Builder latitude(double latitude) {
            mOption.put(109, latitude + "");
            return map("latitude", latitude);
        }

        public Builder longititude(double longitude) {
            mOption.put(110, longitude + "");
            return map("longitude", longitude);
        }

        /**
         * Rejects an empty key or a null value, because the option-1 map is a ConcurrentHashMap,
         * which does not accept null keys or values.
         */
        public Builder map(String key, Object value) {
            if (TextUtils.isEmpty(key) || value == null) {
                throw new IllegalArgumentException("key/value should not empty!");
            }
            mOption.<ConcurrentHashMap<String, Object>>get(1).put(key, value);
            // the plugin reads these under their typed options, as the typed setters put them
            for (int i = 0; i < TYPED_KEYS.length; i++) {
                if (TYPED_KEYS[i].equals(key)) {
                    mOption.put(TYPED_OPTIONS[i], String.valueOf(value));
                }
            }
            return this;
        }

        public Builder pageNo(String pageno) {
            mOption.put(113, pageno);
            return map("pageno", pageno);
        }

        public Builder pic(Boolean pic) {
            return map("pic", pic);
        }

        public Builder province(String province) {
            mOption.put(118, province);
            return map("province", province);
        }

        public Builder pub(String pub) {
            if (TextUtils.isEmpty(pub)) {
                throw new IllegalArgumentException("id should not be empty!");
            }
            // The placement is stored trimmed. Checking for empty happens before trimming, so an
            // all-space pub gets through as an empty string.
            mOption.put(101, pub.trim());
            mOption.put(104, true);
            map("101", pub.trim());
            map("104", true);
            return this;

        }


        public Builder refreshNum(int refreshNum) {
           return map("refresh_num", refreshNum);
        }

        /**
         * Goes into both the option-103 map, which build() turns into option 115, and the general
         * option-1 map.
         */
        public Builder set(String k, String v) {
            if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                throw new IllegalArgumentException("key/value should not be empty!");
            }

            if (!mOption.containsKey(103)) {
                mOption.put(103, new HashMap<String, String>());
            }

            mOption.<HashMap<String, String>>get(103).put(k, v);
            return map(k, v);
        }

        /**
         * 原生图片加载器
         */
        public Builder setNativeAdImageLoader(IImgLoaderAdapter imgLoader) {
            mOption.put(125, imgLoader);
            return this;
        }

        public Builder startCount(String startCount) {
            mOption.put(127, startCount);
            return map("startCount", startCount);
        }

        public Builder sver(String sver) {
            mOption.put(120, sver);
            return map("sver", sver);
        }

        public Builder testDeviceId(String testDeviceId) {
            mOption.put(102, testDeviceId);
            return map("102", testDeviceId);
        }

        public Builder url(String url) {
            mOption.put(106, url);
            return map("url", url);
        }
    }
}
