package com.ucweb.union.ads.db;

/**
 * One row of ad_local: the ad's JSON data and extras as they were kept for its slot.
 */
public final class AdRecord {
    public String id;
    public String slotId;
    public String adn;
    public String placement;
    public String data;
    public long time;
    public String map;
    public String extend;
    /**
     * Kept in the integer cpt column, which defaults to 0 (false).
     */
    public boolean cpt;

    @Override
    public String toString() {
        return "id:" + id + " slotId:" + slotId + " adn:" + adn + " time:" + time + " cpt:" + cpt;
    }
}
