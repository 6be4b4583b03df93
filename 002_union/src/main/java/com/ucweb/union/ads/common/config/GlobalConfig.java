/*
 * Preference store named "GlobalConfigD" plus the value of AppInfo.getProcessName(); getStatUrl
 * falls back to "" and isClosed to false when their keys are absent.
 */
package com.ucweb.union.ads.common.config;

import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.data.PreferenceStore;

/**
 * 全局配置
 */
public class GlobalConfig extends PreferenceStore {

    public static String cachedKey;
    public static String cachedValue;

    protected GlobalConfig() {
        super("GlobalConfigD" + AppInfo.getProcessName());
    }

    public final String getStatUrl() {
        return getString("stat_url", "");
    }

    public final boolean isClosed() {
        return getBoolean("close", false);
    }
}
