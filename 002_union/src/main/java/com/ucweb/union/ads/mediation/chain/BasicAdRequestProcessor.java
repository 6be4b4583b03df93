/*
 * Common base for the concrete processors. It creates an AdLoadController with itself as listener,
 * leaves process and the loader callbacks empty for subclasses, and supplies the retry path, the
 * two error paths and a CPT cache check. Subclasses override process and cacheAdapter;
 * handleAdResult and the error paths end a request through notifyResult.
 */
package com.ucweb.union.ads.mediation.chain;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.thread.ThreadManager;

public class BasicAdRequestProcessor extends AdRequestProcessor implements AdLoadController.Listener {

    protected AdLoadController adLoader;

    public BasicAdRequestProcessor(AdRequestListener listener, AdRequestSource source) {
        super(listener, source);
        // The loader is built in the base constructor, so it exists before any subclass
        // constructor runs and can use it.
        adLoader = new AdLoadController(source, this);
    }

    @Override
    public void process() {

    }

    @Override
    public void onDisabled(AdConfig config) {

    }

    @Override
    public void onTimeout(AdAdapter adapter) {

    }

    @Override
    public void onStartLoad(AdConfig config, AdAdapter adapter) {

    }

    @Override
    public void onMissingAdapter(AdConfig config) {

    }

    @Override
    public void onLoadResult(AdResult result) {

    }

    @Override
    public int getType() {
        return -1;
    }

    protected void cacheAdapter(AdAdapter adapter) {

    }

    /**
     * A waterfall source retries by running process again; any other source reports failure with
     * code 2 and the adapter.
     */
    protected final void handleAdResult(AdAdapter adapter) {
        if (source.isWaterfall()) {
            processRetry();
        } else {
            notifyResult(2, adapter);
        }
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    /**
     * Retry is just another process call, so progress depends on the subclass's process moving on
     * to another config.
     */
    public void processRetry() {
        process();
    }

    /**
     * Reports code 1 with no adapter after setting the status text; unlike onInvalidPlacement, the
     * error peg includes extras.
     */
    @Override
    public final void onEmptyMediation() {
        statusMessage = "[empty mediation]";
        AdUtils.log("AbsAdRequestProcessController", "Ad Error [%s] empty mediation", slotKey);
        AdUtils.pegAdError("200001", "", extras, null);
        notifyResult(1, null);
    }

    /**
     * Same flow as onEmptyMediation, with its own status text and error code.
     */
    @Override
    public final void onInvalidPlacement() {
        statusMessage = "[invalid PlacementId]";
        AdUtils.log("AbsAdRequestProcessController", "Ad Error [%s] [invalid PlacementId]", slotKey);
        AdUtils.pegAdError("200003", "", null, null);
        notifyResult(1, null);
    }

    /**
     * Acts only for adapters whose advertiser value is 1000. Both keys end with the slot id; both
     * default to 0, so with nothing stored any elapsed time over 0 triggers a show. E.g. a
     * duration of 60000, last update at 100000 and now 170000 give 70000 > 60000, so show is
     * posted.
     */
    @Override
    public final void checkCptCache(final AdAdapter adapter) {

        if (adapter != null && 1000 == adapter.adnEntry.getInt("advertiser")) {

            AdDatabase adDatabase = ServiceLocator.get(AdDatabase.class);
            long cacheDuration = adDatabase.getLong("cache_dur_cpt" + adapter.adnEntry.getString("slotId"), 0L);
            long lastUpdateTime = adDatabase.getLong("last_cpt_update_time_" + adapter.adnEntry.getString("slotId"), 0L);

            if ((System.currentTimeMillis() - lastUpdateTime > cacheDuration)) {
                // show is posted to the work thread rather than called on the caller's thread.
                ThreadManager.post(ThreadManager.WORK, new Runnable() {
                    @Override
                    public final void run() {
						adapter.show();
                    }
                });
            }
        }
    }
}
