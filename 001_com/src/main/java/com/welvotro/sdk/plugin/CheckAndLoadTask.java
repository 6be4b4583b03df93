package com.welvotro.sdk.plugin;

import com.welvotro.sdk.log.StatsReporter;

/**
 * <p>Runnable, check and load jar file.</p>
 */
final class CheckAndLoadTask implements java.lang.Runnable {
    private JarLoader loader;
    private String tag;
    private long jarSize;

    private String jarPath;
    private String checkSum;
    private JarLoader.LoadCallback callback;
    private int id;

    CheckAndLoadTask(
            JarLoader wrapper,
            int jarVersion,
            String tag,
            String jarPath,
            String checkSum,
            long jarSize,
            JarLoader.LoadCallback callback
    ) {
        this.loader = wrapper;
        this.id = jarVersion;
        this.tag = tag;
        this.jarPath = jarPath;
        this.checkSum = checkSum;
        this.jarSize = jarSize;
        this.callback = callback;
    }

    @Override
    public final void run() {
        long beginTime = System.currentTimeMillis();
        StatsReporter.report("check_start", 0, "check start.", id + "", tag);
        JarLoader.CheckResult checkRet = JarLoader.checkFile(loader, jarPath, checkSum, jarSize);
        if (0 == checkRet.code) {// check success
            long costTime = System.currentTimeMillis() - beginTime;
            StatsReporter.report("check_success", 0, checkRet.message, costTime, id + "", tag);

            long loadBeginTime = System.currentTimeMillis();
            StatsReporter.report("jar_load_start", 0, "load start.", id + "", tag);
            JarLoader.LoadResult loadRet = loader.load(jarPath);
            if (0 == loadRet.code) {
                long loadCost = System.currentTimeMillis() - loadBeginTime;
                StatsReporter.report("jar_load_success", 0, "load success.", loadCost, loadRet.jarReader.getSdkVersionCode() + "", loadRet.jarReader.getSdkVersionName());

                JarLoader.notifySuccess(loader, loadRet.jarReader, callback);
            } else {
                StatsReporter.report("jar_load_fail", loadRet.code, loadRet.message, id + "", tag);
                JarLoader.notifyError(loader, loadRet.code, loadRet.message, tag, id, callback);
            }
        } else {
            StatsReporter.report("check_fail", checkRet.code, checkRet.message, id + "", tag);
            JarLoader.notifyError(loader, 3005, "Jar file not available!", tag, id, callback);
        }
    }
}
