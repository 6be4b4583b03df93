/*
 * Builds ad requests for one publisher id from a fixed set of targeting values and hands them to a
 * NativeAd through its load, preload or get call. Apart from pubId, every value is a literal, so
 * each call sends the same keys and values. Three of the four methods then record the request with
 * the AdStatsReporter singleton. The call to the ad always comes before the stats record. Only
 * preloadDemoAd both checks the ad for null and records the request.
 */
package com.solrorex.core;

import com.welvotro.sdk.ads.AdRequest;
import com.welvotro.sdk.ads.NativeAd;
import com.adstats.AdStatsReporter;

public class AdLoader {
    /**
     * Does nothing when ad is null, and records no stats. Unlike the other methods, it sends
     * articleId, cp and channel as numbers rather than strings. It puts the "pageno" key twice,
     * first as "1" and then as 8, and never calls the builder's pageNo method.
     */
    public static void loadDemoAd(String pubId, NativeAd ad){
        if (null != ad)
            ad.loadAd(AdRequest.newBuilder().pub(pubId)
                    .map("articleId", 234)
                    .map("cp", 12356L)
                    .map("channel", 898989)
                    .map("keyword", "keyword")
                    .map("url", "www.hello.com")
                    .map("pageno", "1").map("bid", 355)
                    .map("pageno", 8)
                    .map("latitude", 11)
                    .map("longitude", 10d)
                    .map("country", "IN")
                    .map("province", "uttar pradesh")
                    .map("city", "noida")
                    .map("sver", "sver")
                    .build());
    }

    /**
     * Sends the same string-valued parameters as fetchDemoAd and loadDefaultAd, through preLoadAd.
     * It also sets pageNo("3") on the builder, alongside the "setting_1" value mapped under
     * "pageno".
     */
    public static void preloadDemoAd(String pubId, NativeAd ad){
        if (null != ad) {
                ad.preLoadAd(AdRequest.newBuilder().pub(pubId)
                        .map("articleId", "setting_atricleId1")
                        .map("cp", "seting_cp1")
                        .map("channel", 999999L)
                        .map("keyword", "setting_native keyword1")
                        .map("url", "www.setting.com")
                        .map("pageno", "setting_1").map("bid", 355)
                        .map("latitude", 11)
                        .map("longitude", 10d)
                        .map("country", "IN")
                        .map("province", "uttar pradesh")
                        .map("city", "noida")
                        .pageNo("3")
                        .map("sver", "sver")
                        .build());
                // Only reached when ad is non-null and preLoadAd returned without throwing, so a
                // null ad leaves the stats count unchanged.
                AdStatsReporter.getInstance().recordRequest(pubId);
            }
    }

    /**
     * There is no null check here, so ad must be non-null. A null ad throws NullPointerException
     * before the request is recorded.
     */
    public static void fetchDemoAd(String pubId, NativeAd ad){
            ad.getAd(AdRequest.newBuilder().pub(pubId)
                    .map("articleId", "setting_atricleId1")
                    .map("cp", "seting_cp1")
                    .map("channel", 999999L)
                    .map("keyword", "setting_native keyword1")
                    .map("url", "www.setting.com")
                    .map("pageno", "setting_1").map("bid", 355)
                    .pageNo("3")
                    .map("latitude", 11)
                    .map("longitude", 10d)
                    .map("country", "IN")
                    .map("province", "uttar pradesh")
                    .map("city", "noida")
                    .map("sver", "sver")
                    .build());
            AdStatsReporter.getInstance().recordRequest(pubId);
    }

    /**
     * Builds the same request as fetchDemoAd but passes it to loadAd. Like fetchDemoAd, it
     * requires a non-null ad.
     */
    public static void loadDefaultAd(String pubId, NativeAd ad){
                ad.loadAd(AdRequest.newBuilder().pub(pubId)
                        .map("articleId", "setting_atricleId1")
                        .map("cp", "seting_cp1")
                        .map("channel", 999999L)
                        .map("keyword", "setting_native keyword1")
                        .map("url", "www.setting.com")
                        .map("pageno", "setting_1").map("bid", 355)
                        .pageNo("3")
                        .map("latitude", 11)
                        .map("longitude", 10d)
                        .map("country", "IN")
                        .map("province", "uttar pradesh")
                        .map("city", "noida")
                        .map("sver", "sver")
                        .build());

                AdStatsReporter.getInstance().recordRequest(pubId);
    }
}
