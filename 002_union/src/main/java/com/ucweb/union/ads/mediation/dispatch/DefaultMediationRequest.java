/*
 * Runs the mediation steps for a placement named by the pid under params key 101. The placement
 * config request built in the constructor serves the cache check, the need-request check, the
 * outgoing request and response parsing. Each failure path logs error codes with the param map.
 */
package com.ucweb.union.ads.mediation.dispatch;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.config.BaseRequest;
import com.ucweb.union.ads.mediation.config.PlacementRequest;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.request.AdLoader;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.Response;

public class DefaultMediationRequest extends BaseMediationRequest {

    public DefaultMediationRequest(AdRequestContext context, RequestListener listener, AdLoader task) {
        super(context, listener, task);
        String pid = params.get(101, null);
        // The config request is built once here, so later changes to key 101 do not reach it.
        configRequest = new PlacementRequest(context.adId, context.appId, pid, paramMap);
    }

    @Override
    protected boolean isParamsValid() {
        String pid = params.get(101, null);
        int adType = AdUtils.resolveAdType(params);
        // Valid only when the resolved ad type is 10 and the pid is non-empty, so a request of any
        // other type fails here even when it has a pid.
        return  adType == 10 && !StringUtil.isEmpty(pid);
    }

    @Override
    protected final boolean parseResponse(Response response) {
        return configRequest.handleResponse(response);
    }

    @Override
    protected final void reportInvalidParams() {

        AdUtils.pegAdError("200004", "", paramMap, null);
        listener.onFailed(task, "[invalid request params]");
    }

    @Override
    protected final boolean hasCachedAd() {
        AdDatabase adDb = ServiceLocator.get(AdDatabase.class);
        // Queries by the config request's placement id, so a subclass that replaces configRequest
        // also changes which placement counts as cached.
        final int cachedCount = adDb.queryByPlacement(configRequest.getPlacementId()).size();
        return cachedCount > 0;
    }

    @Override
    protected final boolean isReady() {
        // Passes needRequest through; with a cached ad the dispatcher sends a refresh only when
        // this is true.
        return configRequest.needRequest();
    }

    @Override
    protected final void onRequestReady() {
        listener.onReady();
    }

    @Override
    protected final BaseRequest getConfigRequest() {
        return configRequest;
    }

    @Override
    protected final void reportRequestFail() {

        AdUtils.pegAdError("200005", "200017", paramMap, null);
        listener.onFailed(task, "[request mediation fail]");
    }

    @Override
    protected final void reportFail() {

        // Logs the same codes as reportRequestFail but leaves the listener alone, because the
        // dispatcher calls this on a refresh after the listener was already told a cached ad is
        // ready.
        AdUtils.pegAdError("200005", "200017", paramMap, null);
    }

    @Override
    protected final void onResponseReady() {
        listener.onReady();
    }

    @Override
    protected final void reportParseFail() {

        AdUtils.pegAdError("200005", "200017", paramMap, null);
        listener.onFailed(task, "[parase mediation fail]");
    }
}
