/*
 * Writes string settings into a per-slot PreferenceStore: createStore builds a new CacheConfigData
 * for the slot on every call, and putString stores a value under the key only when data is a
 * String.
 */
package com.ucweb.union.ads.mediation.cache;

import com.ucweb.union.data.PreferenceStore;

/**
 * 缓存配置类
 */
public final class CacheConfigStore extends BaseCache {
    public static PreferenceStore createStore(String slotId) {
        return new CacheConfigData(slotId);
    }

    public static final class CacheConfigData extends PreferenceStore {
        protected CacheConfigData(String slotId) {
            super(slotId);
        }
    }

    public final synchronized void putString(Object data, String key, String slotId) {
        if (data instanceof String) {
            createStore(slotId).putString(key, (String) data);
        }
    }
}
