package com.ucweb.union.ads.mediation.dispatch;

import com.ucweb.union.ads.mediation.config.KvSlotRequest;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.request.AdLoader;

import java.util.Map;

/**
 * Variant keyed by a map under params key 103 instead of a pid; the parent constructor first
 * builds a placement config request, and this one replaces it.
 */
public final class MapMediationRequest extends DefaultMediationRequest {

    public MapMediationRequest(AdRequestContext context, RequestListener listener, AdLoader task) {
        super(context, listener, task);
        Map kvMap = (Map) params.get(103, null);
        configRequest = new KvSlotRequest(context.adId, context.appId, kvMap, paramMap);
    }

    @Override
    protected final boolean isParamsValid() {
        Map kvMap = (Map) params.get(103, null);
        // A null or empty map is invalid; the ad type check from the parent is not applied here.
        return kvMap != null && !kvMap.isEmpty();
    }
}
