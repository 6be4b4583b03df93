package com.welvotro.stat;

import android.content.Context;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.log.StatsReporter;
import com.welvotro.sdk.network.HttpResponse;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

/**
 * Posts one batch of ad statistics records to the stats collector at sdk.log.StatsReporter's URL,
 * and tells the callback once how the send ended.
 */
public class LogSendHelper {

    /**
     * context and type are not used here, and callback may be null. A failure reports 0 bytes; a
     * success reports the encoded body's size.
     */
    public static void send(Context context, String content, int type, final LTOnSendCompletedCallback callback) {
        final byte[] bytes = CommonUtils.encodeBody(content);
        HttpResponse.post(StatsReporter.collectUrl(), bytes, "application/octet-stream",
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
                            // This is the length after encodeBody, not the length of content.
                            callback.onSendCompleted(true, bytes.length);
                        }
                    }
                });
    }
}
