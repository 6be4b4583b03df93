package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Sends one "deeplink_load" product event with a publisher and an id.
 */
public final class DeeplinkLoadTask implements Runnable {

    private String publisher;
    private String id;

    public DeeplinkLoadTask(String publisher, String id) {
        this.publisher = publisher;
        this.id = id;
    }

    @Override
    public void run() {
        OtherEVInfo info = new OtherEVInfo("product", "deeplink_load");
        info.put("pub", publisher);
        info.put("id", id);
        AdUtils.pegProduct(info);
    }

}
