package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.common.statistic.log.StatEvent;

/**
 * A check on the assets an ad network returned: its category and action.
 */
public class AssertEVInfo extends StatEvent {
    public AssertEVInfo(String category, String action) {
        // Only category and action are set here. Callers add the rest.
        put("category", category);
        put("action", action);
    }
}
