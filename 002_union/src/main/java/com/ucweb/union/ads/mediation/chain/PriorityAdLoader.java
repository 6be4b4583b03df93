/*
 * Sequential loading with an ad cache in front of it. process serves a full main cache for the
 * placement and records a cache hit, otherwise it requests the source's current ad; requestAd can
 * also serve by moving a cached ad into the main cache when setting 126 is 1. Loaded adapters are
 * put into the cache. A load, a failure outside waterfall mode and a failover all report a cached
 * adapter for the placement when one exists, in place of the adapter just tried.
 */
package com.ucweb.union.ads.mediation.chain;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.statistic.CacheHitStatistic;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.service.ServiceLocator;

import java.util.Map;

public class PriorityAdLoader extends SequentialAdLoader {
    private AdCacheManager adapterCache;

    public PriorityAdLoader(AdRequestProcessor.AdRequestListener adRequestListener, AdRequestProcessor.AdRequestSource adRequestSource) {
        super(adRequestListener, adRequestSource);
        this.adapterCache = AdCacheManager.getInstance();
        AdDatabase database = ServiceLocator.get(AdDatabase.class);
        database.addPlacement(this.placementId);
        database.removePlacement(this.placementId);
    }

    @Override
    public final void process() {
        this.adapterCache.clearSlot(this.placementId);
        if (this.adapterCache.isMainFull(this.placementId)) {
            String placementId = this.placementId;
            String flowId = this.sourceTag;
            Map<String, Object> params = this.extras;
            // The cache-hit statistic is queued on the fallback executor before the cached adapter
            // is reported with status 0.
            SerialExecutor.fallbackExecutor.execute(new CacheHitStatistic(placementId, params, flowId));
            this.notifyResult(0, this.adapterCache.peekAdapter(this.placementId));
        } else {
            this.requestAd(this.source.getCurrentAd());
        }

    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    protected final void handleLoadResult(AdResult ar) {
        AdError adError = ar.error;
        // Unlike the parent, the status message and the 400001 error are recorded even without an
        // AdError, using code 1001 and "No fill".
        String errorMessage = "No fill";
        String message;
        int code = 1001;
        AdConfig ac = ar.config;
        if (adError != null) {
            code = adError.getErrorCode();
            errorMessage = adError.getErrorMessage();
            this.logRequestError("Ad[%s][%s] load [%s](%s/%s) error, error msg[%d][%s]", ac, adError);
        }

        this.statusMessage = this.statusMessage + "[" + ac.getAdvertiserName() + "/" + code + ":" + errorMessage + "]";
        message = "F/" + code + errorMessage;
        AdUtils.pegAdError("400001", message, null, null);
        if (this.source.isWaterfall()) {
            this.processRetry();
        } else {
            // Code 1001, including the no-error case, reports status 2; any other error code
            // reports 1.
            int status = code == 1001 ? 2 : 1;
            if (this.adapterCache.hasCachedAdapters(this.placementId)) {
                this.notifyResult(status, this.adapterCache.peekAdapter(this.placementId));
            } else {
                this.notifyResult(status, ar.adapter);
            }
        }

    }

    @Override
    protected final void cacheAdapter(AdAdapter adapter) {
        // onLoadResult calls this before onAdapterLoaded, so the loaded adapter is already in the
        // cache when that method peeks it.
        this.adapterCache.putAdapter(adapter, true);
    }

    @Override
    public final void requestAd(AdConfig config) {
        boolean requestAd = true;
        // setting 126 allows serving an already cached ad instead of a new request
        if (this.adLoader.canLoad(config)) {
            int mode = ((Integer)this.source.getParams().get(126, Integer.valueOf(0))).intValue();
            boolean serveFromCache = mode == 1;
            // Serving from cache happens only if canLoad succeeded, the setting is 1 and
            // moveToMainCache returns true; otherwise a normal request goes through super, which
            // also fires onRequestStart.
            if (serveFromCache && this.adapterCache.moveToMainCache(config.getString("slotId"), config.getString("placement_id"))) {
                requestAd = false;
                this.notifyResult(0, this.adapterCache.peekAdapter(this.placementId));
            }
        }

        if (requestAd) {
            super.requestAd(config);
        }

    }

    @Override
    protected final void onAdapterLoaded(AdAdapter adapter) {
        AdAdapter current = adapter;
        // A cached adapter, possibly this one since cacheAdapter has just stored it, is reported
        // in place of the adapter passed in.
        if (this.adapterCache.hasCachedAdapters(this.placementId)) {
            current = this.adapterCache.peekAdapter(this.placementId);
        }

        this.currentAdapter = current;
        this.notifyResult(0, current);
    }

    @Override
    public final void processRetry() {
        this.requestAd(this.source.getCurrentAd());
    }

    @Override
    protected final void failover() {
        // Waterfall mode asks the source's current ad again; otherwise status 2 goes out with a
        // cached adapter if any, else currentAdapter, which onTimeout, onDisabled and
        // onMissingAdapter set to null before calling here.
        if (this.source.isWaterfall()) {
            this.processRetry();
        } else if (this.adapterCache.hasCachedAdapters(this.placementId)) {
            this.notifyResult(2, this.adapterCache.peekAdapter(this.placementId));
        } else {
            this.notifyResult(2, this.currentAdapter);
        }

    }
}
