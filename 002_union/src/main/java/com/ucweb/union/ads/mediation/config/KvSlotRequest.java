/*
 * Requests configuration for a key-value targeting map instead of a placement id. The hash of the
 * map's toString serves as both request key and checksum salt. The map is sent as a "kv" array of
 * key/value objects. A slot id parsed from the response is stored in KvSlotSettings under
 * "slot_id_" plus that same hash, and getPlacementId reads it back from there.
 */
package com.ucweb.union.ads.mediation.config;

import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.ads.mediation.settings.KvSlotSettings;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KvSlotRequest extends MediationConfigLoader {
    private final Map<String, String> kvs;
    private String hash;
    private KvSlotSettings slotSettings;

    public KvSlotRequest(String unitId, String appId, Map<String, String> kv, Map<String, Object>
            map) {
        super(unitId, appId, map);
        kvs = kv;
        // kv must be non-null here, and the hash is taken only once, while onSlotParsed and
        // getPlacementId recompute it from the current map.
        hash = String.valueOf(kvs.toString().hashCode());
        slotSettings = ServiceLocator.get(KvSlotSettings.class);
    }

    @Override
    public final String getKey() {
        return hash;
    }

    @Override
    protected final void onSlotParsed(String slotId) {
        // Builds the same key that KvSlotSettings.getSlotId reads, so the saved slot id is what
        // getPlacementId later returns.
        slotSettings.putString("slot_id_" + (kvs == null ? 0 :
                kvs.toString().hashCode()), slotId);
    }

    @Override
    final void putExtras(JSONObject jo) throws JSONException {
        JSONArray kvArray = new JSONArray();

        // Entries are written in the map's iteration order.
        for (Map.Entry<String, String> entry : kvs.entrySet()) {
            JSONObject kvObject = new JSONObject();
            kvObject.put("key", entry.getKey());
            kvObject.put("value", entry.getValue());
            kvArray.put(kvObject);
        }

        jo.put("kv", kvArray);
    }

    @Override
    public final String getSource() {
        return kvs.toString();
    }

    @Override
    public final String getPlacementId() {
        return this.slotSettings.getSlotId(this.kvs);
    }

    @Override
    final String getSalt() {
        return hash;
    }
}
