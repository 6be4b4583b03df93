/*
 * Base for processors that turn an ad source into a result for a listener. The constructor copies
 * the placement id, slot key and three params from the source, so the source must already hold
 * them. Subclasses implement process and report through notifyResult. In the shown subclasses,
 * code 0 carries a returned adapter, 1 an invalid placement, empty mediation or cache miss, and 2
 * a failed load. AdRequestSource supplies the configs, queue, timeouts and adapter factory that
 * subclasses draw on.
 */
package com.ucweb.union.ads.mediation.chain;

import android.support.annotation.NonNull;

import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.request.BundleParams;

import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;

public abstract class AdRequestProcessor {

    protected AdRequestListener listener;
    protected AdRequestSource source;

    protected String placementId;
    protected String slotKey;
    protected Map<String, Object> extras;

    protected Object requestParam;
    protected String sourceTag;

    /**
     * Starts empty and is overwritten by the failure paths that subclasses run.
     */
    protected String statusMessage = "";

    public AdRequestProcessor(AdRequestListener listener, @NonNull AdRequestSource source) {
        this.listener = listener;
        this.source = source;
        this.placementId = source.getPlacementId();
        this.slotKey = source.getName();
        // Param casts are unchecked; a value of another type makes construction throw
        // ClassCastException.
        this.extras = (Map<String, Object>) source.getParams().get(1);
        this.sourceTag = (String) source.getParams().get(116);
        this.requestParam = source.getParams().get(125);
    }

    public abstract void process();

    /**
     * With no listener, the result is dropped silently.
     */
    public final void notifyResult(int result, AdAdapter adapter) {
        if (listener != null) {
            listener.onResult(result, adapter);
        }
    }

    /**
     * Logs the config's slot, app and placement ids next to this processor's slot key; config must
     * not be null.
     */
    protected final void logRequest(String msg, AdConfig config) {
        AdUtils.log("AbsAdRequestProcessController", msg, slotKey,
                    config.getString("slotId"),
                    config.getAdvertiserName(),
                    config.getString("app_id"),
                    config.getString("placement_id")
        );
    }

    /**
     * Same fields as logRequest plus the error's code and message, so error must not be null.
     */
    protected final void logRequestError(String msg, AdConfig config, AdError error) {
        AdUtils.log("AbsAdRequestProcessController", msg, slotKey,
                    config.getString("slotId"),
                    config.getAdvertiserName(),
                    config.getString("app_id"),
                    config.getString("placement_id"),
                    error.getErrorCode(), error.getErrorMessage()
        );
    }

    public abstract int getType();

    public abstract void onInvalidPlacement();

    public abstract void onEmptyMediation();

    public final String getStatusMessage() {
        return statusMessage;
    }

    public interface AdRequestListener {

        void onResult(int result, AdAdapter adapter);

        void onRequestStart();

    }

    /**
     * Supplies the processor's configuration, the ordered ad configs and the factory that turns a
     * config into an adapter.
     */
    public interface AdRequestSource {

        String getName();

        String getPlacementId();

        Params getParams();

        boolean isWaterfall();

        long getTimeout();

        long getParallelTimeout();

        long getSequentialTimeout();

        ArrayList<AdConfig> getAdList();

        Queue<AdConfig> getQueue();

        AdConfig getCurrentAd();

        AdAdapter createAdapter(AdConfig config);

        AdAdapter createAdapter(AdConfig config, AdAdapter.ShowListener listener, BundleParams params);

    }

}
