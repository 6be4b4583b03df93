package com.ucweb.union.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ucweb.union.ads.AdUtils;

/**
 * A named SharedPreferences file.
 */
public class PreferenceStore {
    private final String name;

    protected PreferenceStore(String name) {
        this.name = name;
    }

    public final SharedPreferences getPreferences() {
        // Looked up again on every call. AdUtils.context must be set first, and MODE_PRIVATE keeps
        // the file private to this app.
        return AdUtils.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public final void putString(String key, String value) {
        // Each put is a separate edit. Both apply() and commit() update memory at once, so a read
        // right after sees the new value.
        SharedPrefsHelper.apply(getPreferences().edit().putString(key, value));
    }

    public final int getInt(String key, int defValue) {
        // A key stored with a different type makes the getter throw ClassCastException.
        return getPreferences().getInt(key, defValue);
    }

    public final void putInt(String key, int value) {
        SharedPrefsHelper.apply(getPreferences().edit().putInt(key, value));
    }

    public final long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public final void putLong(String key, long value) {
        SharedPrefsHelper.apply(getPreferences().edit().putLong(key, value));
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public final void putBoolean(String key, boolean value) {
        SharedPrefsHelper.apply(getPreferences().edit().putBoolean(key, value));
    }
}
