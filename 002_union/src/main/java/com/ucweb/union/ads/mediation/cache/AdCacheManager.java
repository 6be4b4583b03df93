/*
 * Holds cached ad adapters per slot in three MainAdCache pools and hands them out to callers.
 * putAdapter fills the main pool up to the slot's configured maximum and sends the rest, and any
 * ad put with addToDB false, to the sub pool. It then starts image loading, whose removal callback
 * drops the ad from both pools. getAdapterWithCheck takes an ad from main, falling back to sub,
 * choosing by image readiness and priority, and removes it; getAdapter applies the same choice to
 * the CPT pool without removing anything.
 */
package com.ucweb.union.ads.mediation.cache;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.chain.AdImageCache;
import com.ucweb.union.ads.mediation.collection.CacheList;
import com.ucweb.union.ads.mediation.controller.AdManager;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.statistic.MoveCacheTask;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.service.ServiceLocator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存管理类
 *
 * 按 slotId 存储缓存广告
 */
public class AdCacheManager {
    /**
     * mainCache serves ads first, subCache takes overflow and ads put with addToDB false, and
     * cptCache is read by getAdapter without removal.
     */
    public MainAdCache mainCache = new MainAdCache();
    private MainAdCache subCache = new MainAdCache();
    public MainAdCache cptCache = new MainAdCache();
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile AdCacheManager instance = null;

    private AdCacheManager() {

    }

