/*
 * Sequential loader for flash ads. It saves the winning ad's JSON array under the placement id in
 * the "FlashAdData" store and fetches each cover into a "flash" folder in internal storage. A load
 * error with code 1001 removes the stored entry before normal handling. Each image callback marks
 * its ad with img_s and rewrites the stored array, so the store fills in as downloads finish.
 */
package com.ucweb.union.ads.mediation.chain;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.CacheConfigStore;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.data.SharedPrefsHelper;
import com.welvotro.sdk.IImgLoaderStorageAdapter;
import com.welvotro.sdk.ImageStorageListener;
import com.welvotro.sdk.SdkApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class FlashAdRequestProcessor extends SequentialAdLoader {

    private CacheConfigStore flashCache;

    public FlashAdRequestProcessor(AdRequestListener listener, AdRequestSource source) {
        super(listener, source);
        flashCache = new CacheConfigStore();
    }

    @Override
    protected final void handleLoadResult(AdResult result) {
        if (result.error != null && result.error.getErrorCode() == 1001) {
            // The stale entry is removed before the base class handles the result, so later reads
            // of the store no longer find it.
            SharedPrefsHelper.apply(CacheConfigStore.createStore("FlashAdData").getPreferences().edit().remove(placementId));
        }
        super.handleLoadResult(result);
    }

    @Override
    protected final void cacheAdapter(AdAdapter adapter) {
        // Tracker extra "2" holds the ads as a JSON array string; it is stored as is and then
        // parsed again for image fetching.
        String json = adapter.getTracker().extras.getString("2");
        flashCache.putString(json, placementId, "FlashAdData");
        storeImages(json);
    }

    /**
     * The cover of each native (not JS tag) flash ad is stored through the host's storage adapter;
     * img_s turns true, and the ads are kept again, once it reports the image stored.
     */
    private void storeImages(String json) {
        IImgLoaderStorageAdapter storage = SdkApplication.getInitParam().getImgLoaderStorageAdapter();
        final JSONArray ads;
        try {
            // Unparseable JSON leaves the string stored but fetches no images.
            ads = new JSONArray(json);
        } catch (JSONException e) {
            return;
        }
        String dir = AdUtils.dirPath(AdUtils.getInternalPath(), "flash");
        AdUtils.ensureDir(dir);
        for (int i = 0; i < ads.length(); i++) {
            final JSONObject ad = ads.optJSONObject(i);
            String url = ad == null ? "" : ad.optString("cover_url");
            // The empty-URL test comes before ad.optString, so a null array element is skipped
            // without being dereferenced.
            if (storage == null || url.length() == 0 || "1".equals(ad.optString("is_jstag"))) {
                continue;
            }
            try {
                // The file name is the MD5 digest of the URL, so the same cover URL always maps to
                // the same file. It is added in memory only and persisted when a callback rewrites
                // the array.
                ad.put("img_name", AdUtils.digestMd5(url));
            } catch (JSONException ignored) {
            }
            storage.lodImage(false, url, dir + ad.optString("img_name"), new ImageStorageListener() {
                @Override
                public void onImageFinish(String url, boolean success, String path) {
                    // Callbacks may arrive on different threads; locking on the shared array keeps
                    // each put and the serialization that follows from interleaving.
                    synchronized (ads) {
                        try {
                            ad.put("img_s", success);
                        } catch (JSONException ignored) {
                        }
                        // The whole array is saved on each callback, so the last save includes
                        // every img_s value set up to that point.
                        flashCache.putString(ads.toString(), placementId, "FlashAdData");
                    }
                }
            });
        }
    }

}
