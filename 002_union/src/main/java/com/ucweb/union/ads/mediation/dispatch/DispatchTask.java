package com.ucweb.union.ads.mediation.dispatch;

/**
 * Posts the cached-ad ready notice onto thread 1 of the thread manager.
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
