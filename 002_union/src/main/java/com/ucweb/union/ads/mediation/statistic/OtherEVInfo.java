package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.common.statistic.log.StatEvent;

/**
 * A plug-in event that is not tied to one ad: its category and action.
 */
public class OtherEVInfo extends StatEvent {
    /**
     * Callers add their own fields with put after these two.
     */
    public OtherEVInfo(String category, String action) {
        put("category", category);
        put("action", action);
    }
}
