package com.ucweb.union.ads.app;

import com.ucweb.union.ads.common.statistic.log.StatEvent;

import java.util.List;

/**
 * Statistics records of the union HTML ads.
 */
public final class EventBuilder {

    /**
     * A url the ad's page opened: by itself (auto) or after a touch.
     */
    public static StatEvent buildUrlEvent(String adId, String url, boolean auto) {
        StatEvent event = new StatEvent();
        event.put("ev_ac", "ad_url");
        event.put("id", adId);
        event.put("url", url);
        // Sent as "1" or "0".
        event.put("auto", auto ? "1" : "0");
        return event;
    }

    /**
     * The ad page's size once its resources loaded, and the resource urls.
     */
    public static StatEvent buildResourceEvent(String adId, int dpWidth, int dpHeight, int pxWidth, int pxHeight, List<String> urls) {
        StatEvent event = new StatEvent();
        event.put("ev_ac", "ad_resource");
        event.put("id", adId);
        // For example, 360 by 640 gives "360x640".
        event.put("dp", dpWidth + "x" + dpHeight);
        event.put("px", pxWidth + "x" + pxHeight);
        // This is the list's toString, such as "[a, b]", or "null" for a null list.
        event.put("urls", String.valueOf(urls));
        return event;
    }
}