    /**
     * Checks instance once without locking for the common case, then again inside the class lock
     * so two racing first callers create only one manager.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /*
     * 从主缓存或辅缓存取出广告，取出后从缓存中移除
     */
    public final AdAdapter getAdapterWithCheck(String slotId, Params params, boolean alwaysRemove) {
        AdUtils.log("AdRequestCacheLevel", "getAdDataWithCheck slotId:" + slotId);
        List<AdAdapter> adapters = null;
        AdAdapter adapter = null;
        // Set to 1 only when the chosen ad has all its images loaded, and passed to pegCacheGet.
        String imagesReady = "0";
        do {
            // Main wins whenever it holds any ad, so sub ads are reached only once main is empty
            // for the slot; the chosen list is kept in adapters so the ad can be removed from that
            // same list at the end.
            List<AdAdapter> mainList = mainCache.getAdapters(slotId);
            if (mainList != null && !mainList.isEmpty()) {
                adapters = mainList;
            } else {
                List<AdAdapter> subList = subCache.getAdapters(slotId);
                if (subList != null && !subList.isEmpty()) {
                    adapters = subList;
                } else {
                    // Both pools are empty for this slot, so the failure is reported with code 2
                    // and null is returned before any image check.
                    AdUtils.pegGetCacheFailed(slotId, 2);
                    return null;
                }
            }
            if (adapters != null && !adapters.isEmpty()) {
                // 检查有没有需要的图片
                Map<String, Object> extras = (Map<String, Object>) params.get(1);
                // A missing pic extra counts as needing pictures; params.get(1) must be a map, and
                // pic must be a Boolean when present.
                boolean isNeedPic = extras.get("pic") == null ? true : (boolean) extras.get("pic");
                if (isNeedPic) {
                    // img_load defaults to 0, which takes the first ad whose images are all ready;
                    // any other value uses the priority scan below.
                    int imgLoad = extras.get("img_load") == null ? 0 : (int) extras.get("img_load");
                    AdUtils.log("AdRequestCacheLevel", "isNeedPic imageLoad:" + imgLoad);
                    // If no ad in the list has all images ready, adapter stays null and the call
                    // ends as a failure with code 3, leaving the cache unchanged.
                    if (imgLoad == 0) {
                        for (AdAdapter ad : adapters) {
                            if (AdImageCache.getInstance().checkImageState(ad)) {
                                adapter = ad;
                                imagesReady = "1";
                                AdUtils.log("AdRequestCacheLevel", "find  imgAllLoad");
                                break;
                            }
                        }
                    } else {
                        // Ads with a repeated image are skipped, the first remaining ad fixes the
                        // priority and is the fallback, and the scan stops at the first ad of
                        // another priority. Example: priorities 5 (repeat), 5, 5 (ready), 3 pick
                        // the third ad with imagesReady 1; priorities 5 (not ready), 3 (ready)
                        // stop at the 3 and return the first ad with imagesReady 0.
                        AdAdapter firstAdapter = null;
                        // -100 marks that no non-repeating ad has been seen yet.
                        int firstAdpriority = -100;
                        for (int i = 0; i < adapters.size(); i++) {
                            AdAdapter ad = adapters.get(i);
                            if (AdImageCache.getInstance().hasRepeatImage(ad)) {
                                AdUtils.log("AdRequestCacheLevel", "find  hasRepitImage: i " + i);
                                continue;
                            }
                            if (firstAdpriority == -100) {
                                firstAdpriority = ad.adnEntry.getInt("priority");
                                firstAdapter = ad;
                                AdUtils.log("AdRequestCacheLevel", "find  first adadapter: " + " " + ad.adnEntry.getAdvertiserName() + " " + ad.getName());
                            } else {
                                int priority = ad.adnEntry.getInt("priority");
                                if (priority != firstAdpriority) {
                                    break;
                                }
                            }
                            // Also reached for the first non-repeating ad, so a leading ad that is
                            // ready wins immediately.
                            if (AdImageCache.getInstance().checkImageState(ad)) {
                                AdUtils.log("AdRequestCacheLevel", "find  all image ready adadapter: " + " " + ad.adnEntry.getAdvertiserName() + " " + ad.getName());
                                adapter = ad;
                                imagesReady = "1";
                                break;
                            }
                        }
                        // 没有图片全部就绪的广告时，取同优先级的第一个
                        if (adapter == null) {
                            // Still null when every ad repeats an image, which ends as failure
                            // code 3.
                            adapter = firstAdapter;
                        }
                    }
                } else {
                    // Without the picture requirement, the head of main, or of sub when main is
                    // empty, is taken; this is an element of the same list held in adapters.
                    adapter = peekAdapter(slotId);
                }
            }
        } while (false);
        if (adapter != null) {
            // The ad is removed below either way; alwaysRemove only decides, together with
            // requesting, whether the get is reported and the entry is initialised from params.
            if (adapter.requesting || alwaysRemove) {
                AdUtils.pegCacheGet(adapter, imagesReady);
                AdUtils.initEntry(adapter.adnEntry, params);
            }
            // getAdapters returns the list stored in the pool, so removing from it takes the ad
            // out of the cache.
            adapters.remove(adapter);
            // With local_cache on, the ad's database copy is also deleted through AdManager.
            if (ServiceLocator.get(GlobalConfig.class).getBoolean("local_cache", false)) {
                AdManager.SingletonHolder.getInstance().removeAdFromDatabase(adapter);
            }
            AdUtils.log("AdRequestCacheLevel", "get --- 返回的广告 :" + adapter.adnEntry.getAdvertiserName() + " " + adapter.getName() + adapter.toString());
        } else {
            AdUtils.pegGetCacheFailed(slotId, 3);
            AdUtils.log("AdRequestCacheLevel", "get --- 返回的广告 is null ");
        }
        return adapter;
    }

    /**
     * A get's ad for a CPT placement (CPT mode set): its preloaded ad from the CPT cache, left there for the next
     * get; null for any other placement.
     */
    public final AdAdapter getCptAdapter(String slotId, Params params) {
        return ServiceLocator.get(AdDatabase.class).getCptMode(slotId) == 0 ? null : getAdapter(slotId, params);
    }

