/*
 * Concrete loader that turns one request context into a mediation run. The constructor and
 * dispatch both resolve placementId, sessionId and slotId from the request params. dispatch then
 * picks a single request processor, passing this loader as both its source and its listener, and
 * starts it. The overridden source methods hand queued entries, adapters built per entry, and
 * timeouts from the settings services to that processor, and onResult forwards the outcome to the
 * AdLoaderCallback. loadAd instead wraps the loader in a request object for the
 * MediationDispatcher, and onRequestStart queues a statistics task that uses the start time stored
 * by recordStart.
 */
package com.ucweb.union.ads.mediation.request;

import android.content.Context;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.ads.mediation.settings.KvSlotSettings;
import com.ucweb.union.ads.mediation.dispatch.BaseMediationRequest;
import com.ucweb.union.ads.mediation.dispatch.DefaultMediationRequest;
import com.ucweb.union.ads.mediation.dispatch.MapMediationRequest;
import com.ucweb.union.ads.mediation.dispatch.MediationDispatcher;
import com.ucweb.union.ads.mediation.factory.AdFactory;
import com.ucweb.union.ads.mediation.chain.AdRequestProcessor;
import com.ucweb.union.ads.mediation.chain.BasicAdRequestProcessor;
import com.ucweb.union.ads.mediation.chain.DirectAdRequestProcessor;
import com.ucweb.union.ads.mediation.chain.FlashAdRequestProcessor;
import com.ucweb.union.ads.mediation.chain.MediationAdRequestProcessor;
import com.ucweb.union.ads.mediation.chain.ParallelAdLoader;
import com.ucweb.union.ads.mediation.chain.PooledAdRequestProcessor;
import com.ucweb.union.ads.mediation.chain.PriorityAdLoader;
import com.ucweb.union.ads.mediation.chain.SequentialAdLoader;
import com.ucweb.union.ads.mediation.statistic.AdRequestStatTask;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.SdkAvailability;
import com.ucweb.union.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;

