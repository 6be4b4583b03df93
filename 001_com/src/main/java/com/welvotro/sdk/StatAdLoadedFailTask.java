/*
 * Carries the request params and the failure state; running it, on the main thread, submits the
 * matching log task to PluginExecutor.
 */
package com.welvotro.sdk;

import com.welvotro.sdk.utils.InitParam;
import com.welvotro.sdk.utils.PluginExecutor;

final class StatAdLoadedFailTask implements Runnable {
    final String state;
    final InitParam param;

    StatAdLoadedFailTask(InitParam param, String state) {
        this.param = param;
        this.state = state;
    }

    public final void run() {
        PluginExecutor.getInstance().submit(new StatAdLoadedFailLogTask(this));
    }
}
