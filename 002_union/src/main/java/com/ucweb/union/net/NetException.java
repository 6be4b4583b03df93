package com.ucweb.union.net;

/**
 * A request that failed before a response came back; code says where.
 */
public class NetException extends RuntimeException {
    public final int code;

    public NetException(int code, Throwable cause) {
        // The message reads "[code] message", e.g. "[-1] timeout". With no cause it reads "[code]
        // ".
        super("[" + code + "] " + (cause != null ? cause.getMessage() : ""), cause);
        this.code = code;
    }
}
