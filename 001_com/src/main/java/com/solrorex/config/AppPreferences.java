/*
 * Keeps eight app settings in memory, backed by the private SharedPreferences file "lt_pref".
 * These are a download id, update-check and crash times, a crash count, a shift mode, a product
 * count, a shake flag and a first-install flag. The one shared instance loads every value when it
 * is created. Setters change only the in-memory copy. Nothing reaches storage until save() writes
 * all eight back together, so callers must call save() after changes they want kept.
 */
package com.solrorex.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AppPreferences {

    private long downloadId;
    private long lastCheckUpdateTime;
    private long lastCrashTime;
    private int crashCount;
    private int shiftMode;
    private int showNeedProductCount;
    private boolean needOpenShake;
    private boolean isFirstInstall;

    private SharedPreferences prefs;

    private static AppPreferences instance;

    /**
     * These defaults are overwritten straight away by load(), whose own defaults decide first-run
     * values; shiftMode, for instance, ends up 2 rather than 0 when nothing is stored.
     */
    private AppPreferences(Context ctx) {
        crashCount = 0;
        lastCrashTime = 0;
        shiftMode = 0;
        showNeedProductCount = 0;
        needOpenShake = false;
        isFirstInstall = true;

        // This local shadows the field; load() is what stores it in the field that save() later
        // edits.
        SharedPreferences prefs = ctx.getSharedPreferences("lt_pref", Context.MODE_PRIVATE);
        load(prefs);
    }

    /**
     * Double-checked lazy creation; only the first call's context is used.
     */
    public static AppPreferences getInstance(Context ctx) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(ctx);
                }
            }
        }

        return instance;
    }

    private void load(SharedPreferences prefs) {
        this.prefs = prefs;

        // Keys and types must match those used in save(); changing a key in only one place leaves
        // the stored value behind and reads back the default.
        downloadId = prefs.getLong("downloadId", 0);
        lastCheckUpdateTime = prefs.getLong("lastCheckUpdateTime", 0);
        shiftMode = prefs.getInt("shiftMode", 2);
        crashCount = prefs.getInt("crashCount", 0);
        lastCrashTime = prefs.getLong("lastCrashTime", 0);
        showNeedProductCount = prefs.getInt("showNeedPruductCnt", 0);
        needOpenShake = prefs.getBoolean("needOpenShake", false);
        isFirstInstall = prefs.getBoolean("isFirstInstall", true);

    }

    @TargetApi(9)
    public void save() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("downloadId", downloadId);
        editor.putLong("lastCheckUpdateTime", lastCheckUpdateTime);
        editor.putInt("shiftMode", shiftMode);
        editor.putLong("lastCrashTime", lastCrashTime);
        editor.putInt("crashCount", crashCount);
        editor.putInt("showNeedPruductCnt", showNeedProductCount);
        editor.putBoolean("needOpenShake", needOpenShake);
        editor.putBoolean("isFirstInstall", isFirstInstall);

        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without a result; commit() writes synchronously where apply() is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long id) {
        downloadId = id;
    }

    public void setLastCheckUpdateTime(long time) {
        lastCheckUpdateTime = time;
    }

    public long getLastCrashTime() {
        return lastCrashTime;
    }

    public void setLastCrashTime(long lastCrashTime) {
        this.lastCrashTime = lastCrashTime;
    }

    public int getCrashCount() {
        return crashCount;
    }

    public void setCrashCount(int crashCount) {
        this.crashCount = crashCount;
    }

    public void setShiftMode(int shiftMode) {
        this.shiftMode = shiftMode;
    }

    public int getShiftMode() {
        return this.shiftMode;
    }

    public int getShowNeedProductCount() {
        return showNeedProductCount;
    }

    public void setShowNeedProductCount(int showNeedProductCount) {
        this.showNeedProductCount = showNeedProductCount;
    }

    public boolean isNeedOpenShake() {
        return needOpenShake;
    }

    public void setNeedOpenShake(boolean needOpenShake) {
        this.needOpenShake = needOpenShake;
    }

    public boolean isFirstInstall() {
        return isFirstInstall;
    }

    public void setFirstInstall(boolean firstInstall) {
        isFirstInstall = firstInstall;
    }
}
