/*
 * Network callback for requests sent without a cached ad. It does no work itself: it posts each
 * result to the work thread, where FailureTask or SuccessTask reports it to the request.
 */
package com.ucweb.union.ads.mediation.dispatch;

import com.ucweb.union.base.thread.ThreadManager;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;
import com.ucweb.union.net.Callback;

/**
 * Moves network results onto the work thread before any request callbacks run.
 */
final class MediationCallback implements Callback {

    /**
     * Package-visible so the posted tasks can read the dispatcher's log tag and reach the request.
     */
    final MediationDispatcher dispatcher;
    final BaseMediationRequest request;

    MediationCallback(MediationDispatcher dispatcher, BaseMediationRequest request) {
        this.dispatcher = dispatcher;
        this.request = request;
    }

    @Override
    public final void onFailure(Request request, NetException e) {
        ThreadManager.post(ThreadManager.WORK, new FailureTask(this, e));
    }

    @Override
    public final void onResponse(Response response) {
        ThreadManager.post(ThreadManager.WORK, new SuccessTask(this, response));
    }
}
