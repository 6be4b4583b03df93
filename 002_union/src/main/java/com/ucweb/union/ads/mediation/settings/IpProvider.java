package com.ucweb.union.ads.mediation.settings;

import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.data.PreferenceStore;

/**
 * Per-process store of the config's union_data: the DSP url, client ip and type of each slot.
 */
public class IpProvider extends PreferenceStore {
    protected IpProvider() {
        super("UnionDataD" + AppInfo.getProcessName());
    }

    public final String getIp(String slotId) {
        // Both lookups give an empty string for a slot without data.
        return getString("ip_" + slotId, "");
    }

    public final String getRequestUrl(String slotId) {
        return getString("slot_" + slotId, "");
    }
}
