package com.welvotro.sdk.utils;

import android.text.TextUtils;

import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.IImgLoaderStorageAdapter;
import com.welvotro.sdk.base.Params;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 初始化SDK参数
 */
public class InitParam {

    /**
     * 初始化时候的，所有设置的最终集合
     */
    public static final int INIT_ALL_KEY_VALUE_MAP = 1;


    /**
     * 注册的应用 key
     */
    public static final int INIT_APP_KEY = 1000;

    /**
     * 客户端渠道Id
     */
    private static final int INIT_CHANNEL = 1019;
    /**
     * 调用SDK的 app 自带的 唯一Id，如utdid、用户的email之类的，由使用方传入
     */
    public static final int INIT_UTDID = 1001;
    /**
     * 应用包名
     */
    public static final int INIT_AID = 1003;
    /**
     * SDK版本
     */
    public static final int INIT_SVER = 1002;
    /**
     * 城市信息，例如 “广东/广州”
     */
    public static final int INIT_CITY = 1004;
    /**
     * 省份信息，或者RegionCode, 例如 “广东”
     */
    public static final int INIT_PROVINCE = 1005;
    /**
     * 国家信息  例如 “中国” 参数值为中文则请确保编码为utf8
     */
    public static final int INIT_COUNTRY = 1006;
    /**
     * 图片加载框架的适配对象，一般情况下无需设置。
     */
    public static final int INIT_IMG_LOADER = 1007;
    /**
     * 图片加载框架的存储对象，一般情况下无需设置。
     */
    public static final int INIT_IMG_LOADER_STORAGE = 1022;
    /**
     * 具体广告位具体参数见文档。
     */
    public static final int INIT_SLOT_ID = 1008;
    /**
     * 设置初始化对象的开发模式。
     */
    public static final int INIT_MODE = 1009;
    /**
     * 设置ISlot对象的开始计数，在使用hadChanged决定banner、channel广告是否刷新时有效。
     */
    public static final int INIT_START_COUNT = 1010;
    /**
     * 语言参数，可以控制下发的语言
     */
    public static final int INIT_LANG_APP = 1011;
    /**
     * 广告类型，目前支持插屏(接入方请无视其他类型)
     */
    public static final int INIT_EV_AC = 1012;

    /**
     * 媒体资源广告的唯一标识，可以为空。
     */
    public static final int INIT_BID = 1013;

    /**
     * 设置ISlot对象的计数，在使用hadChanged决定banner、channel广告是否刷新时有效。
     */
    public static final int INIT_COUNT = 1014;
    /**
     * 设置hadChanged为false时所返回的Ads中含有多少个NoAds广告对象。由于无广告会增加用户的认知混乱，建议不要使用。
     */
    public static final int INIT_EMPTY_COUNT = 1015;
    /**
     * 错误码
     */
    public static final int INIT_ERROR_CODE = 1016;
    /**
     * js上报的额外数据
     */
    public static final int INIT_JSTAG = 1017;
    /**
     * 广告版本
     */
    public static final int INIT_AD_STYLE = 1018;
    /**
     * 设置是否过滤图片
     */
    private static final int LOG_USEFUL_IMG = 1021;
    /**
     * 设置是否过滤广告展示匹配数
     */
    private static final int LOG_MATCH_TIME = 1020;
    /**
     * Options are keyed by the INIT_ constants. Key 1 holds a separate map of free-form pairs
     * written by Builder.set, and key 100 holds a random UUID stamped by build().
     */
    private final Params mOptions;

    /**
     * Shares the builder's Params object instead of copying it. Later changes through that same
     * builder reach this instance too.
     */
    private InitParam(Builder builder) {
        mOptions = builder.mOption;
    }

    /**
     * Create a new {@link Builder} object.
     *
     * @return A new {@link Builder} object.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The new builder starts with its own empty free-form map and then merges this object's
     * options. Building it stamps a fresh UUID under key 100.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    /**
     * Get option value of specified key.
     *
     * @param key Option key.
     * @return A {@link Object} object or {@code null} if the key is not set.
     */
    public Object get(int key) {
        // Pairs written by Builder.set sit in the map under INIT_ALL_KEY_VALUE_MAP, not under
        // their own key.
        return mOptions.get(key);
    }

    /**
     * Get all of key-value pair options.
     *
     * @return A KV map.
     */
    public ConcurrentHashMap<Integer, Object> get() {
        // The map every builder puts under key 1, returned unchecked.
        return mOptions.get(INIT_ALL_KEY_VALUE_MAP);
    }

    /**
     * 应用包名
     */
    public String getAid() {
        return mOptions.get(INIT_AID);
    }

