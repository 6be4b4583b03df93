package com.ucweb.union.net;

public final class Response {
    public final Request request;
    public final int code;
    public final String message;
    public final ResponseBody body;

    Response(Request request, int code, String message, ResponseBody body) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * Only 2xx counts as success. A 3xx with redirects off, a 4xx or a 5xx still arrives as a
     * Response, not as an exception.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
