/*
 * Preference store with the fixed name "sdk_pref", which depends on neither package nor process.
 */
package com.ucweb.union.ads.common.config;

import com.ucweb.union.data.PreferenceStore;

public class SdkPreferences extends PreferenceStore {

    protected SdkPreferences() {
        super("sdk_pref");
    }
}
