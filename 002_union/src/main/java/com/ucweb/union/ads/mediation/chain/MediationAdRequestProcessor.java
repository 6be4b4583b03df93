/*
 * Sequential processor that first tries to promote a cached ad for the current config and returns
 * it with code 0. If it cannot, it requests that config through the sequential loader, and loaded
 * adapters are put into the shared AdCacheManager.
 */
package com.ucweb.union.ads.mediation.chain;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;

public final class MediationAdRequestProcessor extends SequentialAdLoader {

    private AdCacheManager adCache;

    public MediationAdRequestProcessor(AdRequestListener listener, AdRequestSource source) {
        super(listener, source);
        adCache = AdCacheManager.getInstance();
    }

    @Override
    public final void process() {

        boolean shouldLoad = true;
        AdConfig config = source.getCurrentAd();

        // The cache is consulted only when the loader allows this config. A true result from
        // moveToMainCache means an ad now sits under this placement, so it is peeked and returned
        // instead of loading.
        if (adLoader.canLoad(config)) {
            if (adCache.moveToMainCache(config.getString("slotId"), config.getString("placement_id"))) {
                notifyResult(0, adCache.peekAdapter(placementId));
                shouldLoad = false;
            }
        }

        if (shouldLoad) {
            requestAd(config);
        }
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    protected final void cacheAdapter(AdAdapter adapter) {
        // Adapters loaded here go into the shared cache, where later process calls can promote
        // them.
        adCache.putAdapter(adapter, true);
    }

}
