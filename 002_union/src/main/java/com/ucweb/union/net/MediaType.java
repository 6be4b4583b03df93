package com.ucweb.union.net;

/**
 * A Content-Type value.
 */
public final class MediaType {
    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        // A null value stays null, so a body may have no Content-Type. Surrounding whitespace is
        // trimmed; nothing else is checked.
        return value == null ? null : new MediaType(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
