package com.ucweb.union.net;

import java.nio.charset.Charset;

/**
 * The whole response body, read before the callback runs.
 */
public final class ResponseBody {
    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public byte[] bytes() {
        return bytes;
    }

    public String string() {
        // Always decoded as UTF-8, whatever charset the server named.
        return new String(bytes, Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return string();
    }
}
