package com.ucweb.union.data.entity;

import org.json.JSONObject;

/**
 * An entity read from a JSON object, field by name.
 */
public class JsonEntity {
    protected final JSONObject json;

    public JsonEntity(String json) {
        this(parse(json));
    }

    public JsonEntity(JSONObject json) {
        // A null object becomes an empty one, so the getters never meet a null json.
        this.json = json != null ? json : new JSONObject();
    }

    private static JSONObject parse(String json) {
        try {
            // Text that does not parse as an object gives an empty object.
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public final Object get(String key) {
        return json.opt(key);
    }

    public final String getString(String key) {
        // A missing key reads as "" here and as 0 in getInt, the same as a stored "" or 0.
        return json.optString(key, "");
    }

    public final int getInt(String key) {
        return json.optInt(key, 0);
    }
}
