/*
 * Thin wrappers over the PackageManager taken from AdUtils.context that turn lookup errors into
 * null, false, 0 or an empty string instead of throwing. getPackageInfo is the shared lookup
 * behind the version, current-package and dump methods.
 */
package com.ucweb.union.base.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.app.AppInfo;

import java.io.File;
import java.util.List;

public final class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();
    /**
     * Values for the type field in dumpInstalledPackages: -1 when the SDK is too old to tell, 1
     * for system apps.
     */
    private static int unknownType = -1;
    private static int systemType = 1;

    public static PackageInfo getCurrentPackageInfo() {
        return getPackageInfo(AppInfo.getPackageName());
    }

    /**
     * Check if app is installed.
     * 
     * @param packageName
     */
    public static boolean isPackageInstalled(String packageName) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = AdUtils.context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES can return packages whose code was removed but whose data
            // was kept. The sourceDir check below rejects those.
            info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            e.getMessage();
        }

        if (info != null) {
            File file = new File(info.sourceDir);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public static int getVersionCode(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        // Returns 0 when the package is missing.
        return info != null ? info.versionCode : 0;
    }

    /**
     * Dump all installed apps info.
     */
    public static String dumpInstalledPackages() {
        StringBuilder b = new StringBuilder();
        PackageManager pm = AdUtils.context.getPackageManager();
        List<ApplicationInfo> appInfos = null;
        try {
            // If listing fails, appInfos stays null and the empty string is returned.
            appInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.getMessage();
        }

        if (appInfos != null) {
            for (ApplicationInfo ai : appInfos) {
                PackageInfo p = getPackageInfo(ai.packageName);
                if (p != null) {
                    // Each app becomes one bracketed record such as [pkg:p vc:3 vn:1.0 type:0
                    // ft:... ut:...], appended with no separator. type is 1 for system apps, 0
                    // otherwise, or -1 at or below ECLAIR_MR1.
                    b.append("[pkg:").append(p.packageName).append(" vc:").append(p.versionCode)
                            .append(" vn:").append(p.versionName).append(" type:")
                            .append(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ? (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
                            ? systemType : 0 : unknownType).append(" ft:")
                            .append(p.firstInstallTime).append(" ut:").append(p.lastUpdateTime)
                            .append("]");
                }
            }
        }
        return b.toString();
    }

    private static PackageInfo getPackageInfo(String packageName) {
        PackageManager pm = AdUtils.context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 requests only the basic package fields.
            info = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.getMessage();
        }
        return info;
    }
}
