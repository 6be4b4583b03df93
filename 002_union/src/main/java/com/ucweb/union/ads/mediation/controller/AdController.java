package com.ucweb.union.ads.mediation.controller;

import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.Interface.IAdController;
import com.welvotro.sdk.ads.common.AdDelegate;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.factory.AdFactory;
import com.ucweb.union.ads.mediation.request.AdLoader;
import com.ucweb.union.ads.mediation.request.MediationAdLoader;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.settings.KvSlotSettings;
import com.ucweb.union.ads.mediation.task.MediationTask;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.thread.ThreadManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the plug-in's controllers. Every map is keyed by the host ad's unit id ("N/&lt;uuid&gt;" and so on):
 * the host registers its delegate, asks for a load, and gets the adapter's results and events back
 * through the delegate.
 */
public abstract class AdController<T extends AdAdapter> implements IAdController, MediationTask.MediationTaskListener {
    /**
     * Keyed by unit id. Filled on task success or a cache hit, and cleared by remove.
     */
    protected final Map<String, T> adapters = new ConcurrentHashMap<>();
    private final Map<String, AdDelegate> delegates = new ConcurrentHashMap<>();
    private final AdFactory<T> factory;

    public AdController(AdFactory<T> factory) {
        this.factory = factory;
    }

    protected abstract void registerSlot(String slotId);

    protected abstract void unregisterSlot(String slotId);

    @Override
    public void register(AdDelegate adDelegate, boolean isList) {
        // Registering the same adId again replaces the earlier delegate.
        delegates.put(adDelegate.adId(), adDelegate);
        registerSlot(adDelegate.adId());
        // The delegate gets this controller only after its slot is registered.
        adDelegate.controller(this);
    }

    @Override
    public void loadAd(String unitId) {
        // Units never registered, or already removed, are ignored.
        AdDelegate delegate = delegates.get(unitId);
        if (delegate == null) {
            return;
        }
        AppSettings settings = ServiceLocator.get(AppSettings.class);
        AdRequestContext request = new AdRequestContext(delegate.requestOptions(), unitId,
                settings.getAppId(), settings.getAdId());
        // Results come back through this controller's MediationTaskListener callbacks.
        new MediationTask(new MediationAdLoader(delegate.context(), request, factory), this).run();
    }

    /**
     * Takes an ad of the delegate's placement from the CPT cache, else from the main cache; true when one was there.
     */
    @Override
    public boolean loadCacheAd(String unitId) {
        AdDelegate delegate = delegates.get(unitId);
        if (delegate == null) {
            return false;
        }
        Params params = delegate.requestOptions();
        // Ad type 11 takes its slot from the KV settings, by the map under 103. Every other type
        // uses the slot id under 101.
        String slotId = AdUtils.resolveAdType(params) == 11
                ? ServiceLocator.get(KvSlotSettings.class).getSlotId((Map) params.get(103, null))
                : (String) params.get(101);
        // The CPT cache is asked first. The main cache is checked only when no CPT ad is there.
        T adapter = (T) AdCacheManager.getInstance().getCptAdapter(slotId, params);
        if (adapter == null) {
            adapter = (T) AdCacheManager.getInstance().getAdapterWithCheck(slotId, params, true);
        }
        if (adapter == null) {
            return false;
        }
        // The cached ad may have been loaded for another unit. From now on its events go to this
        // one.
        adapter.adId = unitId;
        adapters.put(unitId, adapter);
        return true;
    }

    @Override
    public boolean remove(String unitId) {
        // The slot and adapter are cleared even when no delegate was registered. The return says
        // whether one was.
        unregisterSlot(unitId);
        adapters.remove(unitId);
        return delegates.remove(unitId) != null;
    }

    @Override
    public String advertiser(String unitId) {
        T adapter = adapters.get(unitId);
        // Empty string when no ad is held for the unit or the ad has no config.
        return adapter == null || adapter.adnEntry == null ? "" : adapter.adnEntry.getAdvertiserName();
    }

    /**
     * The host saw the ad: the adapter starts its impression work.
     */
    @Override
    public void triggerAdShowed(String unitId) {
        T adapter = adapters.get(unitId);
        if (adapter != null) {
            adapter.load();
        }
    }

    @Override
    public void onMediationRequestFail(AdLoader task, String reason, String placementId) {
        // Request failures reach the delegate as an internal error carrying the reason as message.
        tellDelegate(task.getRequest().adId, 1000, new AdError(AdError.ERROR_CODE_INTERNAL_ERROR, reason));
    }

    @Override
    public void onTaskSuccess(String unitId, AdAdapter adAdapter) {
        if (adAdapter != null) {
            // an ad from the cache may have been loaded for another unit; its events go to this one
            adAdapter.adId = unitId;
            adapters.put(unitId, (T) adAdapter);
        }
        // The delegate hears "loaded" even when no adapter came back.
        tellDelegate(unitId, 1001, null);
    }

    @Override
    public void onTaskFail(String unitId, AdAdapter adapter, int code, String error, String placementId) {
        tellDelegate(unitId, 1000, new AdError(code, error));
    }

    @Override
    public void processAdEvent(String unitId, int code, AdError error) {
        tellDelegate(unitId, code, error);
    }

    /**
     * Tells the unit's delegate on the main thread, by result code: 1000 error, 1001 loaded,
     * 1002 impression, 1003 closed, 1004 clicked.
     */
    private void tellDelegate(String unitId, final int code, final AdError error) {
        // A null unit id, or a unit with no delegate, drops the event.
        final AdDelegate delegate = unitId == null ? null : delegates.get(unitId);
        if (delegate == null) {
            return;
        }
        // Delegate callbacks always run on the UI thread, never on the caller's.
        ThreadManager.post(ThreadManager.UIThread, new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1000:
                        delegate.onAdError(error);
                        break;
                    case 1001:
                        delegate.onAdLoaded();
                        break;
                    case 1002:
                        delegate.onAdShowed();
                        break;
                    case 1003:
                        delegate.onAdClosed();
                        break;
                    case 1004:
                        delegate.onAdClicked();
                        break;
                    // Any other code is dropped without a callback.
                    default:
                        break;
                }
            }
        });
    }
}
