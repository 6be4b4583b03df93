package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.common.statistic.log.StatEvent;

/**
 * An ad event of a slot: its action, slot id and network name.
 */
public class StatisticInfo extends StatEvent {
    public StatisticInfo(String action, String slotId, String adnName) {
        put("action", action);
        put("asid", slotId);
        put("adn", adnName);
    }

    /**
     * This form sets "id" instead of "asid" and has no "adn" field.
     */
    public StatisticInfo(String action, String id) {
        put("action", action);
        put("id", id);
    }
}
