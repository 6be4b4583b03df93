package com.ucweb.union.ads.mediation.chain;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.CacheConfigStore;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.data.SharedPrefsHelper;

public class FlashAdRequestProcessor extends SequentialAdLoader {

    private CacheConfigStore flashCache;

    static {
        FlashAdRequestProcessor.class.getSimpleName();
    }

    public FlashAdRequestProcessor(AdRequestListener listener, AdRequestSource source) {
        super(listener, source);
        flashCache = new CacheConfigStore();
    }

    @Override
    protected final void handleLoadResult(AdResult result) {
        // Error 1001 drops the stored flash data for this placement so a stale record is not
        // served again.
        if (result.error != null && result.error.getErrorCode() == 1001) {
            SharedPrefsHelper.apply(CacheConfigStore.createStore("FlashAdData").getPreferences().edit().remove(placementId));
        }
        super.handleLoadResult(result);
    }

    @Override
    protected final void cacheAdapter(AdAdapter adapter) {
        // Flash ads are kept as the tracker bundle's "2" string under this placement rather than
        // as live adapter objects.
        String json = adapter.getTracker().extras.getString("2");
        flashCache.putString(json, placementId, "FlashAdData");
    }

}
