package com.ucweb.union.net;

import com.ucweb.union.base.thread.ThreadManager;

/**
 * Nothing stops a second enqueue; each call runs the request again.
 */
public final class Call {
    private final HttpClient client;
    private final Request request;

    Call(HttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Runs the request on the shared pool and hands the result to the callback there.
     */
    public void enqueue(final Callback callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    // Only NetException reaches onFailure. Both callbacks run on the pool thread,
                    // and an exception thrown by onResponse is not caught here.
                    response = client.execute(request);
                } catch (NetException e) {
                    callback.onFailure(request, e);
                    return;
                }
                // Error status codes arrive here too; check isSuccessful.
                callback.onResponse(response);
            }
        });
    }
}
