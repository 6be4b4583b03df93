/*
 * Keeps one image download in flight per URL for native ad covers, so adapters that share a cover
 * URL wait on a single load. loadImages picks which covers of a native adapter to fetch and passes
 * each to cacheImage, which creates or joins a CacheEntry in the shared URL-keyed map. The
 * loader's callback is re-posted to the work thread. There a success sets the entry's images to
 * loadState 1. A first failure sets them to 3 and retries once, and a second failure hands every
 * waiting adapter to onRemove. checkImageState and hasRepeatImage later read those loadState
 * values.
 */
package com.ucweb.union.ads.mediation.chain;

import android.os.SystemClock;
import android.text.TextUtils;

import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ImageListener;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.statistic.StatHelper;
import com.ucweb.union.base.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdImageCache {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully built object.
     */
    private static volatile AdImageCache instance;

    /**
     * Shared loader, used only when the adapter's payload is not itself an IImgLoaderAdapter; if
     * both are missing, no load is started.
     */
    public IImgLoaderAdapter imageLoader;
    /**
     * Keyed by image URL. An entry lives from the first cacheImage call for a URL until its load
     * succeeds or fails twice. If no loader is found or the URL is empty, the entry is put but no
     * load starts, so later calls for that URL only append to it.
     */
    Map<String, CacheEntry> cacheMap = new ConcurrentHashMap<>();

    private AdImageCache() {
    }

    public static AdImageCache getInstance() {
        if (instance == null) {
            synchronized (AdImageCache.class) {
                if (instance == null) {
                    instance = new AdImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * A null image or adapter is reported as an error and nothing is cached. The callback captured
     * here is the one the created entry will use; later callers that join the entry do not get
     * their callback used.
     */
    private void cacheImage(final NativeAdAssets.Image image, final AdAdapter adapter, final ImageCacheCallback adImageCallback) {
        if (image == null || adapter == null) {
            AdUtils.pegAdError("1100001", "loadImage image == null", null, null);
            return;
        }
        String imageUrl = image.getUrl();
        // Only the first caller for a URL creates the entry and starts the load; a later caller
        // takes the else branch and appends, so one result updates every waiting image.
        CacheEntry entry = cacheMap.get(imageUrl);
        if (entry == null) {
            entry = new CacheEntry();
            // The start time lets the result handler report how long the load took.
            entry.startTime = SystemClock.uptimeMillis();
            AdUtils.log("AdCacheImageController", " image loader startloader, slotid: " );
            cacheMap.put(imageUrl, entry);
            entry.images.add(image);
            entry.adapters.add(adapter);

            

            Object payload = adapter.payload;
            AdUtils.log("AdCacheImageController", " image loader startloader, mImageLoaderAdapter: " + imageLoader + " nativeImageLoader:" + payload);

            IImgLoaderAdapter finalImageLoaderAdapter = null;
            // An adapter can carry its own loader in its payload, which takes precedence over the
            // shared imageLoader.
            if (payload != null && payload instanceof IImgLoaderAdapter) {
                finalImageLoaderAdapter = (IImgLoaderAdapter) payload;
            } else {
                finalImageLoaderAdapter = imageLoader;
            }

            if (finalImageLoaderAdapter != null) {
                final IImgLoaderAdapter imgLoaderAdapter = finalImageLoaderAdapter;
                if (!TextUtils.isEmpty(imageUrl)) {
                    imgLoaderAdapter.lodImage(imageUrl, new ImageListener() {
                        @Override
                        public final void onImageFinish(final String url, final boolean result) {
                            // Kept so the retry after a first failure reuses this same listener,
                            // and the second result runs through the same handling.
                            final ImageListener self = this;
                            // The result is handled on the work thread, so reads and writes of the
                            // entry happen there and not on the loader's callback thread.
                            ThreadManager.post(ThreadManager.WORK, new Runnable() {
                                @Override
                                public final void run() {
                                    AdUtils.log("AdCacheImageController", " onImageFinish, url: " + url + " state: " + result);

                                    // The entry is looked up again by URL rather than taken from
                                    // the captured variable, so a removed entry yields null and
                                    // only the final removal runs.
                                    final CacheEntry entry = cacheMap.get(url);
                                    String statusCode = StatHelper.IMAGE_LOAD_SUCCESS;

                                    if (!result) {
                                        statusCode = StatHelper.IMAGE_LOAD_FAIL;
                                    }
                                    if (entry != null) {
                                        Long uptimeMills = SystemClock.uptimeMillis() - entry.startTime;
                                        List<AdAdapter> adapterList = entry.adapters;

                                        
                                        // Without adapters there is no advertiser name for the
                                        // stat, so the handler returns and leaves the entry in the
                                        // map.
                                        if (adapterList == null || adapterList.isEmpty()) {
                                            return;
                                        }

                                        

                                        // Elapsed time is sent as a string, e.g. a start of 1000
                                        // and a finish of 1450 gives "450". The advertiser name
                                        // comes from the first adapter only.
                                        StatHelper.statImageLoad(statusCode, Long.toString(uptimeMills), url, adapterList.get(0).adnEntry.getAdvertiserName());

                                        if (!result) {
                                            // failCount 0 marks the first failure. Images are set
                                            // to 3, which hasRepeatImage reports, and the same URL
                                            // is loaded again. Returning here skips the removal so
                                            // the retry's callback still finds the entry.
                                            if (entry.failCount == 0) {
                                                if (imgLoaderAdapter != null) {
                                                    for (final NativeAdAssets.Image image : entry.images) {
                                                        image.loadState = 3;
                                                    }
                                                    entry.failCount ++;
                                                    imgLoaderAdapter.lodImage(url, self);
                                                    AdUtils.log("AdCacheImageController", " image loader fail repit ");
                                                }
                                                // keep the entry so the retry can find it
                                                return;
                                            } else {
                                                // Second failure: each waiting adapter goes to
                                                // onRemove. The slot id reported is that of the last
                                                // adapter in the list, and size counts them, e.g.
                                                // three joined adapters give 3.
                                                int size = 0;
                                                String slotid = null;
                                                for (AdAdapter waitingAdapter : adapterList) {
                                                    slotid = waitingAdapter.adnEntry.getString("slotId");

                                                    if (adImageCallback != null) {
                                                        adImageCallback.onRemove(waitingAdapter);
                                                    }
                                                    size++;
                                                    AdUtils.log("AdCacheImageController", " image loader fail remove cache slotid: " + slotid);
                                                }

                                                if (!TextUtils.isEmpty(slotid) && size > 0) {
                                                    AdUtils.pegCacheClear(slotid, "2", size);
                                                }
                                            }
                                        } else {
                                            AdUtils.log("AdCacheImageController", " image loader sucess");
                                            // State 1 is what checkImageState requires before it
                                            // reports an ad ready.
                                            for (final NativeAdAssets.Image image : entry.images) {
                                                image.loadState = 1;
                                            }
                                        }
                                    }
                                    // Removing the entry lets the next cacheImage call for this
                                    // URL start a fresh load with a new failCount.
                                    cacheMap.remove(url);
                                }
                            });
                        }
                    });
                }
            }
        } else {
            // Joining an existing entry keeps images and adapters appended in step, one of each
            // per call.
            entry.images.add(image);
            entry.adapters.add(adapter);
        }
    }

    

    /**
     * Returns whether the adapter's covers have finished loading. Certain loader version codes
     * bypass the check and return true. A null adapter, null assets or no covers also count as
     * ready. For "union" every cover must be in state 1, so states [1, 3] give false; other
     * advertisers check only the first cover, matching what loadImages fetched.
     */
    public static boolean checkImageState(AdAdapter adapter) {
        if (ISBuildConfig.LOADER_VERSION_CODE < 0x00000080 || ISBuildConfig.LOADER_VERSION_CODE == 0x000000DC) {
            AdUtils.log("AdCacheImageController", "------downgrade !!!!");
            return true;
        }
        boolean ret = true;
        if (adapter != null) {
            NativeAdAssets assets = ((NativeAdapter) adapter).getAssets();

            if (assets == null) {
                AdUtils.pegAdError("1100001", "checkImaeState assets == null", null, null);
                return ret;
            }
            List<NativeAdAssets.Image> images = assets.getCovers();
            if (images == null || images.isEmpty()) {
                AdUtils.pegAdError("1100001", "checkImaeState images==null", null, null);
                return ret;
            }
            if (adapter.adnEntry.getAdvertiserName().toLowerCase().equals("union")) {
                for (final NativeAdAssets.Image image : images) {
                    if (image.loadState != 1) {
                        return false;
                    }
                }
                return true;
            }
            ret = images.get(0).loadState == 1;
            return ret;
        }
        return ret;
    }

    /**
     * True when the first-failure retry has marked covers with state 3. A null adapter, missing
     * assets or no covers give false. For "union" any cover in state 3 counts, so [1, 3] gives
     * true; otherwise only the first cover is checked.
     */
    public static boolean hasRepeatImage(AdAdapter adapter) {
        boolean ret = true;
        NativeAdapter nativeAdapter = (NativeAdapter) adapter;

        if (nativeAdapter == null || nativeAdapter.getAssets() == null) {
            AdUtils.pegAdError("1100001", "hasRepitImage", null, null);
            ret = false;
            return ret;
        }

        List<NativeAdAssets.Image> covers = nativeAdapter.getAssets().getCovers();
        if (covers == null || covers.isEmpty()) {
            ret = false;
            return ret;
        }

        if (adapter.adnEntry.getAdvertiserName().toLowerCase().equals("union")) {
                for (final NativeAdAssets.Image image : covers) {
                    if (image.loadState == 3) {
                        return true;
                    }
                }
                return false;
        }

        NativeAdAssets.Image cover = covers.get(0);
        if (cover == null) {
            AdUtils.pegAdError("1100001", "hasRepitImage image == mull", null, null);
            ret = false;
        } else {
            ret = cover.loadState == 3;
        }

        return ret;
    }

    /**
     * Only NativeAdapter instances load images. The "pic" extra may be a Boolean or a String; when
     * absent or of another type it counts as true. A String goes through Boolean.valueOf, so
     * "TRUE" enables loading and "yes" disables it. Custom-layout ads are skipped.
     */
    public final void loadImages(final AdAdapter adapter, ImageCacheCallback callback) {
        if (adapter instanceof NativeAdapter) {
            Object o = adapter.adnEntry.extras.get("pic");

            boolean isPic = true;
            if (o instanceof Boolean) {
                isPic = (Boolean) o;
            } else if (o instanceof String) {
                isPic = Boolean.valueOf((String) o);
            }

            if (isPic && !((NativeAdapter) adapter).isCustomLayout()) {
                NativeAdAssets assets = ((NativeAdapter) adapter).getAssets();

                if (assets != null) {
                    List<NativeAdAssets.Image> images = assets.getCovers();

                    if (images != null && !images.isEmpty()) {
                        
                        // "union" ads fetch every cover and other advertisers only the first, the
                        // same split the two check methods use.
                        if (adapter.adnEntry.getAdvertiserName().toLowerCase().equals("union")) {
                            for (int i = 0; i < images.size(); i++)
                                cacheImage(images.get(i), adapter, callback);
                        } else {
                            cacheImage(images.get(0), adapter, callback);
                        }

                    } else {
                        AdUtils.pegAdError("1100001", "images.isEmpty()", null, null);
                    }
                } else {
                    AdUtils.pegAdError("1100001", "put assets!=null", null, null);
                }
            }
        }
    }

    /**
     * Shared state for one URL's load. failCount is 0 until the first failure and 1 during the
     * retry; startTime is uptime millis at creation.
     */
    public static final class CacheEntry {
        public int failCount;
        public List<AdAdapter> adapters = new ArrayList<>();
        public List<NativeAdAssets.Image> images = new ArrayList<>();
        public long startTime;
    }

    /**
     * Called once per waiting adapter after an image fails to load twice.
     */
    public interface ImageCacheCallback {
        void onRemove(AdAdapter adapter);
    }
}
