/*
 * Hands batched stat bytes to LogSendHelper. The byte[] variant turns them into a String using the
 * platform default charset, then forwards it with its type and callback. The stream variant
 * returns false, and the common-send hook has an empty body.
 */
package com.welvotro.controller;

import android.content.Context;

import com.welvotro.stat.LogSendHelper;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;
import com.welvotro.statlogger.sender.StatSendHandler;

import java.io.InputStream;

public class LTStatsLogSender implements StatSendHandler {

    @Override
    public void onStatCommonSend(String path, String content, boolean gzip) {
    }

    @Deprecated
    public boolean onStatSend(Context context, InputStream logStreamData, LTOnSendCompletedCallback onSendCompletedCallback) {
        return false;
    }

    @Override
    public void onStatSend(Context context, byte[] logStreamData, int type, LTOnSendCompletedCallback onSendCompletedCallback) {
        String content;
        try {
            content = new String(logStreamData);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (onSendCompletedCallback != null) {
                onSendCompletedCallback.onSendCompleted(false, 0);
            }
            return;
        }
        LogSendHelper.send(context, content, type, onSendCompletedCallback);
    }
}