    /*
     * 从 Cpt 缓存取广告，不移除
     */
    public final AdAdapter getAdapter(String slotId, Params params) {
        AdUtils.log("AdRequestCacheLevel", "getAdapter slotId:" + slotId);
        List<AdAdapter> adapters = null;
        AdAdapter adapter = null;
        String imagesReady = "0";
        do {
            // Only the CPT pool is consulted here; main and sub are never read or changed.
            List<AdAdapter> cptList = cptCache.getAdapters(slotId);
            if (cptList != null && !cptList.isEmpty()) {
                adapters = cptList;
            } else {
                AdUtils.pegGetCacheFailed(slotId, 2);
                return null;
            }
            if (adapters != null && !adapters.isEmpty()) {
                // 检查有没有需要的图片
                Map<String, Object> extras = (Map<String, Object>) params.get(1);
                boolean isNeedPic = extras.get("pic") == null ? true : (boolean) extras.get("pic");
                // Same selection rules as getAdapterWithCheck, applied to the CPT list.
                if (isNeedPic) {
                    int imgLoad = extras.get("img_load") == null ? 0 : (int) extras.get("img_load");
                    AdUtils.log("AdRequestCacheLevel", "isNeedPic imageLoad:" + imgLoad);
                    if (imgLoad == 0) {
                        for (AdAdapter ad : adapters) {
                            if (AdImageCache.getInstance().checkImageState(ad)) {
                                adapter = ad;
                                imagesReady = "1";
                                AdUtils.log("AdRequestCacheLevel", "find  imgAllLoad");
                                break;
                            }
                        }
                    } else {
                        AdAdapter firstAdapter = null;
                        int firstAdpriority = -100;
                        for (int i = 0; i < adapters.size(); i++) {
                            AdAdapter ad = adapters.get(i);
                            if (AdImageCache.getInstance().hasRepeatImage(ad)) {
                                AdUtils.log("AdRequestCacheLevel", "find  hasRepitImage: i " + i);
                                continue;
                            }
                            if (firstAdpriority == -100) {
                                firstAdpriority = ad.adnEntry.getInt("priority");
                                firstAdapter = ad;
                                AdUtils.log("AdRequestCacheLevel", "find  first adadapter: " + " " + ad.adnEntry.getAdvertiserName() + " " + ad.getName());
                            } else {
                                int priority = ad.adnEntry.getInt("priority");
                                if (priority != firstAdpriority) {
                                    break;
                                }
                            }
                            if (AdImageCache.getInstance().checkImageState(ad)) {
                                adapter = ad;
                                imagesReady = "1";
                                AdUtils.log("AdRequestCacheLevel", "find  all image ready adadapter: " + " " + ad.adnEntry.getAdvertiserName() + " " + ad.getName());
                                break;
                            }
                        }
                        // 没有图片全部就绪的广告时，取同优先级的第一个
                        if (adapter == null) {
                            adapter = firstAdapter;
                        }
                    }
                } else {
                    // Without the picture requirement, the head of the CPT list is returned.
                    adapter = adapters.get(0);
                }
            }
        } while (false);
        // No removal follows, so repeated calls can return the same ad; stats and entry
        // initialisation happen only while requesting is set.
        if (adapter != null) {
            if (adapter.requesting) {
                AdUtils.pegCacheGet(adapter, imagesReady);
                AdUtils.initEntry(adapter.adnEntry, params);
            }
            AdUtils.log("AdRequestCacheLevel", "get Cpt --- 返回的广告 :" + adapter.adnEntry.getAdvertiserName() + " " + adapter.getName() + adapter.toString());
        } else {
            AdUtils.pegGetCacheFailed(slotId, 3);
            AdUtils.log("AdRequestCacheLevel", "get Cpt --- 返回的广告 is null ");
        }
        return adapter;
    }

    /**
     * 只要有一个广告 就返回true
     * @param slotId
     * @return if list is empty , return false
     */
    public final boolean hasCache(String slotId) {
        // Ignores the CPT pool, so a slot holding only CPT ads reports no cache.
        return mainCache.hasAdapters(slotId) || subCache.hasAdapters(slotId);
    }

