package com.welvotro.sdk.network;

final class ResponseDispatcher implements Runnable {
    private com.welvotro.sdk.network.HttpResponse response;
    private com.welvotro.sdk.network.HttpResponse.ResponseCallback callback;
    private byte[] body;

    ResponseDispatcher(com.welvotro.sdk.network.HttpResponse response, com.welvotro.sdk.network.HttpResponse.ResponseCallback requestCallback, byte[] bytes) {
        this.response = response;
        this.callback = requestCallback;
        this.body = bytes;
    }

    @Override
    public final void run() {
        // Only the negative local status codes reach onFailure; HTTP errors reach onSuccess with a
        // null body.
        if (response.statusCode < 0) {
            callback.onFailure(response.statusCode, response.errorMessage);
        } else {
            callback.onSuccess(response.body);
        }
    }
}
