package com.welvotro.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.log.StatsReporter;
import com.welvotro.sdk.utils.InitParam;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * <p>JarLoader is used to load jar file. So far, write here for the uc jar file.</p>
 * <p>
 * <p>The main operation of this class is check the jar file then load the jar file.
 * On success, the load result holds a PluginClassLoader to use the sdk api.</p>
 */
public final class JarLoader {
    /**
     * <p>The callback</p>
     *
     * <p>If this class callback success, mean sdk initted successful, you can get pluginClassLoader.</p>
     * <p>
     * <p>Otherwise, this class callback error, mean sdk initted failed, you can get some information to making policy.</p>
     */
    public interface LoadCallback {
        void onError(int code, String msg, String jarPath, int jarVersion);

        void onSuccess(PluginClassLoader jarReader);
    }

    final class CheckResult {
        CheckResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        int code;
        String message;
    }

    final class LoadResult {

        LoadResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        LoadResult(int code, String message, PluginClassLoader jarReader) {
            this.code = 0;
            this.message = message;
            this.jarReader = jarReader;
        }

        int code;
        String message;
        PluginClassLoader jarReader;
    }

    //------ check jar file details ------

    /**
     * <p>check the details of the jar file and return the CheckResult to the caller.
     * A jar file with wrong length or checksum is deleted.</p>
     *
     * @param injardPath jar路径
     * @param jarMd5     jar md5
     * @param jarSize    jar size used to double-check
     */
    static CheckResult checkFile(JarLoader wrap, String injardPath, String jarMd5, long jarSize) {
        // 0. check file exist
        File jarFile = new File(injardPath);
        if (ISBuildConfig.DEBUG) {
            Log.d("JarLoader", "dexPath:" + injardPath + " file:" + jarFile.toString());
        }
        if (!jarFile.exists()) {
            // jar file not found!
            if (ISBuildConfig.DEBUG) {
                Log.d("JarLoader", "check file not found");
            }
            return wrap.new CheckResult(2001, "file not found");
        } else {
            long jarFileLength = jarFile.length();
            if (jarFileLength != jarSize) {
                // checkSum file fail
                if (ISBuildConfig.DEBUG) {
                    Log.d("JarLoader", "check file length:" + jarFileLength + " jarSize:" + jarSize);
                }
                jarFile.delete();
                return wrap.new CheckResult(2002, "check file length:" + jarFileLength + " jarSize:" + jarSize);
            } else {
                String crc32FromFile = CommonUtils.getFileMd5(injardPath);
                if (!jarMd5.equals(crc32FromFile)) {
                    // checkSum md5 fail
                    if (ISBuildConfig.DEBUG) {
                        Log.d("JarLoader", "check file crc32FromFile:" + crc32FromFile + " checkSum:" + jarMd5);
                    }
                    jarFile.delete();
                    return wrap.new CheckResult(2003, "check file checkSumFromFile:" + crc32FromFile + " checkSum:" + jarMd5);
                }
            }
            // checkSum success
            return wrap.new CheckResult(0,
                    "check success checkSum:" + jarMd5 + " jarSize:" + jarSize);
        }
    }

    /**
     * <p>将指定路径的JAR文件进行一次truely load,并对应的执行UnionAdsSdk.start方法</p>
     *
     * @param jarPath
     */
    final LoadResult load(String jarPath) {
        try {
            File f = new File(jarPath);
            if (!f.exists()) {
                return new LoadResult(3001, "load jar not found.");
            }

            Context context = SdkApplication.getContext();

            String tmpApkPath = CommonUtils.getOptDirPath(context);

            f = new File(tmpApkPath);
            if (f.exists()) {
                // 已经存在制定的目录
            } else {
                // 创建目录
                if (!f.mkdir()) {
                    return new LoadResult(3002, "opt dir can not make.");
                }
            }

            String optDir = CommonUtils.getNativeLibDirPath(context);
            File nativeLibDir = new File(optDir);
            if (nativeLibDir.exists()) {

            } else {
                nativeLibDir.mkdir();
            }

            DexClassLoader mLoader = new DexClassLoader
                    (
                            jarPath, // 要加载的jar文件
                            CommonUtils.getOptDirPath(context), // 解压目录
                            CommonUtils.getNativeLibDirPath(context),
                            context.getClassLoader()// 父加载器
                    );
            PluginClassLoader jarReader = new PluginClassLoader(mLoader);
            // 加载广告配置
            jarReader.initAdsConfig();


            // 调用sdk的start方法
            if (jarReader.hasSdkPackage()) {
                final InitParam initParam = SdkApplication.getInitParam();

                Reflector wrap = jarReader.loadWrapper("com.ucweb.union.ads.UnionAdsSdk");
                wrap.invokeStatic("start", new Class[]{Context.class, InitParam.class}, new Object[]{context, initParam
                });
                StatsReporter.report("sdk_init", 0);
                return new LoadResult(0, "load success.", jarReader);
            } else {
                // no ad config, load jar fail
                return new LoadResult(3003, "ads config is null or getPackageName return null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LoadResult(3005, "load fail unknown.");
    }

    static void notifyError(JarLoader wrap, int jarFileNotAvaliable, String msg, String jarPath,
                            int jarVersion, LoadCallback callback) {
        if (callback != null) {
            callback.onError(jarFileNotAvaliable, msg, jarPath, jarVersion);
        }
    }

    static void notifySuccess(JarLoader wrap, PluginClassLoader jarReader, LoadCallback callback) {
        if (callback != null) {
            callback.onSuccess(jarReader);
        }
    }
}
