package com.welvotro.sdk.plugin;

import android.util.Log;
import android.widget.Toast;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.log.StatsReporter;
import com.welvotro.sdk.utils.PluginExecutor;

/**
 * SDK插件加载结果的回调函数实现
 * PluginLoadCallback
 */
final class PluginLoadCallback implements JarLoader.LoadCallback {
    /**
     * 外层的PluginManager
     */
    final JarPluginManager manager;

    /**
     * 开始加载的时间
     */
    private long startTime;

    PluginLoadCallback(JarPluginManager pm, long start) {
        this.manager = pm;
        this.startTime = start;
    }

    @Override
    public final void onError(int errorCode, String errorMsg, String versionName, int versionCode) {
        if (ISBuildConfig.DEBUG) {
            Log.e("JarPluginManager", "jar load fail! code :" + errorCode + " msg : " + errorMsg);
        }

        if (ISBuildConfig.DEBUG) {
            String errorInfo = String.format("加载包失败 %d %s", errorCode, errorMsg);
            Toast.makeText(SdkApplication.getContext(), errorInfo, Toast.LENGTH_LONG).show();
        }

        // Clearing the flag lets a later load() start a new attempt. Queued listeners stay queued
        // until a later load succeeds.
        manager.loading = false;

        StatsReporter.report("load_fail", errorCode, errorMsg, "" + versionCode, versionName);
        // load fail than just restore backup jar
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public final void run() {
                JarPluginManager.restoreBackupJar();
            }
        });
    }

    @Override
    public final void onSuccess(PluginClassLoader classLoader) {
        long loadSucCost = System.currentTimeMillis() - startTime;
        if (ISBuildConfig.DEBUG) {
            Log.d("JarPluginManager", "load success. cost:" + loadSucCost);
        }
        StatsReporter.report("load_success", 0, "total load success.", loadSucCost, "" + classLoader.getSdkVersionCode(),
                classLoader.getSdkVersionName());

        // Assigned before notifying, so listeners and isLoaded() already see the plugin.
        manager.plugin = classLoader;
        manager.notifyListeners();

        // 加载成功发起升级请求
        JarPluginManager.requestUpdate(manager, classLoader.getSdkVersionCode(), classLoader.getSdkVersionName());
        // jar包加载成功，判断备份是否存在
        int versionCode = classLoader.getSdkVersionCode();
        String versionName = classLoader.getSdkVersionName();
        JarPluginManager.backupJar(manager, versionCode, versionName);

        // 无论是否任务执行成功都将loading关掉
        manager.loading = false;
    }
}
