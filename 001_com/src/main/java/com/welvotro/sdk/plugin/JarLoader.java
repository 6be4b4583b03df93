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
        /**
         * The code is 3005 for a failed file check, or the 3001 to 3005 code from load.
         */
        void onError(int code, String msg, String versionName, int versionCode);

        void onSuccess(PluginClassLoader jarReader);
    }

    /**
     * Code 0 means success, 2001 means missing file, 2002 means length mismatch and 2003 means MD5
     * mismatch.
     */
    final class CheckResult {
        CheckResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        int code;
        String message;
    }

    /**
     * A nonzero code always comes with a null jarReader, since only the three-argument constructor
     * sets it and it records code 0.
     */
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
     * @param jarPath    jar路径
     * @param jarMd5     jar md5
     * @param jarSize    jar size used to double-check
     */
    static CheckResult checkFile(JarLoader loader, String jarPath, String jarMd5, long jarSize) {
        // 0. check file exist
        File jarFile = new File(jarPath);
        if (ISBuildConfig.DEBUG) {
            Log.d("JarLoader", "dexPath:" + jarPath + " file:" + jarFile.toString());
        }
        // A missing file is reported but not deleted. After a 2002 or 2003 deletion, a later call
        // returns 2001.
        if (!jarFile.exists()) {
            // jar file not found!
            if (ISBuildConfig.DEBUG) {
                Log.d("JarLoader", "check file not found");
            }
            return loader.new CheckResult(2001, "file not found");
        } else {
            long jarFileLength = jarFile.length();
            // Length is compared first because it is cheap, while the MD5 pass reads the whole
            // file.
            if (jarFileLength != jarSize) {
                // checkSum file fail
                if (ISBuildConfig.DEBUG) {
                    Log.d("JarLoader", "check file length:" + jarFileLength + " jarSize:" + jarSize);
                }
                jarFile.delete();
                return loader.new CheckResult(2002, "check file length:" + jarFileLength + " jarSize:" + jarSize);
            } else {
                String fileMd5 = CommonUtils.getFileMd5(jarPath);
                // The comparison is exact, case-sensitive string equality, so the expected MD5
                // must use the same hex case as getFileMd5.
                if (!jarMd5.equals(fileMd5)) {
                    // checkSum md5 fail
                    if (ISBuildConfig.DEBUG) {
                        Log.d("JarLoader", "check file crc32FromFile:" + fileMd5 + " checkSum:" + jarMd5);
                    }
                    jarFile.delete();
                    return loader.new CheckResult(2003, "check file checkSumFromFile:" + fileMd5 + " checkSum:" + jarMd5);
                }
            }
            // checkSum success
            return loader.new CheckResult(0,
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

            String optDirPath = CommonUtils.getOptDirPath(context);

            f = new File(optDirPath);
            // mkdir creates only the last path segment, so a missing parent directory gives 3002.
            if (f.exists()) {
                // 已经存在制定的目录
            } else {
                // 创建目录
                if (!f.mkdir()) {
                    return new LoadResult(3002, "opt dir can not make.");
                }
            }

            String nativeLibDirPath = CommonUtils.getNativeLibDirPath(context);
            File nativeLibDir = new File(nativeLibDirPath);
            if (nativeLibDir.exists()) {

            } else {
                nativeLibDir.mkdir();
            }

            // With standard parent-first delegation, classes the app's loader can find are taken
            // from the app, not the jar.
            DexClassLoader dexLoader = new DexClassLoader
                    (
                            jarPath, // 要加载的jar文件
                            CommonUtils.getOptDirPath(context), // 解压目录
                            CommonUtils.getNativeLibDirPath(context),
                            context.getClassLoader()// 父加载器
                    );
            PluginClassLoader jarReader = new PluginClassLoader(dexLoader);
            // 加载广告配置
            jarReader.initAdsConfig();


            // 调用sdk的start方法
            if (jarReader.hasSdkPackage()) {
                final InitParam initParam = SdkApplication.getInitParam();

                Reflector unionAdsSdk = jarReader.loadWrapper("com.ucweb.union.ads.UnionAdsSdk");
                // Exceptions thrown by start are caught inside invokeStatic, so a failing start
                // still returns success here.
                unionAdsSdk.invokeStatic("start", new Class[]{Context.class, InitParam.class}, new Object[]{context, initParam
                });
                // Reported only after start has returned.
                StatsReporter.report("sdk_init", 0);
                return new LoadResult(0, "load success.", jarReader);
            } else {
                // no ad config, load jar fail
                return new LoadResult(3003, "ads config is null or getPackageName return null.");
            }
        } catch (Exception e) {
            // Any exception from directory setup, class loading or config init ends in 3005.
            e.printStackTrace();
        }
        return new LoadResult(3005, "load fail unknown.");
    }

    static void notifyError(JarLoader loader, int code, String msg, String versionName,
                            int versionCode, LoadCallback callback) {
        if (callback != null) {
            callback.onError(code, msg, versionName, versionCode);
        }
    }

    static void notifySuccess(JarLoader loader, PluginClassLoader jarReader, LoadCallback callback) {
        if (callback != null) {
            callback.onSuccess(jarReader);
        }
    }
}
