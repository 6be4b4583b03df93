/*
 * Tries ad configs one at a time through the shared load controller, serving as its listener.
 * requestAd fires onRequestStart and asks the controller to load a config; onStartLoad remembers
 * the adapter as currentAdapter, and only that adapter's result is acted on. A load reports status
 * 0, while a failure, timeout, disabled config or missing adapter either retries with the source's
 * current ad in waterfall mode or ends the request through failover or notifyResult. Subclasses
 * change the flow through cacheAdapter, handleLoadResult, onAdapterLoaded, requestAd and failover.
 */
package com.ucweb.union.ads.mediation.chain;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.GmsInfo;
import com.ucweb.union.base.thread.ThreadManager;

public class SequentialAdLoader extends BasicAdRequestProcessor {
    /**
     * Set in onStartLoad and cleared to null on timeout, disable or missing adapter, so a late
     * result from an earlier adapter fails the identity check in onLoadResult.
     */
    protected AdAdapter currentAdapter;

    public SequentialAdLoader(AdRequestProcessor.AdRequestListener listener, AdRequestProcessor.AdRequestSource source) {
        super(listener, source);
    }

    @Override
    public void process() {
        this.requestAd(this.source.getCurrentAd());
    }

    @Override
    public final void onTimeout(AdAdapter adapter) {
        AdConfig configEntry = adapter.adnEntry;
        String adName = configEntry.getAdvertiserName();
        String slotId = configEntry.getString("slotId");
        // The timeout is recorded as a 100005 error tagged with advertiser and slot, then the
        // request fails over with no current adapter.
        this.statusMessage = this.statusMessage + "[" + adName + "/Timeout]";
        String message = "T/" + adName + slotId;
        AdUtils.pegAdError("100005", message, null, null);
        this.currentAdapter = null;
        this.failover();
    }

    @Override
    public final void onLoadResult(AdResult result) {
        AdAdapter adapter = result.adapter;
        if (this.currentAdapter == adapter) {
            // Only the current adapter's result cancels the timeout; a late one from an adapter
            // that timed out leaves the next adapter's timeout running.
            ThreadManager.cancel(this.adLoader.timeoutTask);
            switch(result.code) {
                case 1000:
                    this.handleLoadResult(result);
                    return;
                case 1001:
                    // Caching happens before onAdapterLoaded, which PriorityAdLoader depends on
                    // when it peeks the cache.
                    this.cacheAdapter(adapter);
                    this.onAdapterLoaded(adapter);
                    return;
                default:
            }
        }
    }

    @Override
    public final void onDisabled(AdConfig config) {
        this.currentAdapter = null;
        this.statusMessage = this.statusMessage + "[" + config.getAdvertiserName() + "/disable]";
        this.logRequest("Ad[%s][%s] [%s](%s/%s) is disable", config);
        String message = "M/" + config.getAdvertiserName() + config.getString("slotId");
        AdUtils.pegAdError("300002", message, null, null);
        this.failover();
    }

    @Override
    public final void onStartLoad(AdConfig config, AdAdapter adapter) {
        // Records the GMS version with slot and placement for each adapter that starts loading.
        AdUtils.pegGms(config.getString("slotId"), config.getAdvertiserName(), config.getString("placement_id"), "" + GmsInfo.getInstance().version);
        this.logRequest("Ad[%s][%s] start to load ad[%s](%s/%s)", config);
        this.currentAdapter = adapter;
        adapter.payload = this.requestParam;
    }

    @Override
    public int getType() {
        return 1;
    }

    protected void handleLoadResult(AdResult ar) {
        AdError adError = ar.error;
        AdConfig ac = ar.config;
        int code = 1001;
        // Without an AdError the code stays 1001 and nothing is logged, so a non-waterfall request
        // then reports status 2; any other error code reports 1.
        if (adError != null) {
            code = adError.getErrorCode();
            this.statusMessage = this.statusMessage + "[" + ac.getAdvertiserName() + "/" + code + ":" + adError.getErrorMessage() + "]";
            this.logRequestError("Ad[%s][%s] load [%s](%s/%s) error, error msg[%d][%s]", ac, adError);
            AdUtils.pegAdError("400001", "F/" + code + adError.getErrorMessage(), null, null);
        }

        // In waterfall mode processRetry runs process again, which asks the source for its current
        // ad.
        if (this.source.isWaterfall()) {
            this.processRetry();
        } else {
            this.notifyResult(code == 1001 ? 2 : 1, ar.adapter);
        }

    }

    @Override
    public final void onMissingAdapter(AdConfig config) {
        this.currentAdapter = null;
        // A config that needs refresh fails over without recording a missing adapter.
        if(config.needsRefresh) {
            this.failover();
        } else {
            AdUtils.pegGms(config.getString("slotId"), config.getAdvertiserName(), config.getString("placement_id"), "" + GmsInfo.getInstance().version);
            this.statusMessage = this.statusMessage + "[" + config.getAdvertiserName() + "/missing adapter ]";
            String message = "M/" + config.getAdvertiserName() + config.getString("slotId");
            AdUtils.pegAdError("300003", message, null, null);
            this.failover();
        }
    }

    @Override
    protected void cacheAdapter(AdAdapter adapter) {
    }

    public void requestAd(AdConfig config) {
        if (this.listener != null) {
            this.listener.onRequestStart();
        }

        // Each request, retries included, fires onRequestStart before the controller loads the
        // config.
        this.adLoader.loadAdapter(config);
    }

    protected void onAdapterLoaded(AdAdapter adapter) {
        this.notifyResult(0, adapter);
    }

    @Override
    public final long getTimeout() {
        return this.source.getSequentialTimeout();
    }

    @Override
    public void processRetry() {
        this.process();
    }

    protected void failover() {
        // handleAdResult from the base processor receives currentAdapter, which is null when
        // reached from onTimeout, onDisabled or onMissingAdapter.
        this.handleAdResult(this.currentAdapter);
    }
}
