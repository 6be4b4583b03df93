/*
 * Caches SDK settings from the "sdk_pref" preferences file in fields. The constructor reads every
 * key once, the setters change only the fields, and commit() writes most fields back in one edit,
 * so a setter has no lasting effect until commit runs. Two switches are handled apart from this:
 * setSdkOn writes its key straight to the file, and isDyLogSwitch reads its key from the file on
 * each call. Neither key is written by commit.
 */
package com.welvotro.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;

public class SdkPrefs {

    /**
     * Created on the first getInstance call. The constructor calls SdkApplication.getContext(), so
     * that context must be set before then.
     */
    private static SdkPrefs instance;
    private SharedPreferences prefs;

    public static SdkPrefs getInstance() {
        if (instance == null) {
            synchronized (SdkPrefs.class) {
                if (instance == null) {
                    instance = new SdkPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Defaults of -1 or "" remain when the file has no value for the key.
     */
    private int jarVersionCode = -1;
    private String jarVersionName = "";
    private long jarSize = -1;
    private String jarMd5 = "";
    private String appChannel = "";
    private String appId = "";
    private int downloadingVersionCode = -1; // 正在下载的JAR版本
    private String backupVersionName = "";
    private int backupVersionCode = -1;
    private long backupSize = -1;
    private String backupMd5 = "";
    private boolean backup;
    /**
     * With no stored value, lastAssetsVersionCode is 0 and lastAssetsVersionName and sver are
     * null.
     */
    private int lastAssetsVersionCode;
    private String lastAssetsVersionName;

    private String sver;

    // Sdk开关
    private boolean sdkOn;

    private boolean dyLogSwitch;

    private SdkPrefs() {
        this.prefs = SdkApplication.getContext().getSharedPreferences("sdk_pref", Context.MODE_PRIVATE);
        this.jarVersionCode = prefs.getInt("local_jar_vcode", this.jarVersionCode);
        this.jarSize = prefs.getLong("jar_size", this.jarSize);
        this.jarVersionName = prefs.getString("local_jar_vname", this.jarVersionName);
        this.jarMd5 = prefs.getString("jar_md5", this.jarMd5);
        this.appChannel = prefs.getString("app_channel", this.appChannel);
        this.appId = prefs.getString("app_id", this.appId);
        this.downloadingVersionCode = prefs.getInt("jar_d_vcode", this.downloadingVersionCode);
        this.lastAssetsVersionCode = prefs.getInt("last_assets_version_code", this.lastAssetsVersionCode);
        this.lastAssetsVersionName = prefs.getString("last_assets_version_name", this.lastAssetsVersionName);
        this.sver = prefs.getString("sver", this.sver);
        // The SDK counts as on and dynamic logging as off when neither key has been stored.
        this.sdkOn = prefs.getBoolean("sdk_on", true);
        this.dyLogSwitch = prefs.getBoolean("dy_log_switch", false);
        this.backupVersionCode = prefs.getInt("bk_version_code", this.backupVersionCode);
        this.backupVersionName = prefs.getString("bk_version_name", this.backupVersionName);
        this.backupMd5 = prefs.getString("bk_md5", this.backupMd5);
        this.backupSize = prefs.getLong("bk_size", this.backupSize);
        this.backup = prefs.getBoolean("bk", this.backup);

        if (ISBuildConfig.DEBUG) {
            Log.i("SdkSharePre", "JarVersionCode : " + jarVersionCode + " mJarSize:" +
                    jarSize + " mJarVersionName:" + jarVersionName + " mJarCRC: mAppChannel:" +
                    appChannel + " mAppId :" + appId + "mDownloadingVersionCode:" +
                    downloadingVersionCode + " mLastAssetsVersionCode:" + lastAssetsVersionCode +
                    " mLastAssetsVersionName:" + lastAssetsVersionName + " mSver:  " +
                    sver + " mIsSdkOn:" + sdkOn + ", mDyLogSwitch:" + dyLogSwitch);

        }
    }

    public final void setJarVersionCode(int jarVersionCode) {
        this.jarVersionCode = jarVersionCode;
    }

    public final void setJarSize(long jarSize) {
        this.jarSize = jarSize;
    }

    public final void setJarVersionName(String jarVersionName) {
        this.jarVersionName = jarVersionName;
    }

    public final void setSdkOn(boolean sdkOn) {
        if (ISBuildConfig.DEBUG) {
            Log.i("SdkSharePre", " sdk on " + sdkOn);
        }
        // Writes the file directly, without going through commit.
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("sdk_on", sdkOn);
        // apply saves asynchronously on API levels above 9; commit saves synchronously on older
        // ones.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            e.apply();
        } else {
            e.commit();
        }
    }

    /**
     * Synchronized, so concurrent commits never interleave their edits. Example:
     * setJarVersionCode(5) leaves "local_jar_vcode" unchanged in the file until this runs.
     */
    public final synchronized void commit() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("jar_md5", this.jarMd5);
        editor.putInt("local_jar_vcode", this.jarVersionCode);
        editor.putLong("jar_size", this.jarSize);
        editor.putString("local_jar_vname", this.jarVersionName);
        editor.putString("app_channel", this.appChannel);
        editor.putString("app_id", this.appId);
        editor.putInt("jar_d_vcode", this.downloadingVersionCode);
        editor.putString("last_assets_version_name", this.lastAssetsVersionName);
        editor.putInt("last_assets_version_code", this.lastAssetsVersionCode);

        editor.putString("sver", this.sver);

        editor.putString("bk_version_name", this.backupVersionName);
        editor.putInt("bk_version_code", this.backupVersionCode);
        editor.putLong("bk_size", this.backupSize);
        editor.putString("bk_md5", this.backupMd5);
        editor.putBoolean("bk", this.backup);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            editor.apply();
        } else {
            editor.commit();
        }
        if (ISBuildConfig.DEBUG) {
            Log.i("SdkSharePre", "commit JarVersionCode : " + jarVersionCode + " mJarSize:" +
                    jarSize + " mJarVersionName:" + jarVersionName + " mJarCRC: mAppChannel:" +
                    appChannel + " mAppId :" + appId + "mDownloadingVersionCode:" +
                    downloadingVersionCode + " mLastAssetsVersionCode:" + lastAssetsVersionCode +
                    " mLastAssetsVersionName:" + lastAssetsVersionName + " mSver:  " + sver +
                    " mIsSdkOn:" + sdkOn + ", mDyLogSwitch:" + dyLogSwitch +
                    ", mBackupVersionName:" + backupVersionName + ", mBackupVersionCode:" +
                    backupVersionCode);
        }
    }

    public final void setDownloadingVersionCode(int downloadingVersionCode) {
        this.downloadingVersionCode = downloadingVersionCode;
    }

    public final void setBackupSize(long size) {
        backupSize = size;
    }

    public final void setJarMd5(String md5) {
        this.jarMd5 = md5;
    }

    /**
     * Clears the flag in memory only; the file keeps the old value until commit writes "bk".
     */
    public final void disableBackup(boolean forever) {
        backup = false;
    }

    public final int getJarVersionCode() {
        return this.jarVersionCode;
    }

    public final void setLastAssetsVersionCode(int versionCode) {
        this.lastAssetsVersionCode = versionCode;
    }

    public final void setAppId(String id) {
        this.appId = id;
    }

    public final String getJarVersionName() {
        return this.jarVersionName;
    }

    public final void setBackupVersionCode(int versionCode) {
        this.backupVersionCode = versionCode;
    }

    public final void setLastAssetsVersionName(String versionName) {
        this.lastAssetsVersionName = versionName;
    }

    public final long getJarSize() {
        return this.jarSize;
    }

    public final void setSver(String sver) {
        this.sver = sver;
    }

    public final String getJarMd5() {
        return this.jarMd5;
    }

    public final void setBackupVersionName(String versionName) {
        this.backupVersionName = versionName;
    }

    public final String getAppChannel() {
        return this.appChannel;
    }

    public final void setBackupMd5(String md5) {
        backupMd5 = md5;
    }

    public final int getDownloadingVersionCode() {
        return this.downloadingVersionCode;
    }

    /**
     * The plugin writes this switch into the same file, so it is read from there each time.
     */
    public final boolean isDyLogSwitch() {return prefs.getBoolean("dy_log_switch", this.dyLogSwitch);}

    /**
     * Returns the value read in the constructor.
     */
    public final boolean isSdkOn() {return this.sdkOn;}

    public final int getBackupVersionCode() {
        return backupVersionCode;
    }

    public final String getBackupVersionName() {
        return backupVersionName;
    }

    public final long getBackupSize() {
        return backupSize;
    }

    public final String getBackupMd5() {
        return backupMd5;
    }

    public final boolean isBackup() {
        return backup;
    }
}
