package com.welvotro.sdk.network;

import com.welvotro.sdk.SdkApplication;

/**
 * Runs one HTTP request on the executor thread that picks it up, then hands the response and
 * callback to a ResponseDispatcher posted through SdkApplication.postDelayed. With no callback,
 * the request is still sent but its result is dropped.
 */
final class HttpRequestTask implements Runnable {
    private String url;
    private byte[] body;
    private String method;
    private String contentType;
    private HttpResponse.ResponseCallback callback;

    HttpRequestTask(String url, final byte[] bytes, String method, String contentType, HttpResponse.ResponseCallback requestCallback) {
        this.url = url;
        this.body = bytes;
        this.method = method;
        this.contentType = contentType;
        this.callback = requestCallback;
    }

    @Override
    public final void run() {
        HttpResponse response = HttpResponse.send(url, body, method, contentType);
        if (null != callback) {
            SdkApplication.postDelayed(new ResponseDispatcher(response, callback, body));
        }
    }
}
