/*
 * Acts as the stats uploader. It turns a batch of bytes into a String with the platform default
 * charset and passes it to ReportManager together with the caller's callback.
 */
package com.solrorex.core;

import com.solrorex.report.ReportManager;
import com.solrorex.stat.sender.CompressListener;
import com.solrorex.stat.sender.ResultCallback;

public class ResultDecoder implements CompressListener {

    @Override
    public void upload(byte[] bytes, ResultCallback resultCallback) {
        String data;
        try {
            data = new String(bytes);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onResult(false, 0);
            }
            return;
        }
        ReportManager.reportWithCallback(data, resultCallback);
    }
}
