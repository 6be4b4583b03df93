/*
 * Final step of the expire chain. It reaches the ad and reason through the delay task's
 * back-reference and logs an "ad_expire" flashad event with slot, link id, ad id and reason.
 */
package com.welvotro.sdk;

import com.welvotro.bean.LTInfo;

final class StatAdExpireLogTask implements Runnable {

    private StatAdExpireDelayTask delayTask;

    StatAdExpireLogTask(StatAdExpireDelayTask task) {
        this.delayTask = task;
    }

    public final void run() {
        String eventid = "ad_expire";
        LTInfo statExpiredInfo = new LTInfo("flashad", eventid);
        statExpiredInfo.put("pub", this.delayTask.task.ad.getSlotId());
        statExpiredInfo.put("ulinkId", this.delayTask.task.ad.getULinkId());
        statExpiredInfo.put("id", this.delayTask.task.ad.getId());
        statExpiredInfo.put("reason", this.delayTask.task.reason);
        ULinkAdSdk.statLog(statExpiredInfo);
    }
}