    /**
     * 将辅缓存中指定 placementId 的广告移回主缓存
     * @param slotId
     * @param placementId
     * @return
     */
    public final boolean moveToMainCache(String slotId, String placementId) {
        boolean isUserful = false;
        // Only the first sub ad whose placement_id matches is moved, and the method returns true
        // right after it.
        if (subCache.hasAdapters(slotId)) {
            List<AdAdapter> adapters = subCache.getAdapters(slotId);
            AdUtils.log("AdRequestCacheLevel", "soltId: [%s] + 当前辅缓存个数[%s], 需要补充的slotId[%s], placementId[%s]",
                    slotId, adapters.size(), slotId, placementId);
            for (int i = 0; i < adapters.size(); i++) {
                AdAdapter adapter = adapters.get(i);
                // The loop returns right after the removal, so the shifted indices are never read.
                if (adapter != null && adapter.adnEntry.getString("placement_id").equals(placementId)) {
                    adapters.remove(adapter);
                    AdUtils.log("AdRequestCacheLevel", "move cache adapter to main, adapter" + adapter.toString());
                    // A MoveCacheTask for the slot is queued on the fallback executor before the
                    // ad is re-inserted.
                    SerialExecutor.fallbackExecutor.execute(new MoveCacheTask(slotId));
                    // putAdapter with addToDB true rechecks the main limit, so when main is still
                    // full the ad goes back to sub with a fresh loadTime and the expired flag set.
                    putAdapter(adapter, true);
                    isUserful = true;
                    return isUserful;
                }
            }
        }
        return isUserful;
    }

