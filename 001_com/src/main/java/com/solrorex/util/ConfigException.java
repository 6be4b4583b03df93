/*
 * Checked exception for configuration errors, with or without a message.
 */
package com.solrorex.util;

public class ConfigException
        extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigException() {
    }

    public ConfigException(String msg) {
        super(msg);
    }
}
