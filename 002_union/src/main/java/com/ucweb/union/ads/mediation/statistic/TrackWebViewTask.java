package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

/**
 * Reports a tracking URL opened in a web view.
 */
public final class TrackWebViewTask implements Runnable {
    private final String triggerTrack;
    private final String assetId;
    private final String triggerType;
    private final String url;
    private final String adType;
    private final String rate;
    private final String weight;

    /**
     * The parameters come in the same order as the fields are sent in run.
     */
    public TrackWebViewTask(String triggerTrack, String assetId, String triggerType, String url, String adType, String rate, String weight) {
        this.triggerTrack = triggerTrack;
        this.assetId = assetId;
        this.triggerType = triggerType;
        this.url = url;
        this.adType = adType;
        this.rate = rate;
        this.weight = weight;
    }

    @Override
    public void run() {
        // As an OtherEVInfo, this event has no "asid" or "adn". The asset id goes under "id".
        // Every value, including rate and weight, is sent as the string given.
        OtherEVInfo info = new OtherEVInfo("ad", "track_webview");
        info.put("track", triggerTrack);
        info.put("id", assetId);
        info.put("type", triggerType);
        info.put("url", url);
        info.put("ad_type", adType);
        info.put("rate", rate);
        info.put("weight", weight);
        AdUtils.pegProduct(info);
    }
}
