/*
 * First step of the expire chain: it carries the ad and reason and, when run, posts a
 * StatAdExpireDelayTask to the main thread.
 */
package com.welvotro.sdk;

import com.welvotro.sdk.ads.FlashAd;

final class StatAdExpireTask implements Runnable {

    final String reason;
    final FlashAd ad;

    StatAdExpireTask(FlashAd ad, String reason) {
        this.ad = ad;
        this.reason = reason;
    }

    public final void run() {
        SdkApplication.postDelayed(new StatAdExpireDelayTask(this));
    }
}
