package com.welvotro.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.config.SdkPrefs;

import java.io.File;

/**
 * 对SDK插件一次性加载的内部任务实现
 * PluginLoadTask
 */
final class PluginLoadTask implements Runnable {
    private JarPluginManager manager;

    PluginLoadTask(JarPluginManager pm) {
        this.manager = pm;
    }

    @Override
    public final void run() {
        // Re-checked here because several tasks may be queued before the first one sets the flag.
        if (!manager.isLoaded() && !manager.loading) {
            manager.loading = true;
            Context context = SdkApplication.getContext();
            String jarPath = CommonUtils.getJarPath(context);
            File jarFile = new File(jarPath);

            if (jarFile.exists()) {
                // A stored version code of exactly 110 always forces replacement with the bundled
                // jar, as does a newer bundled version.
                if (SdkPrefs.getInstance().getJarVersionCode() == 110
                        || JarPluginManager.hasNewerAssetsVersion()) {
                    // 当前sdk.jar版本为110或者存在新版本的bundle的sdk.jar
                    jarFile.delete();
                    // NOTE: 假设此次拷贝会成功
                    JarPluginManager.copyJarFromAssets();
                }
                JarPluginManager.loadJar(manager);
            } else {
                // 不存在jar文件, 优先从备份恢复，备份不在从自带的jar文件中拷贝
                if (!JarPluginManager.restoreBackupJar()) {
                    // 拷贝结果不关心
                    JarPluginManager.copyJarFromAssets();
                }
                // 加载Jar包
                JarPluginManager.loadJar(manager);
            }
            // Fetched after the load task is queued; failures are only printed and do not affect
            // loading.
            try {
                JarPluginManager.getAdvertisingId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (ISBuildConfig.DEBUG) {
                Log.d("JarPluginManager", "innerLoad: jar loaded:" + manager.isLoaded() +
                        " jar loading:" + manager.loading);
            }
        }
    }
}
