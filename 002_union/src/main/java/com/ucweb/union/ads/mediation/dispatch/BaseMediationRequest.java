/*
 * Declares the steps of one mediation request: validate params, check for a cached ad, decide
 * whether to send the config request, then parse the response and report readiness or failure. The
 * constructor takes the Params from the context and the map stored under key 1. RequestListener
 * carries the outcome back to whoever started the load.
 */
package com.ucweb.union.ads.mediation.dispatch;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.mediation.config.BaseRequest;
import com.ucweb.union.ads.mediation.config.MediationConfigLoader;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.request.AdLoader;
import com.ucweb.union.net.Response;

import java.util.Map;

/**
 * Base for one mediation request; the dispatcher drives the steps declared here, and subclasses
 * supply the checks, the config request and the reporting.
 */
public abstract class BaseMediationRequest {

    protected AdLoader task;

    protected RequestListener listener;

    protected MediationConfigLoader configRequest;

    protected Params params;

    protected Map<String, Object> paramMap;

    private AdRequestContext context;

    public BaseMediationRequest(AdRequestContext context, RequestListener listener, AdLoader task) {
        this.context = context;
        this.params = this.context.params;
        // Key 1 is the same value AdRequestContext.fillEntry copies into each config's extras; the
        // unchecked cast expects a map keyed by strings.
        this.paramMap = (Map<String, Object>) params.get(1);
        this.listener = listener;
        this.task = task;
    }

    protected abstract boolean parseResponse(Response response);

    protected abstract boolean isParamsValid();

    protected abstract void reportInvalidParams();

    protected abstract boolean hasCachedAd();

    protected abstract boolean isReady();

    protected abstract void onRequestReady();

    protected abstract void reportRequestFail();


    protected abstract BaseRequest getConfigRequest();

    protected abstract void reportFail();

    protected abstract void onResponseReady();

    protected abstract void reportParseFail();

    public interface RequestListener {
        void onReady();
        void onFailed(AdLoader task, String tip);
    }
}
