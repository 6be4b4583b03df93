package com.welvotro.stat;

import android.content.Context;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.network.HttpResponse;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

/**
 * Posts one batch of ad statistics records to the stats collector, in the scheme of
 * sdk.log.StatsReporter, and tells the callback once how the send ended.
 */
public class LogSendHelper {

    public static void send(Context context, String content, int count, final LTOnSendCompletedCallback callback) {
        String urlStr = "http://stats.example/collect?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s";
        if (ISBuildConfig.DEBUG) {
            urlStr = "http://stats-test.example/collect?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s";
        }
        String app = "YOUR_APP_ID";
        String uidStr = ImpressionTracker.md5String(CommonUtils.getDeviceIdPrefix() + CommonUtils.getDeviceIdSuffix(), 0);
        String millisStr = String.valueOf(System.currentTimeMillis());
        String chk = ImpressionTracker.md5String(app + uidStr + millisStr + "YOUR_CHECK_SALT", 0).substring(24);
        final byte[] bytes = CommonUtils.encodeBody(content);
        HttpResponse.post(String.format(urlStr, app, uidStr, millisStr, chk), bytes, "application/octet-stream",
                new HttpResponse.ResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        if (callback != null) {
                            callback.onSendCompleted(false, 0);
                        }
                    }

                    @Override
                    public void onSuccess(byte[] result) {
                        if (callback != null) {
                            callback.onSendCompleted(true, bytes.length);
                        }
                    }
                });
    }
}
