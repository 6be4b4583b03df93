package com.welvotro.sdk.plugin;

import android.content.Context;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.config.SdkPrefs;

/**
 * 加载完毕后备份当前jar并记录备份信息
 * UpdateStateTask
 */
final class UpdateStateTask implements Runnable {
    /**
     * 当前插件的VersionCode
     */
    private int versionCode;

    /**
     * 当前插件的VersionName
     */
    private String versionName;

    UpdateStateTask(JarPluginManager manager, int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    @Override
    public final void run() {
        // Backs up only when isBackup() reports none, so an existing backup is kept even after a
        // newer jar loads. The version comes from the loaded jar, while the MD5 and size are read
        // from the jar prefs at run time. Nothing is recorded unless the copy succeeds.
        Context context = SdkApplication.getContext();
        String backupPath = CommonUtils.getBackupPath(context);
        String jarPath = CommonUtils.getJarPath(context);
        SdkPrefs prefs = SdkPrefs.getInstance();
        // 无备份时直接进行
        if (!prefs.isBackup()) {
            boolean copyResult = CommonUtils.copyFile(jarPath, backupPath);
            if (copyResult) {
                prefs.setBackupVersionCode(versionCode);
                prefs.setBackupVersionName(versionName);
                prefs.setBackupMd5(prefs.getJarMd5());
                prefs.setBackupSize(prefs.getJarSize());
                prefs.commit();
            }
        }
    }
}
