package com.ucweb.union.ads.mediation.dispatch;

import com.ucweb.union.ads.mediation.config.KvSlotRequest;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.request.AdLoader;

import java.util.Map;

/**
 * Variant keyed by a map under params key 103 instead of a pid; the parent constructor first
 * builds a placement adapter, and this one replaces it.
 */
public final class MapMediationRequest extends DefaultMediationRequest {

    public MapMediationRequest(AdRequestContext context, RequestListener listener, AdLoader task) {
        super(context, listener, task);
        Map phs = (Map) params.get(103, null);
        adapter = new KvSlotRequest(context.adId, context.appId, phs, paramMap);
    }

    @Override
    protected final boolean isParamsValid() {
        Map phs = (Map) params.get(103, null);
        // A null or empty map is invalid; the ad type check from the parent is not applied here.
        return phs != null && !phs.isEmpty();
    }
}
