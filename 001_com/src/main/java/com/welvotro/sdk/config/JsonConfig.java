/*
 * Base for typed readers over a JSONObject: subclasses call the protected getters, and each getter
 * looks up a key, or returns a fallback value when no object was given.
 */
package com.welvotro.sdk.config;

import org.json.JSONObject;

public abstract class JsonConfig {
    /**
     * May be null; every getter checks for null before reading.
     */
    private final JSONObject json;

    public JsonConfig(JSONObject configJson) {
        this.json = configJson;
    }

    protected final int getInt(String name, int defaultVal) {
        // optInt also gives defaultVal when the key is missing or not numeric, so getInt("vc", 0)
        // on {} yields 0.
        return this.json != null ? this.json.optInt(name, defaultVal) : defaultVal;
    }

    protected final long getLong(String name, long defaultVal) {
        return this.json != null ? this.json.optLong(name, 0) : 0L;
    }

    protected final String getString(String name, String defaultVal) {
        return this.json != null ? this.json.optString(name, defaultVal) : defaultVal;
    }
}
