/*
 * Base for one requested ad waiting to be shown: subclasses implement load and show, and call the
 * notify methods as their ad network reports progress. Load and error results (codes 1001 and
 * 1000) reach the ShowListener in listener on the work thread. Impression, close and click results
 * (1002, 1003 and 1004) reach eventListener at once on the calling thread. loadTime drives both
 * isExpired and the ordering in compareTo, and each report method sends a product action through
 * AdUtils with the adapter itself as its subject.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.ads.mediation.request.BundleParams;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.event.events.BaseEvent;
import com.ucweb.union.base.thread.ThreadManager;

/**
 * 具体广告的，已请求的，等待展示的各个AD对象的基类
 */
public abstract class AdAdapter implements Comparable {
    /**
     * Null until setTracker is called; getTracker returns it as it is.
     */
    protected BundleParams tracker;

    /**
     * Read by isExpired, and by compareTo as the tie-breaker after priority.
     */
    public long loadTime;
    public boolean expired;

    public boolean enabled;
    public boolean requesting;
    public boolean showing;

    public Context context;
    public String adId;
    /** The key of the ad_local row this ad was saved or restored under; adId changes with the unit. */
    public String rowKey;
    /**
     * Receives only the loaded and error results, which are posted to the work thread.
     */
    public ShowListener listener;

    /**
     * Receives impression, close and click results synchronously from the notify methods.
     */
    public LoadListener eventListener;
    public Object payload;
    public final AdConfig adnEntry;

    public String extraInfo;

    protected AdAdapter(String adId, AdConfig adnEntry) {
        enabled = true;
        requesting = false;
        showing = false;
        this.adId = adId;
        this.adnEntry = adnEntry;
    }

    public final BundleParams getTracker() {
        return tracker;
    }

    /**
     * Empty hook for subclasses that accept a stored AdRecord.
     */
    public void onAdData(AdRecord localAdData) {
    }

    public abstract void load();

    public abstract void show();

    public void onRelease() {
    }

    public final boolean isExpired() {
        // With the base getExpireTime of 0, any ad loaded at least one millisecond ago counts as
        // expired; for example, loadTime = now - 1 gives 1 > 0.
        return System.currentTimeMillis() - loadTime > getExpireTime();
    }

    public long getExpireTime() {
        return 0;
    }

    /**
     * Sorts higher priority first; on equal priority the earlier loadTime comes first. Returns 0
     * when adnEntry is null, the other object is not an AdAdapter, or priority and loadTime are
     * both equal.
     */
    public int compareTo(Object another) {
        if (adnEntry == null || !(another instanceof AdAdapter)) {
            return 0;
        }

        AdAdapter anotherAdapter = (AdAdapter) another;
        // Example: this priority 5 and other priority 3 give diff 3 - 5 = -2, so -1 is returned
        // and this adapter sorts first.
        int diff = anotherAdapter.adnEntry.getInt("priority") - adnEntry.getInt("priority");
        if (diff > 0) {
            return 1;
        }
        if (diff < 0) {
            return -1;
        }
        // On equal priority, a smaller loadTime than the other's returns -1, so the older ad comes
        // first.
        if ((anotherAdapter.loadTime - loadTime) > 0) {
            return -1;
        }
        return anotherAdapter.loadTime == loadTime ? 0 : 1;
    }

    public final void setTracker(BundleParams bundleParams) {
        tracker = bundleParams;
    }

    public String getName() {
        // Returns the four-letter string "null", not a null reference, unless a subclass overrides
        // it.
        return "null";
    }

    public Object getAdObject() {
        return null;
    }

    /**
     * Both support checks default to false, so a subclass must override them to claim a type or a
     * slot.
     */
    public boolean supportsType(int adType) {
        return false;
    }

    public boolean supportsSlot(String slotId) {
        return false;
    }

    //and事件的回调统一在这里处理
    public final void notifyLoaded() {
        final AdAdapter self = this;
        // Load events (1001) go to the ShowListener, posted to the work thread rather than run on
        // the calling thread.
        ThreadManager.post(ThreadManager.WORK, new Runnable() {
            @Override
            public final void run() {
                // listener is read when the task runs, not when it is posted, so a listener set in
                // between still gets the event.
                if (listener != null) {
                    listener.onEvent(new AdResult(1001, adnEntry, adId, self));
                }
            }
        });
    }

    /**
     * Unlike load and error, closed, impressed and clicked events go to eventListener
     * synchronously on the caller's thread.
     */
    public final void notifyClosed() {
        if (eventListener != null) {
            eventListener.onEvent(new AdResult(1003, adnEntry, adId, this));
        }
    }

    public final void notifyImpressed() {
        if (eventListener != null) {
            eventListener.onEvent(new AdResult(1002, adnEntry, adId, this));
        }
    }

    public final void notifyError(final AdError adError) {
        final AdAdapter self = this;
        // Error events (1000) carry the AdError and reach the ShowListener on the work thread.
        ThreadManager.post(ThreadManager.WORK, new Runnable() {
            @Override
            public final void run() {
                if (self.listener != null) {
                    // adError is captured as a final parameter so the posted task can pass it on
                    // when it runs.
                    self.listener.onEvent(new AdResult(1000, self.adnEntry, self.adId, adError, self));
                }
            }
        });
    }

    public final void notifyClicked() {
        if (eventListener != null) {
            eventListener.onEvent(new AdResult(1004, adnEntry, adId, this));
        }
    }

    public final void reportSend() {
        AdUtils.pegProductAction("ad_send", this, false, null);
    }

    public void reportReceive() {
        AdUtils.pegProductAction("ad_receive", this, false, null);
    }

    public final void reportError() {
        AdUtils.pegProductAction("ad_error", this, false, null);
    }

    public interface LoadListener {
        void onEvent(AdResult result);
    }

    public interface ShowListener {
        void onEvent(AdResult result);
    }

    @Override
    public String toString() {
        return "adId:" + adId + " adnEntry:" + adnEntry.toString();
    }

    /**
     * 内部AD事件（AD相关的事件通知）
     */
    public static class Event extends BaseEvent {
        public final String adId;
        public final AdError adError;

        /**
         * Delegates with a null AdError, for events that carry no error.
         */
        public Event(Object sender, int message, String adIdFromParams) {
            this(sender, message, adIdFromParams, null);
        }

        public Event(Object sender, int message, String adIdFromParams, AdError error) {
            super(sender, message);
            adId = adIdFromParams;
            adError = error;
        }
    }
}
