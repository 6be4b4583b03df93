/*
 * Keeps, in a per-process preference file, a slot id for each key-value map's hash; a null map
 * uses "slot_id_0", and an unsaved slot id reads as "".
 */
package com.ucweb.union.ads.mediation.settings;

import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.data.PreferenceStore;

import java.util.Map;

public class KvSlotSettings extends PreferenceStore {
    protected KvSlotSettings() {
        super("KVSlotIdD" + AppInfo.getProcessName());
    }

    public final String getSlotId(Map<String, String> kv) {
        return this.getString("slot_id_" + (kv == null ? 0 : kv.toString().hashCode()), "");
    }
}
