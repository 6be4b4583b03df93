/*
 * Builds ad requests whose settings live in one Params bag. Most builder setters store a value
 * twice: under a typed option id, and under a string key in the concurrent map stored at
 * OPTION_ALL_KEY_VALUE_MAP, which map() fills. build() then adds derived fields (the key/value
 * string, the request mode, reset counters and a fresh unique id) and wraps the builder's bag, so
 * build should come after every setter. buildUpon starts a new builder from an existing request's
 * options.
 */
package com.welvotro.sdk.ads;

import android.text.TextUtils;

import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.ads.common.AdRequestOptionConstant;
import com.welvotro.sdk.base.Params;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdRequest {
    /**
     * This is the builder's own Params object, not a copy, so setter calls on the same builder
     * after build also change this request.
     */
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

    /**
     * Writes only into the string-keyed map. It skips map()'s empty and null checks and does not
     * mirror typed keys; ConcurrentHashMap throws NullPointerException on a null key or value.
     */
    public void put(String key, Object value) {
        getOption().<ConcurrentHashMap<String, Object>>get(AdRequestOptionConstant.OPTION_ALL_KEY_VALUE_MAP).put(key, value);
    }

    public static class Builder {
        /**
         * Parallel to TYPED_OPTIONS: entry i here pairs with entry i there, e.g. KEY_URL with
         * OPTION_URL_ID. Both arrays must keep the same length and order.
         */
        private static final String[] TYPED_KEYS = {
                AdRequestOptionConstant.KEY_URL, AdRequestOptionConstant.KEY_CP,
                AdRequestOptionConstant.KEY_CHANNEL, AdRequestOptionConstant.KEY_LATITUDE,
                AdRequestOptionConstant.KEY_LONGITUDE, AdRequestOptionConstant.KEY_KEYWORD,
                AdRequestOptionConstant.KEY_ARTICLE_ID, AdRequestOptionConstant.KEY_PAGENO,
                AdRequestOptionConstant.KEY_BID, AdRequestOptionConstant.KEY_CITY,
                AdRequestOptionConstant.KEY_PROVINCE, AdRequestOptionConstant.KEY_COUNTRY,
                AdRequestOptionConstant.KEY_SVER};
        private static final int[] TYPED_OPTIONS = {
                AdRequestOptionConstant.OPTION_URL_ID, AdRequestOptionConstant.OPTION_CP_ID,
                AdRequestOptionConstant.OPTION_CHANNAL_ID, AdRequestOptionConstant.OPTION_LATITUDE,
                AdRequestOptionConstant.OPTION_LONGITUDE, AdRequestOptionConstant.OPTION_KEYWORD,
                AdRequestOptionConstant.OPTION_ARTICLE_ID, AdRequestOptionConstant.OPTION_PAGENO,
                AdRequestOptionConstant.OPTION_KEY_BID, AdRequestOptionConstant.OPTION_CITY_CODE,
                AdRequestOptionConstant.OPTION_PROVINCE, AdRequestOptionConstant.OPTION_COUNTRY,
                AdRequestOptionConstant.OPTION_SVER};
        private final Params mOption;


        private Builder() {
            mOption = Params.create();
            // option 1 holds the key/value map sent along with the request
            mOption.put(AdRequestOptionConstant.OPTION_ALL_KEY_VALUE_MAP, new ConcurrentHashMap<String, Object>());
        }

        /**
         * this() installs a fresh string-keyed map first, then merge copies the source request's
         * options in.
         */
        private Builder(AdRequest adRequest) {
            this();
            mOption.merge(adRequest.mOptions);
        }


        public Builder adChoicesPlacement(int place) {
            return map(AdRequestOptionConstant.OPTION_AD_CHOICES_PLACEMENT, place);
        }

        @Deprecated
        public Builder articleId(String articleId) {
            mOption.put(AdRequestOptionConstant.OPTION_ARTICLE_ID, articleId);
            return map(AdRequestOptionConstant.KEY_ARTICLE_ID, articleId);
        }

        public Builder bid(String bid) {
            mOption.put(AdRequestOptionConstant.OPTION_KEY_BID, bid);
            return map(AdRequestOptionConstant.KEY_BID, bid);
        }

        /**
         * Call after all setters; the derived values below are computed from whatever the bag
         * holds at this moment.
         */
        public AdRequest build() {

            // This map exists only after set() has been called. Its HashMap.toString form, such as
            // "{a=b}", becomes the key/value string.
            @SuppressWarnings("unchecked")
            Map<String, String> maps = mOption.get(AdRequestOptionConstant.OPTION_KEY_VALUE_MAP);
            if (maps != null) {
                mOption.put(AdRequestOptionConstant.OPTION_KV_STRING, maps.toString());
            }

            // Mode "10" when pub() stored a placement id, otherwise "11". The mode is written both
            // as a typed option and into the string map.
            if (mOption.get(AdRequestOptionConstant.OPTION_PLACEMENT_ID) != null) {
                mOption.put(AdRequestOptionConstant.OPTION_REQUEST_MODE, "10");
                map(AdRequestOptionConstant.KEY_REQUEST_MODE, "10");
            } else {
                mOption.put(AdRequestOptionConstant.OPTION_REQUEST_MODE, "11");
                map(AdRequestOptionConstant.KEY_REQUEST_MODE, "11");
            }
            // These overwrite earlier values: refreshNum(3) followed by build leaves the refresh
            // count at 0.
            map(AdRequestOptionConstant.KEY_REFRESH_NUM, 0);
            map(AdRequestOptionConstant.KEY_FAIL_REASON, 0);
            map(AdRequestOptionConstant.OPTION_IS_COMMERCIAL, 1);

            // Each build draws a new random id. A second build on the same builder replaces the id
            // in the shared bag, so both requests then report the newer one.
            mOption.put(AdRequestOptionConstant.OPTION_REQUEST_UNIQUE_ID, UUID.randomUUID().toString());
            return new AdRequest(this);
        }

        public Builder channel(String channel) {
            mOption.put(AdRequestOptionConstant.OPTION_CHANNAL_ID, channel);
            return map(AdRequestOptionConstant.KEY_CHANNEL, channel);
        }

        public Builder citycode(String citycode) {
            mOption.put(AdRequestOptionConstant.OPTION_CITY_CODE, citycode);
            return map(AdRequestOptionConstant.KEY_CITY, citycode);
        }

        public Builder country(String country) {
            mOption.put(AdRequestOptionConstant.OPTION_COUNTRY, country);
            return map(AdRequestOptionConstant.KEY_COUNTRY, country);
        }

        @Deprecated
        public Builder cp(String cp) {
            mOption.put(AdRequestOptionConstant.OPTION_CP_ID, cp);
            return map(AdRequestOptionConstant.KEY_CP, cp);
        }

        public Builder imgLoad(int imageload) {
            return map(AdRequestOptionConstant.KEY_IMG_LOAD, imageload);
        }

        /**
         * Stored as the int 1 or 0, not as a boolean.
         */
        public Builder isNew(boolean isNew) {
            map(AdRequestOptionConstant.KEY_IS_NEW, isNew ? 1 : 0);
            return this;
        }

        public Builder isPreLoad(boolean isPreLoad) {
            return map(AdRequestOptionConstant.KEY_IS_PRELOAD, isPreLoad);
        }

        public Builder keyMode(String keyMode) {
            mOption.put(AdRequestOptionConstant.OPTION_FLASH_KEY_MODE, keyMode);
            return map(AdRequestOptionConstant.KEY_MODE, keyMode);
        }

        public Builder keyword(String keyword) {
            mOption.put(AdRequestOptionConstant.OPTION_KEYWORD, keyword);
            return map(AdRequestOptionConstant.KEY_KEYWORD, keyword);

        }

        /**
         * The typed option gets the text form, e.g. 1.5 becomes "1.5". The map keeps the Double
         * and mirrors "1.5" into the same option again.
         */
        public Builder latitude(double latitude) {
            mOption.put(AdRequestOptionConstant.OPTION_LATITUDE, latitude + "");
            return map(AdRequestOptionConstant.KEY_LATITUDE, latitude);
        }

        public Builder longititude(double longitude) {
            mOption.put(AdRequestOptionConstant.OPTION_LONGITUDE, longitude + "");
            return map(AdRequestOptionConstant.KEY_LONGITUDE, longitude);
        }

        /**
         * Rejects an empty key or a null value with IllegalArgumentException. Otherwise the value
         * is stored as given, and if the key is in TYPED_KEYS its String.valueOf form is also
         * stored under the paired option. Example: map(KEY_PAGENO, 2) stores Integer 2 in the map
         * and "2" under OPTION_PAGENO.
         */
        public Builder map(String key, Object value) {
            if (TextUtils.isEmpty(key) || value == null) {
                throw new IllegalArgumentException("key/value should not empty!");
            }
            mOption.<ConcurrentHashMap<String, Object>>get(AdRequestOptionConstant.OPTION_ALL_KEY_VALUE_MAP).put(key, value);
            // the plugin reads these under their typed options, as the typed setters put them
            for (int i = 0; i < TYPED_KEYS.length; i++) {
                if (TYPED_KEYS[i].equals(key)) {
                    mOption.put(TYPED_OPTIONS[i], String.valueOf(value));
                }
            }
            return this;
        }

        public Builder pageNo(String pageno) {
            mOption.put(AdRequestOptionConstant.OPTION_PAGENO, pageno);
            return map(AdRequestOptionConstant.KEY_PAGENO, pageno);
        }

        public Builder pic(Boolean pic) {
            return map(AdRequestOptionConstant.KEY_PIC, pic);
        }

        public Builder province(String province) {
            mOption.put(AdRequestOptionConstant.OPTION_PROVINCE, province);
            return map(AdRequestOptionConstant.KEY_PROVINCE, province);
        }

        public Builder pub(String pub) {
            if (TextUtils.isEmpty(pub)) {
                throw new IllegalArgumentException("id should not be empty!");
            }
            // Trimmed, so " id " and "id" give the same placement. An id of only spaces passes the
            // empty check and is stored as "", which still makes build choose mode "10".
            mOption.put(AdRequestOptionConstant.OPTION_PLACEMENT_ID, pub.trim());
            mOption.put(AdRequestOptionConstant.OPTION_MANUAL_SET_PLACEMENT_ID, true);
            map("101", pub.trim());
            map("104", true);
            return this;

        }


        public Builder refreshNum(int refreshNum) {
           return map(AdRequestOptionConstant.KEY_REFRESH_NUM, refreshNum);
        }

        /**
         * Both key and value must be non-empty. The pair goes into a plain HashMap, which build
         * turns into the key/value string, and also through map(), so typed keys are mirrored.
         */
        public Builder set(String k, String v) {
            if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
                throw new IllegalArgumentException("key/value should not be empty!");
            }

            // Created on the first set call only; build checks for its absence.
            if (!mOption.containsKey(AdRequestOptionConstant.OPTION_KEY_VALUE_MAP)) {
                mOption.put(AdRequestOptionConstant.OPTION_KEY_VALUE_MAP, new HashMap<String, String>());
            }

            mOption.<HashMap<String, String>>get(AdRequestOptionConstant.OPTION_KEY_VALUE_MAP).put(k, v);
            return map(k, v);
        }

        /**
         * 原生图片加载器
         */
        public Builder setNativeAdImageLoader(IImgLoaderAdapter imgLoader) {
            // Kept only as a typed option; no string-keyed entry is written for it.
            mOption.put(AdRequestOptionConstant.OPTION_IMAGELOADER, imgLoader);
            return this;
        }

        public Builder startCount(String startCount) {
            mOption.put(AdRequestOptionConstant.OPTION_KEY_STARTCOUNT, startCount);
            return map(AdRequestOptionConstant.KEY_START_COUNT, startCount);
        }

        public Builder sver(String sver) {
            mOption.put(AdRequestOptionConstant.OPTION_SVER, sver);
            return map(AdRequestOptionConstant.KEY_SVER, sver);
        }

        public Builder testDeviceId(String testDeviceId) {
            mOption.put(AdRequestOptionConstant.OPTION_TEST_DEVICE_ID, testDeviceId);
            // Like pub, this uses a literal string key instead of a named constant.
            return map("102", testDeviceId);
        }

        public Builder url(String url) {
            mOption.put(AdRequestOptionConstant.OPTION_URL_ID, url);
            return map(AdRequestOptionConstant.KEY_URL, url);
        }
    }
}