public final class MediationAdLoader extends AdLoader
    implements AdRequestProcessor.AdRequestSource,
               AdRequestProcessor.AdRequestListener
{
    private final String tag = getClass().getSimpleName();

    /**
     * Never reset, so a second dispatch on the same loader does not report statistics again.
     */
    private boolean requested;

    public MediationAdLoader(
        Context context,
        AdRequestContext request,
        AdFactory adapterFactory
    ) {
        super(context, request, adapterFactory);
        // Runs at construction so that slotId and request.placementId are set before any getter or
        // dispatch reads them.
        parseParams();
    }

    /**
     * Fills placementId and sessionId on the shared request. An ad type of 11 means a map
     * request: the slot id is resolved from the id map under key 103. Any other value reads both
     * fields from key 101.
     */
    private void parseParams() {
        AdRequestContext request = this.request;

        boolean isMapRequest = false;
        if (AdUtils.resolveAdType(request.params) == 11) {
            isMapRequest = true;
        }
        if (isMapRequest) {
            // A missing key 103 gives a null map, which is passed straight to getSlotId.
            Map ids = (Map)
                request.params.get(103, null);
            request.placementId = ServiceLocator
                .get(KvSlotSettings.class)
                .getSlotId(ids);
            request.sessionId = (String)
                request.params.get(115);
        } else {
            request.placementId = (String)
                request.params.get(101);
            request.sessionId = (String)
                request.params.get(101);
        }

        // slotId mirrors the resolved request.placementId. An empty value makes dispatch report an
        // invalid placement instead of processing.
        this.slotId = this.request.placementId;
    }

    @Override
    public final void recordStart() {
        // Key 129 holds the start time that onRequestStart later reads back. recordStart must run
        // before onRequestStart, or the unboxing there fails.
        request.put(105, request.advertisingId);
        request.put(129, Long.valueOf(System.currentTimeMillis()));
    }

    @Override
    public final void dispatch() {
        // Resolves the ids again, so param changes made after construction decide the strategy and
        // the slot check.
        parseParams();

        // Request flags are checked in a fixed order: splash, preload, get, then flag
        // 126. The first one that matches chooses the strategy.
        BasicAdRequestProcessor processor;
        if (getRequest().isSplash()) {
            processor = new FlashAdRequestProcessor(this, this);
        } else if (getRequest().isPreload()) {
            processor = new PriorityAdLoader(this, this);
        } else if (getRequest().isGetAd()) {
            processor = new PooledAdRequestProcessor(this, this);
        } else if (((Integer) getRequest().params.get(126, Integer.valueOf(0))).intValue() == 1) {
            processor = new MediationAdRequestProcessor(this, this);
        } else {
            // Captured before the overrides below; the switch tests this value, not the flags that
            // changed loadType.
            boolean isLoadAd = getRequest().isLoadAd();
            AdRequestContext request = this.request;
            // Stored per placement: 1 selects ParallelAdLoader, 2 selects SequentialAdLoader, and
            // any other value selects DirectAdRequestProcessor. For example, load type 2 on a load
            // request gives SequentialAdLoader, and load type 5 gives DirectAdRequestProcessor
            // whatever the flags are.
            int loadType = ServiceLocator
                .get(AdDatabase.class)
                .getLoadType(request.placementId);
            AdUtils.log(tag, "Ad[%s] SlotId[%s] Mediation{%s}", placementId, slotId, this.request.getEntries().toString());
            // Outside a load, a preload or get flag overrides the stored load type. Those
            // same flags leave processor null below, so no strategy runs.
            if (!this.request.isLoadAd()) {
                if (this.request.isPreload()) {
                    loadType = 1;
                } else if (this.request.isGetAd()) {
                    loadType = 2;
                }
            }
            // Load types 1 and 2 are only available when the request is a load.
            switch (loadType) {
                case 1:
                    if (isLoadAd) {
                        processor = new ParallelAdLoader(this, this);
                        break;
                    }
                    processor = null;
                    break;
                case 2:
                    if (isLoadAd) {
                        processor = new SequentialAdLoader(this, this);
                        break;
                    }
                    processor = null;
                    break;
                default:
                    processor = new DirectAdRequestProcessor(this, this);
                    break;
            }
        }
        // Kept in the field because onResult and onRequestStart read its status message and type.
        // A null processor skips the start below, so no callback fires from this dispatch.
        this.strategy = processor;

        if (strategy != null) {
            // The checks run in order: an empty slot id wins over an empty entry queue, and
            // process only starts when at least one entry is queued.
            if (StringUtil.isEmpty(slotId)) {
                strategy.onInvalidPlacement();
            } else {
                Queue<AdConfig> entries = this.request.getEntries();
                if (entries != null && !entries.isEmpty()) {
                    strategy.process();
                } else {
                    strategy.onEmptyMediation();
                }
            }
        }
    }

    @Override
    public final void loadAd(BaseMediationRequest.RequestListener listener) {
        MediationDispatcher dispatcher = MediationDispatcher.getInstance();
        // Only ad types 11 (map) and 10 (default) are submitted. Any other value is reported
        // to the listener, if one is present, as invalid params.
        int adType = AdUtils.resolveAdType(request.params);
        // The ad type comes from the same params that parseParams reads, so type 11 here matches
        // the map branch there.
        if (adType == 11) {
            dispatcher.requestMediation(new MapMediationRequest(request, listener, this));
        } else if (adType == 10) {
            dispatcher.requestMediation(new DefaultMediationRequest(request, listener, this));
        } else if (listener != null) {
            listener.onFailed(this, "[invalid request params]");
        }
    }

    /**
     * Builds a load-only adapter. Only advertiser 1000 is handled and every other advertiser
     * returns null. The adapter gets no show listener and a null tracker, but it is wired to the
     * current adapter listener and the context.
     */
    @Override
    public final AdAdapter createAdapter(AdConfig entry) {
        AdAdapterProvider adapterHolder = this.adapterHolder;
        AdAdapter.LoadListener loadListener = adapterListener;
        AdFactory factory = adapterHolder.factory;
        int advertiser = entry.getInt("advertiser");
        String adId = adapterHolder.request.adId;
        Params params = adapterHolder.request.params;
        AdAdapter adapter;
        switch (advertiser) {
            case 1000: {
                // Only CPT modes 1 and 2 create an adapter without an event listener.
                int cptMode = ServiceLocator
                    .get(AdDatabase.class)
                    .getCptMode(adapterHolder.request.placementId);
                if (cptMode != 1 && cptMode != 2) {
                    adapter = null;
                    break;
                }
                adapter = (AdAdapter) factory.createCptAdapter(adId, entry, params);
                break;
            }
            default:
                adapter = null;
                break;
        }
        // The listener is read when this method is called, so a later setAdapterListener call does
        // not reach adapters that were already built.
        if (adapter != null) {
            adapter.listener = null;
            adapter.eventListener = loadListener;
            adapter.context = adapterHolder.context;
            adapter.setTracker(null);
        }
        return adapter;
    }

    /**
     * Builds an adapter for a full request and routes on the entry's advertiser field. For
     * example, advertiser 3 returns null when the availability flag is off, advertiser 1500 falls
     * to the default branch and gets a newbee adapter, and advertiser 7 returns null.
     */
    @Override
    public final AdAdapter createAdapter(
        AdConfig entry,
        AdAdapter.ShowListener listener,
        BundleParams bundle
    ) {
        AdAdapterProvider adapterHolder = this.adapterHolder;
        AdAdapter.LoadListener loadListener = adapterListener;
        AdFactory factory = adapterHolder.factory;
        int advertiser = entry.getInt("advertiser");
        AdUtils.log(AdAdapterProvider.TAG, "advertiserId:" + advertiser);
        String adId = adapterHolder.request.adId;
        Params params = adapterHolder.request.params;
        AdAdapter adapter;
        switch (advertiser) {
            case 1: {
                AdRequestContext request = adapterHolder.request;
                // The stored setting "type" plus placementId picks the adapter, and a missing
                // setting counts as "union". For example, if placement p1 has any other stored
                // value, it gets a newbee adapter.
                if ("union"
                        .equals(ServiceLocator.get(IpProvider.class)
                        .getString("type" + request.placementId, "union"))) {
                    adapter = (AdAdapter) factory.createUnionAdapter(adId, entry, params);
                    break;
                }
                adapter = (AdAdapter) factory.createNewbeeAdapter(adId, entry, params);
                break;
            }
            case 2:
                // A null return is an expected outcome here when the availability flag is false.
                if (SdkAvailability.getInstance().facebookAvailable) {
                    adapter = (AdAdapter) factory.createFacebookAdapter(adId, entry, params);
                    break;
                }
                adapter = null;
                break;
            case 3:
                if (SdkAvailability.getInstance().adMobAvailable) {
                    adapter = (AdAdapter) factory.createGoogleAdapter(adId, entry, params);
                    break;
                }
                adapter = null;
                break;
            case 4:
                adapter = (AdAdapter) factory.createUnionAdapter(adId, entry, params);
                break;
            case 14:
                // Uses the two-argument factory call, so the request params are not passed on.
                adapter = (AdAdapter) factory.createTorrobexAdapter(adId, entry);
                break;
            case 1000: {
                int cptMode = ServiceLocator
                    .get(AdDatabase.class)
                    .getCptMode(adapterHolder.request.placementId);
                // CPT mode 1 marks the entry deferred and returns no adapter. Modes 0 and 2
                // build a newbee adapter, and any other mode returns null.
                if (cptMode == 1) {
                    // needsRefresh is set on the entry object itself, so anyone holding that
                    // AdConfig sees the change.
                    entry.needsRefresh = true;
                    adapter = null;
                    break;
                }
                if (cptMode == 0) {
                    adapter = (AdAdapter) factory.createNewbeeAdapter(adId, entry, params);
                    break;
                }
                if (cptMode == 2) {
                    adapter = (AdAdapter) factory.createNewbeeAdapter(adId, entry, params);
                    break;
                }
                adapter = null;
                break;
            }
            default:
                // Advertiser ids of 1000 and above that are not listed use the newbee adapter.
                // Smaller unknown ids return null.
                if (advertiser >= 1000) {
                    adapter = (AdAdapter) factory.createNewbeeAdapter(adId, entry, params);
                    break;
                }
                adapter = null;
                break;
        }
        // The bundle is passed to setTracker unchanged and may be null; a null adapter gets none
        // of this wiring.
        if (adapter != null) {
            adapter.listener = listener;
            adapter.eventListener = loadListener;
            adapter.context = adapterHolder.context;
            adapter.setTracker(bundle);
        }
        return adapter;
    }

    /**
     * Result 0 means success, 2 maps to reason 1001, and any other value maps to 1002. enabled is
     * set before loaded changes, so the first successful adapter stays enabled and any adapter
     * reported after a success is disabled. A failure pegs error code "400000" even when no
     * callback is set.
     */
    @Override
    public final void onResult(int result, AdAdapter adapter) {
        if (adapter != null) {
            adapter.enabled = !loaded;
        }
        switch (result) {
            case 0: {
                loaded = true;
                if (callback != null) {
                    callback.onAdLoaded(placementId, adapter);
                }
                break;
            }
            default: {
                int reason = result == 2
                    ? 1001
                    : 1002;
                AdUtils.pegAdError("400000", "", null, null);
                if (callback != null) {
                    // Reads the strategy's status message, so this path needs dispatch to have set
                    // a non-null strategy.
                    callback.onAdFailed(placementId, adapter, reason, this.strategy.getStatusMessage());
                }
                break;
            }
        }
    }

    @Override
    public final String getName() {
        // The name given to the processor is the ad id from request.adId, not the slot id.
        return placementId;
    }

    @Override
    public final Params getParams() {
        return request.params;
    }

    @Override
    public final String getPlacementId() {
        return request.placementId;
    }

    /**
     * Removes up to min(entries, parallelCount) entries from the request queue. For example, 5
     * entries with a parallel count of 3 returns 3 entries and leaves 2 in the queue.
     */
    @Override
    public final ArrayList<AdConfig> getAdList() {
        AdAdapterProvider adapterHolder = this.adapterHolder;
        int total = adapterHolder.request.getEntries().size() > adapterHolder.request.getParallelCount()
            ? adapterHolder.request.getParallelCount()
            : adapterHolder.request.getEntries().size();
        ArrayList<AdConfig> entries = new ArrayList<>();
        // Each pollEntry removes an entry, so a second call returns the next batch; a parallel
        // count of 0 returns an empty list.
        for (int i = 0; i < total; i++) {
            entries.add(request.pollEntry());
        }
        AdUtils.log(tag, "handleLoadAdParel entries:" + entries.toString());
        return entries;
    }

    @Override
    public final AdConfig getCurrentAd() {
        // Removes the head entry on each call, unlike isWaterfall, which only checks that one
        // remains.
        return request.pollEntry();
    }

    @Override
    public final long getTimeout() {
        // Timeouts come from two services: the per-placement timeout and parallel wait come from
        // AdDatabase, and the sequential timeout comes from the global "time_out" key with 15000
        // as its fallback.
        return ServiceLocator
            .get(AdDatabase.class)
            .getTimeout(request.placementId);
    }

    @Override
    public final boolean isWaterfall() {
        // True while entries remain; the queue shrinks as getCurrentAd and getAdList take entries
        // from it.
        return !request.getEntries().isEmpty();
    }

    @Override
    public final long getParallelTimeout() {
        return ServiceLocator
            .get(AdDatabase.class)
            .getParallelWaitDuration(request.placementId);
    }

    @Override
    public final long getSequentialTimeout() {
        return ServiceLocator
            .get(GlobalConfig.class)
            .getLong("time_out", 15000L);
    }

    @Override
    public final Queue<AdConfig> getQueue() {
        // Keyed by slotId, which parseParams sets equal to request.placementId, so it matches the
        // other per-placement lookups.
        return ServiceLocator
            .get(AdDatabase.class)
            .getQueue(slotId);
    }

    // Reports the request statistics only once per loader.
    @Override
    public final void onRequestStart() {
        if (!requested) {
            requested = true;
            String flowId = (String) request.params.get(116);
            Map ids = (Map) request.params.get(1);
            String sessionId = request.sessionId;
            // The group id falls back to an empty string when none is stored for the placement.
            String groupId = ServiceLocator
                .get(AdDatabase.class)
                .getString("group_id_" + request.placementId, "");

            // Needs a strategy chosen by dispatch; getType is called on it with no null check.
            int strategyType = strategy.getType();

            long startTime = (long) request.params.get(129);

            // The statistics task is queued on the fallback executor instead of running in this
            // call.
            SerialExecutor
                .fallbackExecutor
                .execute(
                    new AdRequestStatTask(
                        sessionId,
                        ids,
                        flowId,
                        "s",
                        slotId,
                        groupId,
                        strategyType,
                        startTime
                ));
        }
    }
}
