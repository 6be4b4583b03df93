package com.ucweb.union.net;

/**
 * For each enqueue, exactly one of these is called, on the pool thread that ran the request.
 */
public interface Callback {
    void onFailure(Request request, NetException e);

    void onResponse(Response response);
}
