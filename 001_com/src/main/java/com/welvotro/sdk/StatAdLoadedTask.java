/*
 * Holds the loaded ad; when run, normally on the main thread, it submits StatAdLoadedLogTask to
 * PluginExecutor.
 */
package com.welvotro.sdk;

import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.utils.PluginExecutor;

final class StatAdLoadedTask implements Runnable {
    final FlashAd ad;

    StatAdLoadedTask(FlashAd ad) {
        this.ad = ad;
    }

    public final void run() {
        PluginExecutor.getInstance().submit(new StatAdLoadedLogTask(this));
    }
}
