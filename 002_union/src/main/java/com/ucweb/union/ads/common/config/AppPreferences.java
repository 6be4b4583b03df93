/*
 * Preference store named after the app's package plus "_preferences", e.g. package "a.b" gives
 * "a.b_preferences".
 */
package com.ucweb.union.ads.common.config;

import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.data.PreferenceStore;

public class AppPreferences extends PreferenceStore {

    protected AppPreferences() {
        super(AppInfo.getPackageName() + "_" + "preferences");
    }
}
