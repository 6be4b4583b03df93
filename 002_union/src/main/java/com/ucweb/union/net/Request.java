package com.ucweb.union.net;

public final class Request {
    public final String url;
    public final String method;
    public final RequestBody body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same as builder().
     */
    public static Builder newBuilder() {
        return builder();
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static final class Builder {
        private String url;
        /**
         * Without a method call, the request is a GET with no body.
         */
        private String method = "GET";
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The method and the body are always set together, and a later call replaces both.
         */
        public Builder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Request build() {
            // Only the url is checked here. A malformed url fails later, in execute, as a
            // NetException.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
