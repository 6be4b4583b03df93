/*
 * Logs an "ad_loaded_f" flashad event with the slot id and the failure state read from its
 * StatAdLoadedFailTask; getFlashAd passes states "0" to "3".
 */
package com.welvotro.sdk;

import com.welvotro.bean.LTInfo;

final class StatAdLoadedFailLogTask implements Runnable {
    private StatAdLoadedFailTask task;

    StatAdLoadedFailLogTask(StatAdLoadedFailTask task) {
        this.task = task;
    }

    public final void run() {
        String eventid = "ad_loaded_f";
        LTInfo statLoadedfailInfo = new LTInfo("flashad", eventid);
        statLoadedfailInfo.put("pub", this.task.param.getSlotId());
        statLoadedfailInfo.put("state", this.task.state);
        ULinkAdSdk.statLog(statLoadedfailInfo);
    }
}
