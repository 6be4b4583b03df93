/*
 * Reads the host app's package name, version name and version code through a Context and caches
 * each in a static field. Once a value is cached, later calls ignore the context they are passed.
 */
package com.welvotro.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 获取APP信息工具类
 * 包名，版本号等
 */
public final class AppInfoUtil {

    /**
     * Integer.MIN_VALUE means not yet loaded. After a failed lookup it is still set, so it is
     * returned and the next call tries again.
     */
    private static int versionCode = Integer.MIN_VALUE;

    private static String versionName = null;

    private static String packageName = null;

    /**
     * 获取应用程序的包名
     *
     * @param context Context 上下文
     * @return String 包名
     */
    public static String getPackageName(Context context) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        // Appending an empty string returns the text null, not a null reference, when the package
        // name is null.
        return packageName + "";
    }

    /**
     * 获取应用程序的版本名
     *
     * @param context Context 上下文
     * @return String 版本名
     */
    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                // A failed lookup leaves versionName null, so the next call retries it, and this
                // call returns the text null.
                versionName = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionName + "";
    }

    /**
     * 获取应用程序的版本code
     *
     * @param context Context 上下文
     * @return int 版本号
     */
    public static int getVersionCode(Context context) {
        if (versionCode == Integer.MIN_VALUE) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionCode;
    }
}
