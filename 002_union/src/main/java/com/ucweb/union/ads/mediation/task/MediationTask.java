/*
 * Connects one ad loader to the listener above it. The constructor registers the task as the
 * loader's adapter listener, and run marks it running before it records the start, sets itself as
 * the loader callback and starts loading. A mediation-ready notice makes the loader dispatch. Load
 * results, mediation failures and events go to the MediationTaskListener, with the placement id
 * where needed.
 */
package com.ucweb.union.ads.mediation.task;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.dispatch.BaseMediationRequest;
import com.ucweb.union.ads.mediation.request.AdLoader;
import com.ucweb.union.ads.mediation.request.AdResult;

public final class MediationTask implements AdAdapter.LoadListener, BaseMediationRequest.RequestListener, AdLoader.AdLoaderCallback, Runnable {

    public AdLoader task;

    /**
     * Set by run before the request starts; onFailed, onAdLoaded and onAdFailed clear it, but
     * onEvent does not.
     */
    public boolean running;

    private MediationTaskListener callback;

    /**
     * Registers itself on the loader at construction; run starts the request.
     */
    public MediationTask(AdLoader task, MediationTaskListener callback) {
        this.task = task;
        this.callback = callback;

        task.setAdapterListener(this);
    }

    private synchronized void startRequest() {

        task.recordStart();
        task.setCallback(this);
        // Passing this as the RequestListener means the request's onReady and onFailed come back
        // to this object.
        task.loadAd(this);
    }

    @Override
    public final void onReady() {
        // Reached both for a cached-ad notice and after a parsed config response; either way the
        // loader proceeds to dispatch.
        task.dispatch();
    }

    @Override
    public final void onFailed(AdLoader task, String tip) {
        running = false;
        if (callback != null) {
            // The placement id comes from this.task's request, while the task passed in is the one
            // reported.
            callback.onMediationRequestFail(task, tip, this.task.getRequest().placementId);
        }
    }

    @Override
    public final void onEvent(AdResult event) {
        if (callback != null) {
            callback.processAdEvent(event.unitId, event.code, event.error);
        }
    }

    @Override
    public final void onAdLoaded(String unitId, AdAdapter adAdapter) {
        running = false;
        if (callback != null) {
            callback.onTaskSuccess(unitId, adAdapter);
        }
    }

    @Override
    public final void onAdFailed(String unitId, AdAdapter adapter, int code, String error) {
        running = false;
        if (callback != null) {
            // The placement id is read from the loader's request context at failure time, so it
            // reflects any placementId set on that context.
            callback.onTaskFail(unitId, adapter, code, error, this.task.getRequest().placementId);
        }
    }

    /**
     * These report whether the request is a get, a load or a splash (params keys 123, 124 and 131).
     */
    public final boolean isGetAd() {
        return task.getRequest().isGetAd();
    }

    public final boolean isLoadAd() {
        return task.getRequest().isLoadAd();
    }

    public final boolean isSplash() {
        return task.getRequest().isSplash();
    }

    @Override
    public final void run() {
        running = true;
        startRequest();
    }

    public interface MediationTaskListener {

        void onMediationRequestFail(AdLoader task, String reason, String placementId);

        void onTaskSuccess(String unitId, AdAdapter adAdapter);

        void onTaskFail(String unitId, AdAdapter adapter, int code, String error, String placementId);

        void processAdEvent(String unitId, int code, AdError error);
    }
}