    /**
     * 应用键值
     */
    public String getAppKey() {
        // Unlike the other getters, a missing or empty app key throws IllegalArgumentException
        // instead of returning null.
        String key = mOptions.get(INIT_APP_KEY);
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("AppKey should not be empty");
        }
        return key;
    }

    /**
     * 媒体位 Id
     */
    public String getBid() {
        return mOptions.get(INIT_BID);
    }

    /**
     * 获取客户端渠道
     */
    public String getChannel() {
        // INIT_CHANNEL is private, so typed access from outside goes through this getter and
        // setChannel.
        return mOptions.get(INIT_CHANNEL);
    }

    /**
     * 城市信息，例如 “广东/广州”
     */
    public String getCity() {
        return mOptions.get(INIT_CITY);
    }

    /**
     * 计数参数值
     */
    public String getCount() {
        return mOptions.get(INIT_COUNT);
    }

    /**
     * 国家信息  例如 “中国” 参数值为中文则请确保编码为utf8
     */
    public String getCountry() {
        return mOptions.get(INIT_COUNTRY);
    }

    /**
     * 广告类型
     */
    public String getEvAc() {
        return mOptions.get(INIT_EV_AC);
    }

    /**
     * 图片加载适配
     *
     * @return {@link IImgLoaderAdapter}
     */
    public IImgLoaderAdapter getImgLoaderAdapter() {
        return mOptions.get(INIT_IMG_LOADER);
    }

    /**
     * 图片加载 存储实现类适配
     * @return {@link IImgLoaderStorageAdapter}
     */
    public IImgLoaderStorageAdapter getImgLoaderStorageAdapter() {
        return mOptions.get(INIT_IMG_LOADER_STORAGE);
    }

    /**
     * 语言参数，可以控制下发的语言
     */
    public String getLang() {
        return mOptions.get(INIT_LANG_APP);
    }

    /**
     * @return Whether log match times
     */
    public Boolean getLogMatchTime() {
        // Null when never set, so unboxing the result into boolean would throw
        // NullPointerException.
        return mOptions.get(LOG_MATCH_TIME);
    }

    public Boolean getLogUseful() {
        return mOptions.get(LOG_USEFUL_IMG);
    }

    /**
     * 开发模式
     */
    public String getMode() {
        return mOptions.get(INIT_MODE);
    }

    /**
     * 获取内置的options
     */
    public Params getOption() {
        return mOptions;
    }

    /**
     * 省份信息，或者RegionCode, 例如 “广东”
     */
    public String getProvince() {
        return mOptions.get(INIT_PROVINCE);
    }

    /**
     * 广告位 Id
     */
    public String getSlotId() {
        return mOptions.get(INIT_SLOT_ID);
    }

    /**
     * 开始计数参数值
     */
    public String getStartCount() {
        return mOptions.get(INIT_START_COUNT);
    }

    /**
     * 版本号
     */
    public String getSver() {
        return mOptions.get(INIT_SVER);
    }

    /**
     * 调用SDK的 app 自带的 唯一Id，如utdid、用户的email之类的，由使用方传入
     */
    public String getUtdid() {
        return mOptions.get(INIT_UTDID);
    }

    /**
     * Set option value of specified key.
     *
     * @param key   Option key.
     * @param value Value
     */
    public void set(int key, String value) {
        // Unlike Builder.set, this writes into the typed options with no empty check and never
        // touches the free-form map.
        mOptions.put(key, value);
    }

    /**
     * Set log whether match times
     */
    public void setLogMatchTime(Boolean value) {
        // Null is rejected so that a stored value can always be unboxed.
        if (value == null) {
            throw new IllegalArgumentException("value should not be null!");
        }
        mOptions.put(LOG_MATCH_TIME, value);
    }

    /**
     * Same rule as setLogMatchTime: null is rejected before storing.
     */
    public void setLogUseful(Boolean value) {
        if (value == null) {
            throw new IllegalArgumentException("value should not be null!");
        }
        mOptions.put(LOG_USEFUL_IMG, value);
    }

    @Override
    public String toString() {
        return mOptions.toString();
    }

    public static class Builder {

        private final Params mOption = Params.create();

        /**
         * Every builder starts with an empty ConcurrentHashMap under key 1. get() casts it and
         * set(int, String) writes into it.
         */
        private Builder() {
            mOption.put(INIT_ALL_KEY_VALUE_MAP, new ConcurrentHashMap<Integer, Object>());
        }

        private Builder(InitParam param) {
            this();
            mOption.merge(param.mOptions);
        }

        /**
         * Build a {@link InitParam} object.
         *
         * @return A {@link InitParam} object.
         */
        public InitParam build() {
            // Each call stamps a new random UUID under key 100, so two builds of the same options
            // get different ids.
            mOption.put(100, UUID.randomUUID().toString());
            return new InitParam(this);
        }

        /**
         * Set option value of specified key.
         *
         * @param key   Option key.
         * @param value Value
         * @return This builder object.
         */
        public Builder set(int key, String value) {
            // Key 0 and empty or null values are rejected. A null value would also be refused by
            // ConcurrentHashMap.
            if (key == 0 || TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("key/value should not be empty!");
            }
            ConcurrentHashMap<Integer, Object> map = mOption.get(INIT_ALL_KEY_VALUE_MAP);
            map.put(key, value);
            return this;
        }

        /**
         * 应用包名
         *
         * @return This builder object.
         */
        public Builder setAid(String value) {
            // Only setAid, setAppKey, setCount and setUtdid reject empty input. The other setters
            // pass null or empty through without a check.
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("value should not be empty!");
            }
            mOption.put(INIT_AID, value);
            return this;
        }

        /**
         * 应用键值
         *
         * @return This builder object.
         */
        public Builder setAppKey(String value) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("value should not be empty!");
            }
            mOption.put(INIT_APP_KEY, value);
            return this;
        }

        /**
         * 媒体资源广告的唯一标识，可以为空。
         *
         * @return This builder object.
         */
        public Builder setBid(String value) {
            mOption.put(INIT_BID, value);
            return this;
        }

        /**
         * 客户端渠道
         *
         * @return This builder object.
         */
        public Builder setChannel(String value) {
            mOption.put(INIT_CHANNEL, value);
            return this;
        }

        /**
         * 城市信息，例如 “广东/广州”
         *
         * @return This builder object.
         */
        public Builder setCity(String value) {
            mOption.put(INIT_CITY, value);
            return this;
        }

        /**
         * 计数参数值
         *
         * @return This builder object.
         */
        public Builder setCount(String value) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("value should not be empty!");
            }
            mOption.put(INIT_COUNT, value);
            return this;
        }

        /**
         * 国家信息  例如 “中国” 参数值为中文则请确保编码为utf8
         *
         * @return This builder object.
         */
        public Builder setCountry(String value) {
            mOption.put(INIT_COUNTRY, value);
            return this;
        }

        /**
         * 广告类型
         *
         * @return This builder object.
         */
        public Builder setEvAv(String value) {
            // Writes INIT_EV_AC, which getEvAc reads back.
            mOption.put(INIT_EV_AC, value);
            return this;
        }

        /**
         * 设置图片加载实现类 适配
         * @return This builder object.
         */
        public Builder setImageLoader(IImgLoaderAdapter loader) {
            mOption.put(INIT_IMG_LOADER, loader);
            return this;
        }

        /**
         * 图片加载 存储实现类适配
         * @return This builder object.
         */
        public Builder setImageLoaderStorage(IImgLoaderStorageAdapter loader) {
            mOption.put(INIT_IMG_LOADER_STORAGE, loader);
            return this;
        }

        /**
         * 语言参数，可以控制下发的语言
         *
         * @return This builder object.
         */
        public Builder setLang(String value) {
            mOption.put(INIT_LANG_APP, value);
            return this;
        }

        /**
         * 开发模式
         *
         * @return This builder object.
         */
        public Builder setMode(String value) {
            mOption.put(INIT_MODE, value);
            return this;
        }

        /**
         * 省份信息，或者RegionCode, 例如 “广东”
         *
         * @return This builder object.
         */
        public Builder setProvince(String value) {
            mOption.put(INIT_PROVINCE, value);
            return this;
        }

        /**
         * 广告位 Id
         *
         * @return This builder object.
         */
        public Builder setSlotId(String value) {
            mOption.put(INIT_SLOT_ID, value);
            return this;
        }

        /**
         * 开始计数参数值
         *
         * @return This builder object.
         */
        public Builder setStartCount(String value) {
            mOption.put(INIT_START_COUNT, value);
            return this;
        }

        /**
         * 版本号
         *
         * @return This builder object.
         */
        public Builder setSver(String value) {
            mOption.put(INIT_SVER, value);
            return this;
        }

        /**
         * 调用SDK的 app 自带的 唯一Id，如utdid、用户的email之类的，由使用方传入
         *
         * @return This builder object.
         */
        public Builder setUtdid(String value) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("value should not be empty!");
            }
            mOption.put(INIT_UTDID, value);
            return this;
        }
    }
}
