package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Image preloading statistics.
 */
public final class StatHelper {
    public static final String IMAGE_LOAD_SUCCESS = "1";
    public static final String IMAGE_LOAD_FAIL = "0";

    /**
     * status is IMAGE_LOAD_SUCCESS or IMAGE_LOAD_FAIL. costMs arrives already formatted as a
     * string of milliseconds.
     */
    public static void statImageLoad(String status, String costMs, String url, String adnName) {
        OtherEVInfo info = new OtherEVInfo("product", "img_load");
        info.put("status", status);
        info.put("cost", costMs);
        info.put("url", url);
        info.put("adn", adnName);
        AdUtils.pegDev(info);
    }

    /**
     * The class has only static members and no instances.
     */
    private StatHelper() {
    }
}
