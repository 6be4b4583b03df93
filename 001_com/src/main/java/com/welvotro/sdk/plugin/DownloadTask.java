package com.welvotro.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.config.UpdateConfig;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.log.StatsReporter;

/**
 * 下载升级的jar包，校验后替换当前jar
 * DownloadTask
 */
final class DownloadTask implements Runnable {
    private JarPluginManager manager;

    /**
     * 升级信息
     */
    private UpdateConfig info;

    /**
     * 插件信息
     */
    private int versionCode;
    private String versionName;

    DownloadTask(JarPluginManager pm, UpdateConfig info, int versionCode, String versionName) {
        this.manager = pm;
        this.info = info;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    /**
     * Downloads to "<jar path>.tmp", checks the size and MD5, then renames the file over the live
     * jar. Every failure after the download starts deletes the temp file and returns, so the
     * current jar and its stored metadata stay as they were.
     */
    @Override
    public final void run() {
        SdkPrefs pref = SdkPrefs.getInstance();

        Context context = SdkApplication.getContext();
        String originalJarPath = CommonUtils.getJarPath(context);
        String downloadPath = originalJarPath + ".tmp";

        // 切换到新的版本进行下载前先删除老的临时文件
        if (pref.getDownloadingVersionCode() != info.getVersionCode()) {
            // Leftover temp bytes are kept only when the target version matches the one recorded
            // by the previous run.
            ImpressionTracker.deleteRecursively(downloadPath);
        }

        // Committed before downloading, so the next run can tell which version the leftover temp
        // file belongs to.
        pref.setDownloadingVersionCode(info.getVersionCode());
        pref.commit();
        StatsReporter.report("down_start", 0, "down start", "" + versionCode,
                versionName, "" + info.getVersionCode(), info.getVersionName());
        // 判断空间是否够用
        long availableSize = CommonUtils.getAvailableSize();
        long respSize = info.getSize();
        // Only the server-reported size is checked against free space. For example, a
        // 2,000,000-byte jar with 1,500,000 bytes free is reported as 5003 and nothing is
        // downloaded.
        if (respSize <= availableSize) {
            boolean downResult = false;
            // 最多下载三次
            final int maxDownCount = 3;
            // At most three attempts. A retry report follows every failed attempt, including the
            // last, so a total failure gives three down_retry reports and then one down_fail 5001.
            for (int i = 0; i < maxDownCount; i++) {
                downResult = JarPluginManager.downloadJar(info.getDownloadUrl(), info.getSize(),
                        info.getMd5());
                if (downResult) {
                    break;
                }
                StatsReporter.report("down_retry", 0, "down retry count:" + (i + 1),
                        "" + versionCode, versionName, "" + info.getVersionCode(), info.getVersionName());
            }
            // 下载三次后还是不成功
            if (!downResult) {
                StatsReporter.report("down_fail", 5001,
                        "retry " + maxDownCount + " times.", "" + versionCode, versionName,
                        "" + info.getVersionCode(), info.getVersionName());
                ImpressionTracker.deleteRecursively(downloadPath);
                if (ISBuildConfig.DEBUG) {
                    Log.d("JarPluginManager", "down fail file delete.");
                }
                return;
            }
            // 验证文件的正确性
            String errorMsg = JarPluginManager.verifyFile(downloadPath, info.getMd5(),
                    info.getSize());
            if (errorMsg != null) {
                StatsReporter.report("down_fail", 5002, errorMsg, "" + versionCode,
                        versionName, "" + info.getVersionCode(), info.getVersionName());
                ImpressionTracker.deleteRecursively(downloadPath);
                if (ISBuildConfig.DEBUG) {
                    Log.d("JarPluginManager", "down fail file delete.");
                }
                return;
            }
            // rename file
            boolean renamed = CommonUtils.renameFile(downloadPath, originalJarPath);
            if (!renamed) {
                StatsReporter.report("down_fail", 5004, "rename fail, src:"
                        + downloadPath + ", dst:" + originalJarPath,
                        "" + versionCode, versionName, "" + info.getVersionCode(), info.getVersionName());
                ImpressionTracker.deleteRecursively(downloadPath);
                if (ISBuildConfig.DEBUG) {
                    Log.d("JarPluginManager", "down fail file delete.");
                }
                return;
            }

            StatsReporter.report("down_success", 0, "down success", "" + versionCode, versionName,
                    "" + info.getVersionCode(), info.getVersionName());

            // Metadata is written only after the rename succeeds, so the stored size and MD5
            // describe the file now at the jar path; loadJar passes them to the load task.
            pref.disableBackup(false);
            pref.setJarVersionCode(info.getVersionCode());
            pref.setJarVersionName(info.getVersionName());
            pref.setJarSize(info.getSize());
            pref.setJarMd5(info.getMd5());
            pref.commit();
        } else {
            StatsReporter.report("down_fail", 5003,
                    "Rom no space. need: " + respSize + " availableSize: " + availableSize, "" + versionCode,
                    versionName, "" + info.getVersionCode(), info.getVersionName());
        }
    }
}
