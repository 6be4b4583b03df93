/*
 * Logs an "ad_loaded" flashad event for the ad held by its StatAdLoadedTask. It records slot, skip
 * flag, ad style and js-tag flag, all read on the executor thread at run time.
 */
package com.welvotro.sdk;

import com.welvotro.bean.LTInfo;

final class StatAdLoadedLogTask implements Runnable {

    private StatAdLoadedTask task;

    StatAdLoadedLogTask(StatAdLoadedTask task) {
        this.task = task;
    }

    public final void run() {
        String eventid = "ad_loaded";
        LTInfo statLoadedInfo = new LTInfo("flashad", eventid);
        statLoadedInfo.put("pub", this.task.ad.getSlotId());
        statLoadedInfo.put("is_skip", this.task.ad.getIsSkipString());
        statLoadedInfo.put("ad_style", this.task.ad.getAdStyle());
        statLoadedInfo.put("is_jstag", this.task.ad.isJsTagString());
        ULinkAdSdk.statLog(statLoadedInfo);
    }
}
