/*
 * Starts an early splash ad load from init parameters: it builds an ad request and hands it to a
 * new SplashAd. The lazily created singleton holds no state, and preloading is a static call that
 * does not need it.
 */
package com.ucweb.union.ads.mediation.controller;

import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.SplashAd;
import com.welvotro.sdk.utils.InitParam;
import com.ucweb.union.base.util.StringUtil;

public class SplashPreloader {
    private static SplashPreloader instance;

    private SplashPreloader() {
    }

    public static SplashPreloader getInstance() {
        if (instance == null) {
            synchronized (SplashPreloader.class) {
                if (instance == null) {
                    instance = new SplashPreloader();
                }
            }
        }
        return instance;
    }

    public static void preloadSplashAd(InitParam param){
        String slotId = param.getSlotId();
        String bid = param.getBid();
        String channel = param.getChannel();
        String startCount = param.getStartCount();
        String mode = param.getMode();
        // The slot id goes in unchanged as pub. Bid, channel, start count and mode become an empty
        // string when StringUtil.isEmpty reports them empty.
        AdRequest adRequest = AdRequest.newBuilder()
                .pub(slotId)
                .bid(StringUtil.isEmpty(bid) ? "" : bid)
                .channel(StringUtil.isEmpty(channel) ? "" : channel)
                .startCount(StringUtil.isEmpty(startCount) ? "" : startCount)
                .keyMode(StringUtil.isEmpty(mode) ? "" : mode)
                .build();
        SplashAd splashAd = new SplashAd(SdkApplication.getContext());
        splashAd.preLoadAd(adRequest);
    }

}
