package com.ucweb.union.ads.mediation.dispatch;

import android.util.Log;

import com.ucweb.union.net.NetException;

/**
 * Runs on the work thread; reports the failure and notifies the listener through reportRequestFail.
 */
final class FailureTask implements Runnable {

    private MediationCallback outer;
    private NetException e;

    FailureTask(MediationCallback outer, NetException e) {
        this.outer = outer;
        this.e = e;
    }

    @Override
    public final void run() {
        Log.i(outer.dispatcher.tag, "requestMediation fail" + e.getMessage());
        outer.request.reportRequestFail();
    }
}
