package com.ucweb.union.ads.common.statistic.log;

import com.ucweb.union.ads.AdUtils;
import com.welvotro.bean.LTInfo;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

/**
 * Logs how sending the host statistics record went.
 */
public final class CacheLogCallback implements LTOnSendCompletedCallback {
    private final LTInfo info;

    public CacheLogCallback(LTInfo info) {
        this.info = info;
    }

    @Override
    public void onSendCompleted(boolean result, int size) {
        // Only logs. A failed send is neither retried nor passed on from here.
        AdUtils.log("CacheLogCallback", "sent[%s] size[%d] %s", result, size, info);
    }
}
