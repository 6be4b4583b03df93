package com.ucweb.union.ads.mediation.prefs;

import com.ucweb.union.data.PreferenceStore;

/**
 * Debug settings of the mediation layer.
 */
public class MediationPrefs extends PreferenceStore {
    protected MediationPrefs() {
        // The name has no process suffix, so every process uses the same store name.
        super("MediationPrefs");
    }
}
