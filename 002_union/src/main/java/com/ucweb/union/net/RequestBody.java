package com.ucweb.union.net;

import java.nio.charset.Charset;

public final class RequestBody {
    public final MediaType contentType;
    /**
     * The array is kept as given, so changing it later changes what is sent.
     */
    public final byte[] content;

    private RequestBody(MediaType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * The text is sent in UTF-8.
     */
    public static RequestBody create(MediaType contentType, String content) {
        // A null string throws. The Content-Length counts UTF-8 bytes, e.g. "é" counts as 2.
        return create(contentType, content.getBytes(Charset.forName("UTF-8")));
    }

    public static RequestBody create(MediaType contentType, byte[] content) {
        return new RequestBody(contentType, content);
    }
}
