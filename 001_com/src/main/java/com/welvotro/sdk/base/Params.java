package com.welvotro.sdk.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Option bag keyed by int, shared by the host and the plugin. Backed by a ConcurrentHashMap, so it
 * may be used from PluginExecutor threads and the main thread; putting null removes the key.
 */
public class Params {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why put removes the key on null.
     */
    private final ConcurrentHashMap<Integer, Object> mValues = new ConcurrentHashMap<>();

    private Params() {
    }

    public static Params create() {
        return new Params();
    }

    public static <T> T get(Params params, int key, T def) {
        return params == null ? def : params.get(key, def);
    }

    public static boolean contains(Params params, int key) {
        return params != null && params.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) mValues.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int key, T def) {
        Object value = mValues.get(key);
        // def stands in only for an absent key; a stored value is always returned as it is.
        return value == null ? def : (T) value;
    }

    public void put(int key, Object value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    public void merge(Params other) {
        if (other != null) {
            // On a shared key, the value from other wins. The copy is not atomic against
            // concurrent writes to other.
            mValues.putAll(other.mValues);
        }
    }

    public boolean containsKey(int key) {
        return mValues.containsKey(key);
    }

    public void remove(int key) {
        mValues.remove(key);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
