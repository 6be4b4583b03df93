/*
 * Requests configuration for a single placement id, which serves as key, source, placement id and
 * checksum salt. The request also carries "placement_id" and an "ad_slot" value. That value is
 * read from AppSettings under "adslot" plus the id and falls back to "d_ad_slot" when none is
 * stored.
 */
package com.ucweb.union.ads.mediation.config;

import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.ads.mediation.settings.AppSettings;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlacementRequest extends MediationConfigLoader {
    private String placementId;

    public PlacementRequest(String unitId, String appId, String placementId, Map<String, Object> map) {
        super(unitId, appId, map);
        this.placementId = placementId;
    }

    @Override
    public final String getKey() {
        return placementId;
    }

    @Override
    final void putExtras(JSONObject jo) throws JSONException {
        jo.put("placement_id", placementId);
        jo.put("ad_slot", ServiceLocator.get(AppSettings
                .class).getString("adslot" + placementId, "d_ad_slot"));
    }

    @Override
    public final String getSource() {
        return placementId;
    }

    @Override
    public final String getPlacementId() {
        return placementId;
    }

    @Override
    final String getSalt() {
        return placementId;
    }
}
