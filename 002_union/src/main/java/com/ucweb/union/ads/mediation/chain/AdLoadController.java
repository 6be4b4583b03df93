/*
 * Starts one ad network adapter for a config and reports each step to a Listener: a disabled
 * config, a missing adapter, the start of a load, the adapter's result and a timeout. loadAdapter
 * creates the adapter with this controller as its ShowListener, so its results come back through
 * onEvent. It then calls show() and arms a single delayed TimeoutTask on the ThreadManager. The
 * TimeoutTask field is shared between loads, and the loaders in this package cancel it through
 * adLoader when a result arrives in time.
 */
package com.ucweb.union.ads.mediation.chain;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.control.policy.PolicyManager;
import com.ucweb.union.ads.mediation.request.AdResult;
import com.ucweb.union.ads.mediation.request.BundleParams;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.thread.ThreadManager;

public final class AdLoadController implements AdAdapter.ShowListener {
    private AdRequestProcessor.AdRequestSource source;
    TimeoutTask timeoutTask;
    Listener listener;

    public AdLoadController(AdRequestProcessor.AdRequestSource source, Listener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final void onEvent(AdResult result) {
        // Every adapter result reaches the listener unchanged; with no listener it is dropped.
        if (this.listener != null) {
            this.listener.onLoadResult(result);
        }

    }

    public final void loadAdapter(AdConfig config) {
        // A config counts as disabled when it is inactive, or when flagA is set and the policy
        // mode for this placement is 1; both cases go to onDisabled and start nothing.
        boolean isDisabled = !config.isActive();
        if (isDisabled) {
            if (this.listener != null) {
                this.listener.onDisabled(config);
            }

        } else if (config.flagA && PolicyManager.getInstance().getMode(this.source.getPlacementId()) == 1) {
            if (this.listener != null) {
                this.listener.onDisabled(config);
            }

        } else {
            if (this.listener != null) {
                // The adapter for the parent config, made with the one-argument createAdapter,
                // goes to the listener before the real adapter is created.
                this.listener.checkCptCache(this.source.createAdapter(config.parent));
            }

            BundleParams params = new BundleParams();
            AdAdapter adapter = this.source.createAdapter(config, this, params);
            if (adapter == null) {
                if (this.listener != null) {
                    this.listener.onMissingAdapter(config);
                }

            } else {
                if (this.listener != null) {
                    this.listener.onStartLoad(config, adapter);
                }

                adapter.show();
                // The task is built on the first load and reused; cancelling before posting leaves
                // only one countdown of getTimeout() pending.
                if (this.timeoutTask == null) {
                    this.timeoutTask = new TimeoutTask(adapter);
                }

                ThreadManager.cancel(this.timeoutTask);
                ThreadManager.postWorkDelayed(this.timeoutTask, this.listener.getTimeout());
            }
        }
    }

    public final boolean canLoad(AdConfig config) {
        // Probes with no listener and no params; an inactive config is rejected without creating
        // anything.
        return !config.isActive() ? false : this.source.createAdapter(config, null, null) != null;
    }

    /**
     * Runs on the ThreadManager after the delay: it clears any still-queued run of the shared
     * task, then reports its adapter as timed out.
     */
    public final class TimeoutTask implements Runnable {
        private AdLoadController controller = AdLoadController.this;
        private AdAdapter adapter;

        public TimeoutTask(AdAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void run() {
            AdLoadController controller = this.controller;
            AdAdapter adapter = this.adapter;
            ThreadManager.cancel(controller.timeoutTask);
            if (controller.listener != null) {
                controller.listener.onTimeout(adapter);
            }

        }
    }

    /**
     * Callbacks for each step of loadAdapter; getTimeout supplies the TimeoutTask delay.
     */
    public interface Listener {
        void onTimeout(AdAdapter adapter);

        void onLoadResult(AdResult result);

        void onDisabled(AdConfig config);

        void onStartLoad(AdConfig config, AdAdapter adapter);

        void checkCptCache(AdAdapter adapter);

        void onMissingAdapter(AdConfig config);

        long getTimeout();
    }
}
