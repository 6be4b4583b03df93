/*
 * Maps slot ids to CacheList of ad adapters in a ConcurrentHashMap, and AdCacheManager keeps one
 * instance per pool. getAdapters returns the stored list itself, so callers that add or remove
 * through it change the cache directly.
 */
package com.ucweb.union.ads.mediation.cache;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.collection.CacheList;
import com.ucweb.union.ads.mediation.controller.AdManager;
import com.ucweb.union.base.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MainAdCache extends BaseCache {
    Map<String, CacheList<AdAdapter>> slotAdapters;

    public MainAdCache() {
        slotAdapters = new ConcurrentHashMap<String, CacheList<AdAdapter>>();
    }


    public final List<AdAdapter> getAdapters(String slotId) {
        return slotAdapters.get(slotId);
    }

    /**
     * Only CacheList values are stored; any other object is ignored without notice.
     */
    public final void putAdapters(Object data, String slotId) {
        if (data instanceof CacheList) {
            slotAdapters.put(slotId, (CacheList<AdAdapter>) data);
        }
    }

    public final void removeAdapter(String slotId, Object item) {
        List<AdAdapter> adapterList = getAdapters(slotId);
        if (adapterList != null && adapterList.size() > 0) {
            adapterList.remove(item);
        }
    }

    public final boolean hasAdapters(String slotId) {
        CacheList<AdAdapter> list = slotAdapters.get(slotId);
        return list != null && !list.isEmpty();
    }

    public final void removeExpired(String slotId) {
        CacheList<AdAdapter> list = slotAdapters.get(slotId);
        List<AdAdapter> newCache = new ArrayList<AdAdapter>();
        if (list != null && !list.isEmpty()) {
            // Walks backwards so that removing at index i leaves the unvisited lower indices in
            // place.
            for (int i = list.size() - 1; i >= 0; i--) {
                AdAdapter adapter = list.get(i);
                if (adapter.isExpired()) {
                    list.remove(i);
                    newCache.add(adapter);
                    // With local_cache on, each removed ad is also deleted from the database.
                    if (ServiceLocator.get(GlobalConfig.class).getBoolean("local_cache", false)) {
                        //从数据库移除广告数据
                        AdManager.SingletonHolder.getInstance().removeAdFromDatabase(adapter);
                    }
                }
            }
        }
        // Called on every prune, with an empty list when nothing expired.
        AdUtils.uploadCacheList(newCache);
    }
}
