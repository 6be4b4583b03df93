/*
 * Immutable pair of a numeric code and a message, with SUCCESS as code 0.
 */
package com.ucweb.union.ads.common.result;

public final class ResultCode {
    public static final ResultCode SUCCESS = new ResultCode(0, "success");

    static {
        new ResultCode(1000, "invalid post body");
        new ResultCode(1002, "invalid request param");
        new ResultCode(1001, "invalid sign info");
        new ResultCode(1003, "pub not exists");
        new ResultCode(2000, "server internal error");
    }

    public final int code;
    public final String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Equality compares only code, so new ResultCode(0, "ok") equals SUCCESS whatever its message;
     * null or any other type gives false.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ResultCode)) return false;
        return ((ResultCode) o).code == code;
    }
}
