package com.welvotro.sdk.network;

import java.net.HttpURLConnection;

/**
 * Delivers one finished HttpResponse to its callback: onSuccess with the body for status 200,
 * otherwise onFailure with the status code and error text. errorMessage is empty except in the -1
 * exception case, where it holds the exception text.
 */
final class ResponseDispatcher implements Runnable {
    private HttpResponse response;
    private HttpResponse.ResponseCallback callback;
    private byte[] body;

    ResponseDispatcher(HttpResponse response, HttpResponse.ResponseCallback requestCallback, byte[] bytes) {
        this.response = response;
        this.callback = requestCallback;
        this.body = bytes;
    }

    @Override
    public final void run() {
        // Only HTTP 200 reaches onSuccess; the negative local status codes and HTTP errors reach
        // onFailure.
        if (response.statusCode != HttpURLConnection.HTTP_OK) {
            callback.onFailure(response.statusCode, response.errorMessage);
        } else {
            callback.onSuccess(response.body);
        }
    }
}
