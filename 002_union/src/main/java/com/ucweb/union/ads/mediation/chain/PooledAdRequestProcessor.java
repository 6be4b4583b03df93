/*
 * Parallel loader that prefers cached ads. process returns a CPT adapter at once if present.
 * Otherwise it compares the cached candidate's priority with the next queued config, and either
 * returns the cached ad or starts a parallel request with a timeout fallback to the cache.
 * adReturned is the shared flag that keeps the cache from answering after a result was already
 * sent.
 */
package com.ucweb.union.ads.mediation.chain;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.thread.ThreadManager;

/**
 * @desc: 并行加载广告, 缓存中有可用广告时优先从缓存返回
 */
public final class PooledAdRequestProcessor extends ParallelAdLoader {

    /**
     * Set when an adapter or the final failure is reported; while it is false, a cached adapter is
     * returned in place of a new one.
     */
    private boolean adReturned;

    /**
     * Fallback after the source timeout: if nothing has been returned and the cache still holds
     * adapters, the candidate is flagged as requesting and the cache answers.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapterCache.hasCachedAdapters(placementId) && !adReturned) {
                AdAdapter candidate = adapterCache.peekAdapter(placementId);
                candidate.requesting = true;
                loadFromCache();
            }
        }
    };

    public PooledAdRequestProcessor(AdRequestListener listener, AdRequestSource source) {
        super(listener, source);
    }

    /**
     * While nothing has been returned and the cache has adapters, the cached one is sent instead
     * of the freshly loaded adapter; otherwise the loaded adapter is reported with code 0.
     */
    private void onAdReady(AdAdapter adapter) {
        if (adapterCache.hasCachedAdapters(placementId) && !adReturned) {
            loadFromCache();
        } else {
            adReturned = true;
            notifyResult(0, adapter);
        }
    }

    @Override
    protected final void loadFirstAdapter() {
        // Only the first parallel result is used; clearing the pending and adapter lists
        // afterwards keeps later results from being reused.
        AdAdapter adapter = adapters.get(0);

        onAdReady(adapter);

        pendingAds.clear();
        adapters.clear();
    }

    private void loadFromCache() {

        // A null adapter is reported with code 1 and leaves adReturned false, so the timeout
        // fallback can still try the cache.
        final AdAdapter adapter = adapterCache.getAdapterWithCheck(placementId, source.getParams(), false);
        
        if (adapter != null) {
            adReturned = true;
            notifyResult(0, adapter);
        } else {
            notifyResult(1, adapter);
        }
    }

    @Override
    public final void process() {
        // A CPT adapter ends processing immediately without touching the queue.
        AdAdapter cpt = adapterCache.getCptAdapter(placementId, source.getParams());
        if (cpt != null) {
            adReturned = true;
            notifyResult(0, cpt);
            return;
        }
        // A cache miss is pegged with a different reason code depending on whether the slot was
        // already empty or was emptied by clearSlot.
        if (adapterCache.hasCache(placementId)) {
            adapterCache.clearSlot(placementId);
            if (!adapterCache.hasCache(placementId)) {
                AdUtils.pegGetCacheFailed(placementId, 2);
            }
        } else {
            AdUtils.pegGetCacheFailed(placementId, 1);
        }

        boolean shouldLoad = true;
        AdAdapter candidate = adapterCache.peekAdapter(placementId);
        if (candidate != null) {
            // poll removes the head config even when the cached candidate wins.
            AdConfig waiter = source.getQueue().poll();
            AdConfig candidateConfig = candidate.adnEntry;

            if (candidateConfig != null && waiter != null) {
                long timeout = source.getTimeout();
                long candidatePriority = candidateConfig.getInt("priority");
                long waiterPriority = waiter.getInt("priority");

                // 如果缓存的广告优先级要比queue的优先级高，或者超时时间设置为0，那么就不请求新的广告直接返回，否则发起请求
                if (candidatePriority >= waiterPriority || timeout == 0) {
                    shouldLoad = false;
                    candidate.requesting = true;
                    loadFromCache();
                } else {
                    // 有高优先级Adapter，等待超时
                    ThreadManager.cancel(timeoutRunnable);
                    ThreadManager.postWorkDelayed(timeoutRunnable, timeout);
                }
            }
        }

        if (shouldLoad) {
            startRequest();
        }
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    protected final void cacheAdapter(AdAdapter adapter) {
        adapterCache.putAdapter(adapter, true);
    }

    @Override
    protected final void onParallelResult(boolean success, AdAdapter adapter) {
        if (success) {
            onAdReady(adapter);
        } else {
            if (source.isWaterfall()) {
                processRetry();
            } else {
                if (adapterCache.hasCachedAdapters(placementId) && !adReturned) {
                    loadFromCache();
                } else {
                    adReturned = true;
                    notifyResult(2, null);
                }
            }
        }
    }

}
