package com.ucweb.union.ads;

/**
 * The plug-in's identity, read by the host through reflection when it loads the jar.
 */
public final class AdsConfig {
    public static final String SDK_PACKAGE_NAME = "com.ucweb.union.ads";
    /**
     * RequestInfo.withAppInfo sends the version code and name with every request.
     */
    public static final int SDK_VERSION_CODE = 325;
    public static final String SDK_VERSION_NAME = "2.6.0.1";
    /**
     * Debug builds refresh the mediation config on every request.
     */
    public static boolean DEBUG_MODE = false;

    private AdsConfig() {
    }
}
