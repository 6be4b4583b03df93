/*
 * Runnable that verifies a downloaded jar and then loads it, reporting each stage with elapsed
 * milliseconds to StatsReporter. JarLoader.checkFile compares the file's length and MD5.
 * loader.load runs only when that check returns code 0. Every path ends in one callback, through
 * JarLoader.notifySuccess or JarLoader.notifyError.
 */
package com.welvotro.sdk.plugin;

import com.welvotro.sdk.log.StatsReporter;

/**
 * <p>Runnable, check and load jar file.</p>
 */
final class CheckAndLoadTask implements java.lang.Runnable {
    private JarLoader loader;
    private String versionName;
    private long jarSize;

    private String jarPath;
    private String checkSum;
    private JarLoader.LoadCallback callback;
    private int versionCode;

    CheckAndLoadTask(
            JarLoader loader,
            int versionCode,
            String versionName,
            String jarPath,
            String checkSum,
            long jarSize,
            JarLoader.LoadCallback callback
    ) {
        this.loader = loader;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.jarPath = jarPath;
        this.checkSum = checkSum;
        this.jarSize = jarSize;
        this.callback = callback;
    }

    @Override
    public final void run() {
        long beginTime = System.currentTimeMillis();
        StatsReporter.report("check_start", 0, "check start.", versionCode + "", versionName);
        JarLoader.CheckResult checkRet = JarLoader.checkFile(loader, jarPath, checkSum, jarSize);
        // When the length or MD5 does not match, checkFile has already deleted the jar.
        if (0 == checkRet.code) {// check success
            long costTime = System.currentTimeMillis() - beginTime;
            StatsReporter.report("check_success", 0, checkRet.message, costTime, versionCode + "", versionName);

            long loadBeginTime = System.currentTimeMillis();
            StatsReporter.report("jar_load_start", 0, "load start.", versionCode + "", versionName);
            JarLoader.LoadResult loadRet = loader.load(jarPath);
            if (0 == loadRet.code) {
                long loadCost = System.currentTimeMillis() - loadBeginTime;
                // Success stats use the version that the loaded jar reports, not the versionCode
                // and versionName passed in.
                StatsReporter.report("jar_load_success", 0, "load success.", loadCost, loadRet.jarReader.getSdkVersionCode() + "", loadRet.jarReader.getSdkVersionName());

                JarLoader.notifySuccess(loader, loadRet.jarReader, callback);
            } else {
                StatsReporter.report("jar_load_fail", loadRet.code, loadRet.message, versionCode + "", versionName);
                // The load failure code, such as 3001 or 3003, reaches the callback unchanged.
                JarLoader.notifyError(loader, loadRet.code, loadRet.message, versionName, versionCode, callback);
            }
        } else {
            StatsReporter.report("check_fail", checkRet.code, checkRet.message, versionCode + "", versionName);
            // The specific check code (2001 to 2003) goes only to the stats report, and the
            // callback always gets 3005.
            JarLoader.notifyError(loader, 3005, "Jar file not available!", versionName, versionCode, callback);
        }
    }
}
