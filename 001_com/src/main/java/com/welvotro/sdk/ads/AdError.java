/*
 * Immutable error value pairing an integer code with a message, plus shared instances for common
 * failures. The codes run consecutively from 1000 to 1007. BannerAdView hands these to
 * AdListener.onAdError.
 */
package com.welvotro.sdk.ads;

public class AdError {

    public static final int ERROR_CODE_NETWORK_ERROR = 1000;
    public static final int ERROR_CODE_NO_FILL = 1001;
    public static final int ERROR_CODE_INTERNAL_ERROR = 1002;
    public static final int ERROR_CODE_SERVER_ERROR = 1003;
    public static final int ERROR_CODE_REMOTE_CLOSED = 1004;
    /**
     * Code 1005 has no shared instance, so anyone reporting it builds one with a constructor.
     */
    public static final int ERROR_CODE_AD_LOADING = 1005;
    public static final int ERROR_CODE_NOT_INIT = 1006;
    public static final int ERROR_CODE_NOT_SUPPORT_7X = 1007;


    public static final AdError NETWORK_ERROR = new AdError(ERROR_CODE_NETWORK_ERROR, "Network Error");

    public static final AdError NO_FILL = new AdError(ERROR_CODE_NO_FILL, "No Fill");

    public static final AdError INTERNAL_ERROR = new AdError(ERROR_CODE_INTERNAL_ERROR, "Internal Error");

    public static final AdError SERVER_ERROR = new AdError(ERROR_CODE_SERVER_ERROR, "Server Error");

    public static final AdError REMOTE_CLOSED = new AdError(ERROR_CODE_REMOTE_CLOSED, "Remote closed");


    /**
     * Uses code 1006; BannerAdView reports it when the SDK context is not yet set.
     */
    public static final AdError UN_INIT = new AdError(ERROR_CODE_NOT_INIT, "No init");

    public static final AdError NOT_SUPPORT_7X = new AdError(ERROR_CODE_NOT_SUPPORT_7X, "No SUPPORT 7.X");


    private final int mErrorCode;
    private final String mErrorMessage;

    /**
     * When only a code is given, the message is the empty string, never null.
     */
    public AdError(int errorCode) {
        this(errorCode, "");
    }

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
