/*
 * Holds the shared state for one ad request: the Android context, the request context, the adapter
 * factory, and an AdAdapterProvider that the constructor builds from those three. Subclasses pick
 * a request strategy and report outcomes through the callback and the adapter listener. The final
 * setters store these references without any checks. The constructor reads request.adId, so a null
 * request fails at construction.
 */
package com.ucweb.union.ads.mediation.request;

import android.content.Context;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.dispatch.BaseMediationRequest;
import com.ucweb.union.ads.mediation.factory.AdFactory;
import com.ucweb.union.ads.mediation.chain.AdRequestProcessor;

public abstract class AdLoader<T extends AdAdapter>
{
    /**
     * Taken from request.adId in the constructor, which can differ from request.placementId; the
     * subclass reports callback results under this value.
     */
    protected String placementId;
    protected  String slotId;
    private   Context context;
    protected AdAdapterProvider adapterHolder;
    protected AdRequestProcessor strategy;
    protected AdLoaderCallback callback;
    protected AdAdapter.LoadListener adapterListener;

    protected AdRequestContext  request;
    private   AdFactory<T> adapterFactory;
    /**
     * Subclasses set this once an ad has loaded; it stays false until then and is never cleared
     * here.
     */
    protected boolean loaded;

    public AdLoader(
        Context context,
        AdRequestContext request,
        AdFactory<T> adapterFactory
    ) {
        this.context = context;
        this.request = request;
        this.adapterFactory = adapterFactory;
        this.adapterHolder = new AdAdapterProvider<>(
            this.context,
            this.request,
            this.adapterFactory
        );
        this.placementId = this.request.adId;
    }

    public abstract void recordStart();
    public abstract void dispatch();
    public abstract void loadAd(BaseMediationRequest.RequestListener listener);

    public final void setAdapterListener(AdAdapter.LoadListener listener) {
        this.adapterListener = listener;
    }

    public final void setCallback(AdLoaderCallback callback) {
        this.callback = callback;
    }

    public final AdRequestContext getRequest() {
        return request;
    }

    /**
     * Both methods receive the loader's placementId. A failure also carries a numeric reason and a
     * status message.
     */
    public interface AdLoaderCallback<T extends AdAdapter>
    {
        void onAdLoaded(String placementId, T ad);

        void onAdFailed(String placementId, T ad, int reason, String message);
    }
}
