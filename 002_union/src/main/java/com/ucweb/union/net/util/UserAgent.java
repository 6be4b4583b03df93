package com.ucweb.union.net.util;

/**
 * The platform's HTTP user agent (the runtime's "http.agent").
 */
public final class UserAgent {

    public static String get() {
        String ua = System.getProperty("http.agent");
        // An unset property gives an empty header value rather than a null.
        return ua != null ? ua : "";
    }
}
