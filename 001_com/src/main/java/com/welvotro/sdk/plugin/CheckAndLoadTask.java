package com.welvotro.sdk.plugin;

import com.welvotro.sdk.stats.StatsReporter;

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
        StatsReporter.reportResult("check_start", 0, "check start.", id + "", tag);
        JarLoader.CheckResult checkRet = JarLoader.checkFile(loader, jarPath, checkSum, jarSize);
        if (0 == checkRet.code) {// check success
            long costTime = System.currentTimeMillis() - beginTime;
            StatsReporter.reportCost("check_success", 0, checkRet.message, costTime, id + "", tag);

            long loadBeginTime = System.currentTimeMillis();
            StatsReporter.reportResult("jar_load_start", 0, "load start.", id + "", tag);
            JarLoader.LoadResult loadRet = loader.load(jarPath);
            if (0 == loadRet.code) {
                long loadCost = System.currentTimeMillis() - loadBeginTime;
                StatsReporter.reportCost("jar_load_success", 0, "load success.", loadCost, loadRet.jarReader.getJarVersion() + "", loadRet.jarReader.getJarTag());

                JarLoader.notifySuccess(loader, loadRet.jarReader, callback);
            } else {
                StatsReporter.reportResult("jar_load_fail", loadRet.code, loadRet.message, id + "", tag);
                JarLoader.notifyError(loader, loadRet.code, loadRet.message, tag, id, callback);
            }
        } else {
            StatsReporter.reportResult("check_fail", checkRet.code, checkRet.message, id + "", tag);
            JarLoader.notifyError(loader, 3005, "Jar file not available!", tag, id, callback);
        }
    }
}
