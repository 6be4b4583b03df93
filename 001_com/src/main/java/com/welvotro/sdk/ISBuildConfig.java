/*
 * Holds static version values and feature flags. DEBUG is mutable, set by
 * SdkApplication.setDebugMode and passed to the plugin's init call, and the assets-jar name and
 * code go into every stat record.
 */
package com.welvotro.sdk;

public class ISBuildConfig {

    public static boolean DEBUG = false;

    public static String LOADER_VERSION_NAME = "1.2.8";
    public static int LOADER_VERSION_CODE = 325;
    public static int ASSETS_JAR_VERSION_CODE = 325;
    public static String ASSETS_JAR_VERSION_NAME = "2.6.0.1";
    public static boolean ENABLE_FACEBOOK = true;
    public static boolean ENABLE_GOOGLE = true;
    public static boolean ENABLE_TORROBEX = true;

    public static final int ALL_IN_ONE = 0;
    public static final int NOUGAT = 24;
}