    /**
     * 主缓存中 union 广告的 dsp_id 和 ad_id 列表
     * @return
     */
    public final JSONArray getCacheList() {
        JSONArray adList = new JSONArray();
        try {
            // Only the main pool is listed; sub and CPT ads are left out.
            Iterator iterator = mainCache.slotAdapters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                CacheList<AdAdapter> list = (CacheList<AdAdapter>) entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    AdAdapter adapter = list.get(i);
                    // Only native ads whose advertiser name is union are included.
                    if (adapter instanceof NativeAdapter && "union".equals(adapter.adnEntry.getAdvertiserName())) {
                        JSONObject dspJson = new JSONObject();
                        NativeAdapter nativeAdapter = (NativeAdapter) adapter;
                        // Without assets an empty JSON object is still appended, so the array
                        // length equals the number of matching ads.
                        if (nativeAdapter.getAssets() != null) {
                            String dspId = nativeAdapter.getAssets().getDspId();
                            AdUtils.log("AdRequestCacheLevel", "dsp_id: " + dspId);
                            dspJson.put("dsp_id", dspId);
                            dspJson.put("ad_id", nativeAdapter.getAssets().getAssetId());

                        }
                        adList.put(dspJson);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the walk, and the entries gathered so far are returned.
            e.printStackTrace();
        }
        AdUtils.log("AdRequestCacheLevel", "cachelist: " + adList.toString());
        return adList;
    }

    public final boolean hasCachedAdapters(String slotId) {
        // Same test as hasCache: true when main or sub holds at least one ad for the slot.
        return mainCache.hasAdapters(slotId) || subCache.hasAdapters(slotId);
    }

    public final void clearSlot(String slotId) {
        // Expired ads are pruned from main and sub but not from the CPT pool, and each prune also
        // uploads the ads it removed.
        mainCache.removeExpired(slotId);
        subCache.removeExpired(slotId);
    }


    /**
     * 插入缓存
     * @param data 此data为AdAdapter类型
     */
    public final void putAdapter(Object data, boolean addToDB) {
        // Anything that is not an AdAdapter is ignored.
        if (data instanceof AdAdapter) {
            final AdAdapter adapter = (AdAdapter) data;
            // The slot comes from the ad's own entry, so the ad must carry a slotId.
            final String slotId = adapter.adnEntry.getString("slotId");
            List<AdAdapter> list = mainCache.getAdapters(slotId);
            // The main list may not exist yet; a new one is created here and stored by putAdapters
            // below.
            if (list == null) {
                list = new CacheList<AdAdapter>();
            }
            if (ServiceLocator.get(GlobalConfig.class).getBoolean("local_cache", false)) {
                // 启用持久化缓存
                if (addToDB) {
                    // onRelease is called only when both local_cache and addToDB are set.
                    adapter.onRelease();
                }
            }
            if (addToDB) {
                int cacheMaxNum = ServiceLocator.get(AdDatabase.class).getCacheMaxNum(slotId);
                // Example: with a maximum of 3 and three ads already in main, a fourth goes to
                // sub; with a maximum of 0, every ad goes to sub.
                if (list.size() >= cacheMaxNum) {
                    AdUtils.log("AdRequestCacheLevel", "主缓存池满了，放进辅缓存池:" + adapter.toString());
                    putToSubCache(slotId, adapter);
                    AdUtils.pegGetCachePut(slotId, 0);
                } else {
                    adapter.loadTime = System.currentTimeMillis();
                    list.add(adapter);
                    // Needed when the list was just created; for an existing list it stores the
                    // same object again.
                    mainCache.putAdapters(list, slotId);
                    AdUtils.pegGetCachePut(slotId, 1);
                }
            } else {
                AdUtils.log("AdRequestCacheLevel", "直接存辅缓存池:" + adapter.toString());
                putToSubCache(slotId, adapter);
                AdUtils.pegGetCachePut(slotId, 0);
            }
            // Image loading starts for every cached ad in either pool; when the image cache calls
            // onRemove, the ad is taken out of both main and sub and its entry state is set to 2.
            AdImageCache.getInstance().loadImages(adapter, new AdImageCache.ImageCacheCallback() {
                @Override
                public final void onRemove(AdAdapter adapter) {
                    mainCache.removeAdapter(slotId, adapter);
                    subCache.removeAdapter(slotId, adapter);
                    adapter.adnEntry.setState(2);
                }
            });
        }
    }

    /**
     * 检查主缓存是否已满
     *
     * @param slotId
     */
    public final boolean isMainFull(String slotId) {
        //主缓存大小
        int curCount = 0;
        // Uses the same limit as putAdapter, so a slot whose maximum is 0 is always full.
        int cacheMaxNum = ServiceLocator.get(AdDatabase.class).getCacheMaxNum(slotId);
        // A slot without a list counts as holding 0 ads.
        List adapters = mainCache.slotAdapters.get(slotId);
        if (adapters != null) {
            curCount = adapters.size();
        }
        return curCount >= cacheMaxNum;
    }

    /**
     * 窥伺广告对象，不从缓存中移除
     * @param slotId
     * @return
     */
    public final AdAdapter peekAdapter(String slotId) {
        // Returns null when both lists are empty; the CPT pool is not consulted.
        AdAdapter adapter = null;
        List<AdAdapter> mainList = mainCache.getAdapters(slotId);
        if (mainList != null && !mainList.isEmpty()) {
            adapter = mainList.get(0);
        } else {
            List<AdAdapter> subList = subCache.getAdapters(slotId);
            if (subList != null && !subList.isEmpty()) {
                adapter = subList.get(0);
            }
        }
        return adapter;
    }


    /*
     * 插入到辅缓存
     */
    private void putToSubCache(String slotId, AdAdapter adapter) {
        AdUtils.log("AdRequestCacheLevel", "put cache adapter to sub . slotId:[%s], adapter[%s]", slotId, adapter);
        List<AdAdapter> list = subCache.getAdapters(slotId);
        if (list == null) {
            list = new CacheList<>();
        }
        // Every ad entering sub, whether main was full or addToDB was false, gets a fresh loadTime
        // and the expired flag.
        adapter.loadTime = System.currentTimeMillis();
        adapter.expired = true;//设置过期标志
        list.add(adapter);
        subCache.putAdapters(list, slotId);
    }
}
