/*
 * Loads every ad config from the source at the same time and picks a winner for the round.
 * startRequest hands each config to the shared load controller; onStartLoad records each adapter
 * that began and marks its config mode 0, and onLoadResult moves a config to mode 1 when loaded or
 * 2 when failed. A round ends when the first-listed config loads, when no config is still loading,
 * when the controller's timeout fires, or at once if no adapter started; each path empties
 * pendingAds and adapters. onParallelResult reports a win, preferring a cached adapter for the
 * placement, or falls back to handleAdResult.
 */
package com.ucweb.union.ads.mediation.chain;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParallelAdLoader extends BasicAdRequestProcessor {
    private final String tag = getClass().getSimpleName();
    /**
     * Adapters that started in the current round, in start order; emptied whenever a round ends.
     */
    protected List<AdAdapter> adapters;
    /**
     * Configs of the current round in source order; index 0 is the one whose load ends the round
     * early.
     */
    protected List<AdConfig> pendingAds;
    protected AdCacheManager adapterCache;

    public ParallelAdLoader(AdRequestProcessor.AdRequestListener adRequestListener, AdRequestProcessor.AdRequestSource adRequestSource) {
        super(adRequestListener, adRequestSource);
        this.adapters = new ArrayList();
        this.pendingAds = new ArrayList();
        this.adapterCache = AdCacheManager.getInstance();
    }

    @Override
    public void process() {
        startRequest();
    }

    @Override
    public final void onTimeout(AdAdapter curAdapter) {
        boolean anyLoaded = false;
        Iterator<AdAdapter> iterator = this.adapters.iterator();

        AdAdapter adapter = null;
        // Stops at the first adapter whose config has mode 1; if none has, adapter is left as the
        // last one visited, or null when no adapter started. Configs still at mode 0 are tagged as
        // timed out, failed ones at mode 2 are skipped.
        while(true) {
            if (iterator.hasNext()) {
                adapter = iterator.next();
                AdConfig config = adapter.adnEntry;
                if (config.mode != 1) {
                    if (config.mode == 0) {
                        this.statusMessage = this.statusMessage + "[" + config.getAdvertiserName() + "/Timeout]";
                    }
                    continue;
                }

                // an adapter has already loaded, use it
                anyLoaded = true;
            }

            // With no winner, each config of the round is recorded as a 300004 error.
            if (!anyLoaded) {
                Iterator<AdConfig> i = this.pendingAds.iterator();
                while(i.hasNext()) {
                    AdConfig config = i.next();
                    String msg = "F/" + config.getAdvertiserName() + config.getString("slotId");
                    AdUtils.pegAdError("300004", msg, null, null);
                }
            }

            // Once both lists are emptied, later results from this round no longer pass the
            // contains check in onLoadResult.
            this.pendingAds.clear();
            this.adapters.clear();
            this.onParallelResult(anyLoaded, adapter);
            return;
        }
    }

    @Override
    public final void onLoadResult(AdResult ar) {
        boolean firstLoaded = false;
        AdAdapter curAdapter = ar.adapter;
        switch(ar.code) {
            case 1000:
                // Code 1000 is a failure: the config moves to mode 2 and the error goes into the
                // status message, the log and a 400001 error.
                AdConfig failedConfig = ar.config;
                AdError adError = ar.error;
                failedConfig.mode = 2;
                this.statusMessage = this.statusMessage + "[" + failedConfig.getAdvertiserName() + "/" + adError.getErrorCode() + ":" + adError.getErrorMessage() + "]";
                this.logRequestError("onParallelRequestLoaded Ad[%s][%s] load [%s](%s/%s) error, error msg[%d][%s]", failedConfig, adError);
                AdUtils.pegAdError("400001", "F/" + adError.getErrorCode() + adError.getErrorMessage(), null, null);
                break;
            case 1001:
                // This class leaves cacheAdapter empty, so only a subclass stores anything here.
                this.cacheAdapter(curAdapter);
                AdConfig loadedConfig = ar.config;
                loadedConfig.mode = 1;
                this.logRequest("onParallelRequestLoaded Ad[%s][%s] load [%s](%s/%s) loaded", loadedConfig);
                // the highest-priority ad has loaded, no need to wait for the others
                if (!this.pendingAds.isEmpty() && this.pendingAds.get(0).mode == 1) {
                    ThreadManager.cancel(this.adLoader.timeoutTask);
                    firstLoaded = true;
                }
                break;
        }

        // Results from adapters outside the current round only update the config mode and the
        // logs.
        if (this.adapters.contains(curAdapter)) {
            if (firstLoaded) {
                this.loadFirstAdapter();
            } else {
                // finish early once no request is still pending
                boolean allSettled = true;
                Iterator<AdConfig> iterator = this.pendingAds.iterator();

                while(iterator.hasNext()) {
                    AdConfig config = iterator.next();
                    if (config.mode == 0) {
                        allSettled = false;
                        break;
                    }
                }

                // onTimeout(null) does the summing up: with modes [2, 1, 2] the first config did
                // not load and none is still 0, so onTimeout finds the mode-1 adapter and reports
                // it as a win.
                if (allSettled) {
                    ThreadManager.cancel(this.adLoader.timeoutTask);
                    this.onTimeout(null);
                }
            }
        }

    }

    @Override
    public final void onStartLoad(AdConfig entry, AdAdapter adapter) {
        // Mode 0 marks the config as still loading, which keeps the round open and gets it tagged
        // on timeout.
        entry.mode = 0;
        adapter.payload = this.requestParam;
        this.adapters.add(adapter);
    }

    protected void onParallelResult(boolean preemption, AdAdapter adapter) {
        // A win reports status 0, but a cached adapter for the placement is reported in place of
        // the round's winner.
        if (preemption) {
            if (this.adapterCache.hasCachedAdapters(this.placementId)) {
                AdAdapter cached = this.adapterCache.peekAdapter(this.placementId);
                AdUtils.log(this.tag, "handleLoadAdTimeoutParallel 获取缓存Adapter: " + cached.adnEntry.toString());
                this.notifyResult(0, cached);
            } else {
                this.notifyResult(0, adapter);
            }
        } else {
            // Without a win, the base handling gets the last adapter visited by onTimeout, or
            // null.
            this.handleAdResult(adapter);
        }

    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void cacheAdapter(AdAdapter adapter) {
    }

    @Override
    public final long getTimeout() {
        return this.source.getParallelTimeout();
    }

    @Override
    public final void processRetry() {
        this.startRequest();
    }

    protected void loadFirstAdapter() {
        // The first adapter started in the round is reported; onLoadResult calls this only when
        // the first pending config has mode 1.
        AdAdapter adapter = this.adapters.get(0);
        this.notifyResult(0, adapter);
        this.pendingAds.clear();
        this.adapters.clear();
    }

    /**
     * The listener's onRequestStart is called before every round, retries included.
     */
    protected final void startRequest() {
        if (this.listener != null) {
            this.listener.onRequestStart();
        }

        // Each round replaces pendingAds with a fresh list from the source; adapters is not reset
        // here, since the end of each round empties it.
        this.pendingAds = this.source.getAdList();
        Iterator<AdConfig> iterator = this.pendingAds.iterator();

        while(iterator.hasNext()) {
            AdConfig entry = iterator.next();
            this.adLoader.loadAdapter(entry);
        }

        // No config reached onStartLoad, so the round fails at once with a null adapter instead of
        // waiting for a timeout.
        if (this.adapters.isEmpty()) {
            this.statusMessage = this.statusMessage + "[request adn queue invalid]";
            Iterator<AdConfig> slotIterator = this.pendingAds.iterator();

            while(slotIterator.hasNext()) {
                AdConfig config = slotIterator.next();
                String msg = "F/" + config.getAdvertiserName() + config.getString("slotId");
                AdUtils.pegAdError("300004", msg, null, null);
            }

            this.pendingAds.clear();
            this.adapters.clear();
            this.onParallelResult(false, null);
        }

    }
}
