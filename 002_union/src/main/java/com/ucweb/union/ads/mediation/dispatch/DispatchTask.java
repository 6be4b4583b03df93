package com.ucweb.union.ads.mediation.dispatch;

/**
 * Posts the cached-ad ready notice onto the thread manager's work thread.
 */
final class DispatchTask implements Runnable {

    private BaseMediationRequest request;

    DispatchTask(BaseMediationRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        request.onRequestReady();
    }
}
