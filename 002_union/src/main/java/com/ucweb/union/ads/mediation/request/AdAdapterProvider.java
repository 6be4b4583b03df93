package com.ucweb.union.ads.mediation.request;

import android.content.Context;

import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.factory.AdFactory;

/**
 * What a loader needs to build adapters: the context, the request and the factory of its ad type.
 */
public final class AdAdapterProvider<T> {
    public static final String TAG = "AdAdapterProvider";

    public final Context context;
    public final AdRequestContext request;
    public final AdFactory<T> factory;

    /**
     * Arguments are stored as given. Nothing here checks them for null.
     */
    public AdAdapterProvider(Context context, AdRequestContext request, AdFactory<T> factory) {
        this.context = context;
        this.request = request;
        this.factory = factory;
    }
}
