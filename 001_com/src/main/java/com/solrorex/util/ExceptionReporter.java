package com.solrorex.util;

import android.content.Context;
import android.os.Build;

import com.solrorex.LTApplication;
import com.solrorex.bean.ErrorReport;
import com.solrorex.report.ReportManager;
import com.welvotro.sdk.utils.AppInfoUtil;
import com.welvotro.sdk.utils.DeviceInfoUtil;
import com.welvotro.sdk.utils.NetworkTypeUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Java exception reports: the thread and stack trace as an ErrorReport, sent to the collector.
 */
public class ExceptionReporter {

    /**
     * @param type 1 for the app, 2 for the camera
     */
    public static void report(String threadName, Throwable throwable, byte type) {
        Context context = LTApplication.getContext();
        StringWriter trace = new StringWriter();
        // The full trace, including the causes, in the form printStackTrace writes.
        throwable.printStackTrace(new PrintWriter(trace));
        // Counts the throwable and every cause under it; e.g. an exception with one cause gives 2.
        int chain = 0;
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            chain++;
        }
        // 1 when an su binary exists at either system path, else 0.
        byte root = (byte) (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? 1 : 0);
        ErrorReport report = new ErrorReport(ReportUtils.formatTimestamp(System.currentTimeMillis()),
                DeviceInfoUtil.getModel(), root, "" + Build.VERSION.SDK_INT, NetworkTypeUtil.getNetworkType(context),
                ChannelManager.getChannelId(context), AppInfoUtil.getVersionName(context),
                DeviceInfo.getImeiSafe(context), chain, threadName + ": " + trace, type, (byte) 0);
        ReportManager.reportEvent(report, ReportManager.crashMap(report.getFullString()));
    }
}
