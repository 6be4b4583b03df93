package com.torrobex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torrobex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30420000;
  public static final String VERSION_NAME = "3.42";
  public static final String ENV_TYPE = "global";
  public static final String RELEASE_TYPE = "production";
}
