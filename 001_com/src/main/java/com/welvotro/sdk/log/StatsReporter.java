/*
 * Sends loader log records to a stats collector. Each report overload fills a LoaderLogInfo and
 * hands it to sendLog. sendLog lazily creates the single reporter and, only when the dynamic log
 * switch in SdkPrefs is on, queues a task on the shared PluginExecutor. That task builds the
 * record text, encodes it with CommonUtils.encodeBody and posts it as an octet stream to the URL
 * from collectUrl. The reporter is the response callback, and both of its handlers do nothing.
 */
package com.welvotro.sdk.log;

import android.util.Log;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.network.HttpResponse;
import com.welvotro.sdk.utils.PluginExecutor;

public class StatsReporter implements HttpResponse.ResponseCallback {

    private static final String TAG = "SdkLogSender";

    /**
     * Created on the first sendLog; it serves as the HTTP callback and holds the executor.
     */
    private static StatsReporter instance;
    private PluginExecutor executor;

    private StatsReporter() {
        executor = PluginExecutor.getInstance();
    }

    /**
     * Creates the instance with a double check under the class lock. When the switch is off, the
     * record is dropped, not queued.
     */
    private static void sendLog(final BaseLogInfo log) {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    instance = new StatsReporter();
                }
            }
        }
        // 动态日志开关
        if (SdkPrefs.getInstance().isDyLogSwitch()) {
            // The record is built and posted on a pool thread, so the device lookups and the
            // network call stay off the caller's thread. Because the text is built only when the
            // task runs, the net field reflects the connection at send time.
            instance.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // In debug builds the record is built once more just for logcat; the posted
                    // body comes from a separate build.
                    if (ISBuildConfig.DEBUG) {
                        Log.i(TAG, "sendlog:" + log.buildLogString());
                    }
                    String str = log.buildLogString().toString();
                    String url = collectUrl();
                    byte[] bytes = CommonUtils.encodeBody(str);
                    HttpResponse.post(url, bytes, "application/octet-stream", instance);
                }
            });
        }
    }

    /**
     * The collector's URL with a fresh vno and its chk; LTStatLogger's records go there as well.
     */
    public static String collectUrl() {
        // Three values are derived. uuid is a hash from ImpressionTracker.md5String of the device
        // id prefix plus suffix. vno is the current time in milliseconds, so every call yields a
        // different URL. chk hashes app id, uuid, vno and a fixed salt, then keeps the characters
        // from index 24 on, which is the last eight when the hash text is 32 long.
        String GZIP_NO_ENCRYPTION = "zip=gzip";
        String appId = "YOUR_APP_ID";
        String urlStr = "http://stats.example/collect?" + GZIP_NO_ENCRYPTION + "&app=%s&uuid=%s&vno=%s&chk=%s";
        // Debug builds post to the test collector host with the same query layout.
        if (ISBuildConfig.DEBUG) {
            urlStr = "http://stats-test.example/collect?" + GZIP_NO_ENCRYPTION + "&app=%s&uuid=%s&vno=%s&chk=%s";
        }
        String uidStr = ImpressionTracker.md5String(CommonUtils.getDeviceIdPrefix() + CommonUtils.getDeviceIdSuffix(), 0);
        String millisStr = String.valueOf(System.currentTimeMillis());
        String checkSum = appId + uidStr + millisStr + "YOUR_CHECK_SALT";
        String chk = ImpressionTracker.md5String(checkSum, 0).substring(24);
        // The four %s slots are filled in order: app, uuid, vno, chk.
        return String.format(urlStr, appId, uidStr, millisStr, chk);
    }

    /**
     * Shortest form: msg and all version fields keep their empty defaults, and cost stays 0.
     */
    public static void report(String action, int code) {
        final LoaderLogInfo log = new LoaderLogInfo();
        log.action = action;
        log.code = code;
        sendLog(log);
    }

    public static void report(String action, int code, String msg) {
        final LoaderLogInfo log = new LoaderLogInfo();
        log.action = action;
        log.code = code;
        log.msg = msg;
        sendLog(log);
    }

    /**
     * The only overload that sets costMillis; debug builds also log the fields to logcat before
     * queueing.
     */
    public static void report(String action, int code, String msg, long costMillis, String localVersionCode, String localVersionName) {
        LoaderLogInfo log = new LoaderLogInfo();
        log.action = action;
        log.code = code;
        log.msg = msg;
        log.costMillis = costMillis;
        log.localSdkVersionCode = localVersionCode;
        log.localSdkVersionName = localVersionName;
        if (ISBuildConfig.DEBUG) {
            Log.d(TAG, String.format("[action] '%s', [code] '%d', [cost] '%d' [msg] '%s', [jarvc] '%s', [jarvn] '%s'",
                    action, code, costMillis, msg, localVersionCode, localVersionName));
        }
        sendLog(log);
    }

    public static void report(String action, int code, String msg, String localVersionCode, String localVersionName) {
        LoaderLogInfo log = new LoaderLogInfo();
        log.action = action;
        log.code = code;
        log.msg = msg;
        log.localSdkVersionCode = localVersionCode;
        log.localSdkVersionName = localVersionName;

        if (ISBuildConfig.DEBUG) {
            Log.d(TAG, String.format("[action] '%s', [code] '%d', [msg] '%s', [jarvc] '%s', [jarvn] '%s'",
                    action, code, msg, localVersionCode, localVersionName));
        }
        sendLog(log);
    }

    /**
     * The only overload that fills the remote SDK versions, for records that compare a local and a
     * remote build.
     */
    public static void report(String action, int code, String msg, String localVersionCode,
                                          String localVersionName, String remoteVersionCode, String remoteVersionName) {
        LoaderLogInfo log = new LoaderLogInfo();
        log.action = action;
        log.code = code;
        log.msg = msg;
        log.localSdkVersionCode = localVersionCode;
        log.localSdkVersionName = localVersionName;
        log.remoteSdkVersionCode = remoteVersionCode;
        log.remoteSdkVersionName = remoteVersionName;

        if (ISBuildConfig.DEBUG) {
            Log.d(TAG, String.format(
                    "[action] '%s', [code] '%d', [msg] '%s', [localSdkVC] '%s', [localSdkVN] '%s', [remoteSdkVC] '%s', [remoteSdkVN] '%s'",
                    action, code, msg, localVersionCode, localVersionName, remoteVersionCode, remoteVersionName));
        }
        sendLog(log);
    }

    /**
     * Both outcomes are ignored, so a failed post is neither retried nor queued again.
     */
    @Override
    public final void onFailure(int status, String error) {
    }

    @Override
    public final void onSuccess(byte[] response) {
    }
}
