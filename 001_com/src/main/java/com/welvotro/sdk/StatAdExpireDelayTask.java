/*
 * Second step of the ad-expire chain: run on the main thread, it moves the logging onto
 * PluginExecutor.
 */
package com.welvotro.sdk;

import com.welvotro.sdk.utils.PluginExecutor;

final class StatAdExpireDelayTask implements Runnable {

    final StatAdExpireTask task;

    StatAdExpireDelayTask(StatAdExpireTask task) {
        this.task = task;
    }

    public final void run() {
        PluginExecutor.getInstance().submit(new StatAdExpireLogTask(this));
    }
}
