package com.welvotro.sdk.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.config.UpdateConfig;
import com.welvotro.sdk.log.StatsReporter;
import com.welvotro.sdk.network.UpdateChecker;
import com.welvotro.sdk.utils.PluginExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JarPluginManager {

    private static JarPluginManager instance;

    /**
     * 获取单例，使用双重检测锁判断是否需要初始化。
     */
    public static JarPluginManager getInstance() {
        if (instance == null) {
            synchronized (JarPluginManager.class) {
                if (instance == null) {
                    instance = new JarPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 验证完整性
     * @param md5 服务器提供md5
     * @param size 服务器提供的jar文件大小
     * @return 错误信息，验证通过时为null
     */
    static String verifyFile(String path, String md5, long size) {
        File file = new File(path);

        if (!file.exists()) {
            return "file not exist";
        }

        if (size <= 0) {
            return "responseSize:" + size;
        }

        if (TextUtils.isEmpty(md5)) {
            return "response checksum:" + md5;
        }

        long downSize = file.length();
        // For example, a 1000-byte file against a server size of 1024 returns "check
        // downSize:1000, responseSize:1024" without hashing the file.
        if (file.length() != size) {
            return "check downSize:" + downSize + ", responseSize:" + size;
        }

        String saveMd5 = CommonUtils.getFileMd5(path);
        if (ISBuildConfig.DEBUG) {
            Log.d("JarPluginManager", "check plugin file md5 -> " + saveMd5);
        }

        if (!md5.equals(saveMd5)) {
            return "check checksum:" + saveMd5 + ", response checksum:" + md5;
        }

        return null;
    }

    /**
     * 发起请求判断是否需要更新
     */
    static void requestUpdate(JarPluginManager pm, int preVersionCode, String preVersionName) {
        // The callback receives the same version pair, so every report for this request carries
        // the version of the running plugin.
        StatsReporter.report("request_start", 0, "request start.", "" + preVersionCode, preVersionName,
                "", "");
        UpdateChecker.requestUpgrade(preVersionName, preVersionCode, new AdRequestCallback(pm,
                preVersionName, preVersionCode));
    }

    static void startDownload(JarPluginManager pm, UpdateConfig info, int preVersionCode, String preVersionName) {
        PluginExecutor.getInstance().submit(new DownloadTask(pm, info, preVersionCode, preVersionName));
    }

    /**
     * 下载jar包
     * @param url 下载路径
     * @param respSize 服务器提供的jar文件大小
     */
    static boolean downloadJar(String url, long respSize, String respMd5) {
        // The target path must stay the same as downloadPath in DownloadTask, which verifies and
        // renames this file.
        Context context = SdkApplication.getContext();
        return CommonUtils.downloadFile(url, CommonUtils.getJarPath(context) + ".tmp", respSize);
    }

    static void backupJar(JarPluginManager pm, int preVersionCode, String preVersionName) {
        // Runs on the plugin executor; the task copies only when no backup is recorded.
        PluginExecutor.getInstance().submit(new UpdateStateTask(pm, preVersionCode, preVersionName));
    }

    /**
     * 是否存在资产中比较新的sdk.jar
     */
    static boolean hasNewerAssetsVersion() {
        // Compares against the stored version code, not the file. For example, a bundled 120 with
        // a stored 115 returns true, and PluginLoadTask then replaces the jar with the bundled
        // copy.
        SdkPrefs pref = SdkPrefs.getInstance();
        int jarVersionCode = pref.getJarVersionCode();
        return ISBuildConfig.ASSETS_JAR_VERSION_CODE > jarVersionCode;
    }

    /**
     * 获取Google Ads ID
     */
    public static String getAdvertisingId() throws Exception {
        // Uses reflection, so the SDK runs without Play services on the classpath. A missing class
        // throws "no_gms_sdk"; any other failure, including errors thrown by the call itself,
        // throws "no_gms". On success the ID is stored under "adid".
        String id = null;
        // google服务注册广告Id
        try {
            Class clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = clientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            getInfo.setAccessible(true);
            Object adInfo = getInfo.invoke(null, SdkApplication.getContext());

            Class infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getId = infoClass.getDeclaredMethod("getId");
            id = (String) getId.invoke(adInfo);
        } catch (ClassNotFoundException e) {
            throw new Exception("no_gms_sdk");
        } catch (Throwable e){
            throw new Exception("no_gms");
        }
        SharedPreferences sharedPreferences = SdkApplication.getContext().getSharedPreferences("adid", Context.MODE_PRIVATE);
        // apply() writes asynchronously and exists from API 9; this check sends API 9 and below to
        // the synchronous commit().
        if (Build.VERSION.SDK_INT > 9) {
            sharedPreferences.edit().putString("adid", id).apply();
        } else {
            sharedPreferences.edit().putString("adid", id).commit();
        }
        return id;
    }

    /**
     * 加载jar
     */
    static void loadJar(JarPluginManager pm) {
        // The stored MD5, size and version are handed to the load task, so the file is checked
        // against whatever metadata the last copy, restore or download wrote. The start time is
        // taken here, so the reported load cost includes time waiting in the executor queue.
        if (ISBuildConfig.DEBUG) {
            Log.d("JarPluginManager", "loadJar: jar loaded start!");
        }
        Context context = SdkApplication.getContext();
        String jarPath = CommonUtils.getJarPath(context);
        SdkPrefs pref = SdkPrefs.getInstance();
        String md5 = pref.getJarMd5();
        long size = pref.getJarSize();

        String versionName = pref.getJarVersionName();
        int versionCode = pref.getJarVersionCode();

        StatsReporter.report("load_start", 0, "total load start.", "" + versionCode, versionName);

        long startTime = System.currentTimeMillis();
        PluginExecutor.getInstance().submit(
                new CheckAndLoadTask(new JarLoader(), versionCode, versionName, jarPath, md5, size,
                        new PluginLoadCallback(pm, startTime)));
    }

    /**
     * 拷贝完sdk.jar到对应的位置
     * @return true --> 拷贝成功，false --> 拷贝失败
     */
    static boolean copyJarFromAssets() {
        // Returns true only when the copy is non-empty and its MD5 was computed and stored. On any
        // false result the stored jar metadata is left as it was.
        boolean copyFromBundledJarResult = false;
        long copyStart = System.currentTimeMillis();
        String jarName = "sdk.jar";
        StatsReporter.report("copy_start", 0, "copy start.", "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                ISBuildConfig.ASSETS_JAR_VERSION_NAME);
        Context context = SdkApplication.getContext();
        AssetManager assets = context.getAssets();
        String jarPath = CommonUtils.getJarPath(context);
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            long availableSize = CommonUtils.getAvailableSize();
            inputStream = assets.open(jarName);
            // available() on the asset stream is used as the needed size for the free-space check.
            int needed = inputStream.available();

            if (needed > availableSize) {
                StatsReporter.report("copy_fail", 1004,
                        "Rom no space. need: " + needed + " availableSize: " + availableSize,
                        "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                        ISBuildConfig.ASSETS_JAR_VERSION_NAME);
            } else {
                outputStream = new FileOutputStream(jarPath);
                byte[] buf = new byte[1024];
                while (true) {
                    int read = inputStream.read(buf);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buf, 0, read);
                }

                outputStream.flush();
                if (ISBuildConfig.DEBUG) {
                    Log.d("JarPluginManager", "copy finish! path:" + jarPath);
                }

                File jarFile = new File(jarPath);
                if (!jarFile.exists()) {
                    StatsReporter.report("copy_fail", 1005, "file not create.",
                            "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                            ISBuildConfig.ASSETS_JAR_VERSION_NAME);
                    // This early return still closes both streams in the finally block.
                    return false;
                }

                long copyFileSize = jarFile.length();
                if (copyFileSize == 0) {
                    jarFile.delete();
                    StatsReporter
                            .report("copy_fail", 1002, "assets file size:" + inputStream.available()
                                    + " copy file size:" + copyFileSize,
                                    "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                                    ISBuildConfig.ASSETS_JAR_VERSION_NAME);
                } else {
                    String md5 = CommonUtils.getFileMd5(jarPath);
                    if (TextUtils.isEmpty(md5)) {
                        StatsReporter.report("copy_fail", 1001,
                                "can not get md5 from copy file.",
                                "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                                ISBuildConfig.ASSETS_JAR_VERSION_NAME);
                    } else {
                        SdkPrefs prefs = SdkPrefs.getInstance();
                        prefs.setJarMd5(md5);
                        prefs.setJarSize(copyFileSize);
                        // The bundled version is written both as the jar version and as the last
                        // assets version. hasNewerAssetsVersion() then stays false until a higher
                        // bundled version ships.
                        prefs.setLastAssetsVersionCode(ISBuildConfig.ASSETS_JAR_VERSION_CODE);
                        prefs.setLastAssetsVersionName(ISBuildConfig.ASSETS_JAR_VERSION_NAME);
                        prefs.setJarVersionCode(ISBuildConfig.ASSETS_JAR_VERSION_CODE);
                        prefs.setJarVersionName(ISBuildConfig.ASSETS_JAR_VERSION_NAME);
                        prefs.commit();
                        if (ISBuildConfig.DEBUG) {
                            Log.d("JarPluginManager", "copyJarFromAsset: md5 = " + md5
                                    + " fileSize:"
                                    + copyFileSize);
                        }
                        long copyEnd = System.currentTimeMillis();
                        long copyCost = copyEnd - copyStart;
                        StatsReporter.report("copy_success", 0, "copyJarFromAsset: md5 = " + md5
                                + " fileSize:"
                                + copyFileSize, copyCost, "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                                ISBuildConfig.ASSETS_JAR_VERSION_NAME);
                        copyFromBundledJarResult = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Also thrown when the output jar file cannot be opened, so both cases are reported as
            // 1003.
            if (ISBuildConfig.DEBUG) {
                Log.d("JarPluginManager", "copyJarFromAssets not found! " + jarName);
            }
            StatsReporter.report("copy_fail", 1003,
                    "copyJarFromAssets not found! " + jarName, "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE,
                    ISBuildConfig.ASSETS_JAR_VERSION_NAME);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            StatsReporter.report("copy_fail", 1006, "unknown " + e.toString(),
                    "" + ISBuildConfig.ASSETS_JAR_VERSION_CODE, ISBuildConfig.ASSETS_JAR_VERSION_NAME);
        } finally {
            // The input stream is closed first; an exception there skips closing the output
            // stream.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return copyFromBundledJarResult;
    }

    /**
     * 从备份恢复成当前使用的jar
     */
    static boolean restoreBackupJar() {

        // Copies rather than moves, so the backup stays available for later restores. The jar
        // metadata is replaced with the backup's only when the copy succeeds. Returns false when
        // no backup file exists.
        Context context = SdkApplication.getContext();
        String backJarPath = CommonUtils.getBackupPath(context);
        String jarPath = CommonUtils.getJarPath(context);
        SdkPrefs prefs = SdkPrefs.getInstance();
        File file = new File(backJarPath);
        boolean backupExist = file.exists();

        if (ISBuildConfig.DEBUG) {
            Log.d("JarPluginManager", "restoreBackupJar "
                    + " backup: " + backupExist + ", backup vc:" + prefs.getBackupVersionCode()
                    + ", backup vc:" + prefs.getBackupVersionName());
        }

        boolean restoreResult = false;
        if (backupExist) {
            restoreResult = CommonUtils.copyFile(backJarPath, jarPath);
            if (restoreResult) {
                prefs.setJarVersionCode(prefs.getBackupVersionCode());
                prefs.setJarVersionName(prefs.getBackupVersionName());
                prefs.setJarMd5(prefs.getBackupMd5());
                prefs.setJarSize(prefs.getBackupSize());
                prefs.commit();
            }

            if (ISBuildConfig.DEBUG) {
                Log.d("JarPluginManager", "restoreBackupJar: restore result " + restoreResult);
            }
        }
        return restoreResult;
    }

    /**
     * Guarded by the instance lock and cleared after each notification, so each queued listener is
     * called once.
     */
    private List<LoadListener> listeners = new ArrayList<>();

    /**
     * Non-null means loaded; it is set by PluginLoadCallback.onSuccess.
     */
    PluginClassLoader plugin;
    /**
     * Set by PluginLoadTask and cleared by PluginLoadCallback on both success and error.
     */
    boolean loading;

    private JarPluginManager() {

    }

    /**
     * 对外使用
     */
    public interface LoadListener {
        /**
         * 插件加载成功调用
         * @param classLoader 插件类加载器，使用PluginClassLoader加载外部使用的类
         */
        void onPluginLoadSuccess(PluginClassLoader classLoader);
    }

    /**
     * 内部使用，通知加载成功
     */
    final synchronized void notifyListeners() {
        for (LoadListener listener : listeners) {
            listener.onPluginLoadSuccess(plugin);
        }
        listeners.clear();
    }

    /**
     * 使用到的地方，请调用外层的instance
     */
    public final synchronized void load(LoadListener pluginLoader) {
        // When switched off, the listener is neither called nor kept, so it will never fire for
        // this call.
        if (!SdkPrefs.getInstance().isSdkOn()) {
            StatsReporter.report("sdk_swtich", 6001, "sdk_off");
            // sdk off so doing nothing
            return;
        }
        // If already loaded, the listener runs on the caller's thread. Otherwise it is queued and
        // a load task is submitted only while loading is false. PluginLoadTask re-checks both
        // flags because several tasks can be queued before the first one runs.
        if (isLoaded()) {
            if (pluginLoader != null) {
                pluginLoader.onPluginLoadSuccess(plugin);
            }
        } else {
            addListener(pluginLoader);
            if (!loading && !isLoaded()) {
                if (!loading) {
                    PluginExecutor.getInstance().submit(new PluginLoadTask(this));
                }
            }
        }
    }

    /**
     * 使用到的地方，请调用外层的instance
     */
    public final PluginClassLoader getPlugin() {
        // Returns null while switched off, even if a plugin was already loaded.
        if (!SdkPrefs.getInstance().isSdkOn()) {
            StatsReporter.report("sdk_swtich", 6001, "sdk_off");
            // sdk off so doing nothing
            return null;
        }
        return plugin;
    }

    public final synchronized void addListener(LoadListener callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    public final boolean isLoaded() {
        return plugin != null;
    }
}
