package com.welvotro.sdk.plugin;

import com.welvotro.sdk.config.UpdateConfig;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.log.StatsReporter;
import com.welvotro.sdk.network.HttpResponse.ResponseCallback;
import com.welvotro.sdk.network.UpdateChecker;

/**
 * 当发起升级请求的回调实现
 * AdRequestCallback
 */
final class AdRequestCallback implements ResponseCallback {
    private JarPluginManager manager;

    /**
     * 版本名称
     */
    private String versionName;

    /**
     * 版本code
     */
    private int versionCode;

    AdRequestCallback(JarPluginManager pm, String versionName, int versionCode) {
        this.manager = pm;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    /**
     * Maps failure codes to report codes: -3 becomes 4005 (connection open), -2 becomes 4004
     * (timeout), and -1 becomes 4001 with the given message. Any other code, such as an HTTP
     * status, becomes 4003 with the code in the text.
     */
    @Override
    public final void onFailure(int responseCode, String msg) {
        switch (responseCode) {
            case -3:
                StatsReporter.report("request_fail", 4005,
                        "request open connection error.", "" + versionCode, versionName, "", "");
                break;
            case -2:
                StatsReporter.report("request_fail", 4004,
                        "request time out.", "" + versionCode, versionName, "", "");
                break;
            case -1:
                StatsReporter.report("request_fail", 4001, msg, "" + versionCode,
                        versionName, "", "");
                break;
            default:
                StatsReporter.report("request_fail", 4003, "response code: "
                        + responseCode, "" + versionCode, versionName, "", "");
                break;
        }
    }

    @Override
    public final void onSuccess(byte[] data) {
        // A null result is reported as 4002 and leaves the stored on/off switch unchanged.
        UpdateConfig pluginInfo = UpdateChecker.parseUpdateInfo(data);
        if (pluginInfo != null) {
            boolean isOn = pluginInfo.isSdkOn();
            SdkPrefs pref = SdkPrefs.getInstance();
            // The switch is stored whether or not an update is offered, so later load() and
            // getPlugin() calls follow the server's answer.
            pref.setSdkOn(isOn);

            if (pluginInfo.isUpdate()) {
                // This report records the server's answer, not the download outcome; DownloadTask
                // reports that separately.
                JarPluginManager.startDownload(manager, pluginInfo, versionCode, versionName);
                StatsReporter.report("request_success", 1,
                        "request success update.", "" + versionCode, versionName,
                        "" + pluginInfo.getVersionCode(), pluginInfo.getVersionName());
            } else {
                StatsReporter.report("request_success", 2,
                        "request success no update.", "" + versionCode, versionName,
                        "" + pluginInfo.getVersionCode(), pluginInfo.getVersionName());
            }
        } else {
            StatsReporter.report("request_fail", 4002, "parse error.", "" + versionCode,
                    versionName, "", "");
        }
    }
}
