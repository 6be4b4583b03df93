package com.ucweb.union.ads.mediation.dispatch;

import android.util.Log;

import com.ucweb.union.net.Response;

/**
 * Runs on the work thread; a response that fails to parse is reported as a parse failure, not a
 * network failure.
 */
final class SuccessTask implements Runnable {

    private MediationCallback outer;
    private Response response;

    SuccessTask(MediationCallback outer, Response response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public final void run() {

        Log.i(outer.dispatcher.tag, "requestMediation success" + response.body);
        if (outer.request.parseResponse(response)) {
            outer.request.onResponseReady();
        } else {
            outer.request.reportParseFail();
        }
    }
}
