/*
 * Exposes facts about the host app and its process, reading them lazily and caching each in a
 * static field. getPackageName, the version getters and isMainProcess need AdUtils.context to be
 * set first. The version code and the process name stay unset when their lookup fails, so later
 * calls try again. isMainProcess builds on getProcessName.
 */
package com.ucweb.union.base.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public final class AppInfo {
	private static String packageName;
	private static String versionName;
	/**
	 * Integer.MIN_VALUE marks the code as not yet read. It stays that way if the package lookup
	 * fails, so the next call queries PackageManager again.
	 */
	private static int versionCode = Integer.MIN_VALUE;
    private static String processName;

	public static String getPackageName() {
		if (packageName == null) {
			Context context = AdUtils.context;
			packageName = context.getPackageName();
		}
		return packageName;
	}

	public static String getVersionName() {
		if (versionName == null) {
			Context context = AdUtils.context;
	    	try {
	    		versionName = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    	} catch (NameNotFoundException e) {
	    	}
		    // Normalization runs even when the lookup threw and versionName is still null, and its
		    // result is what gets cached.
		    versionName = StringUtil.normalize(versionName);
		}
		return versionName;
	}

	public static int getVersionCode() {
		if (versionCode == Integer.MIN_VALUE) {
			Context context = AdUtils.context;
			try {
				versionCode = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e) {
			}
		}
		return versionCode;
	}

    public static String getProcessName() {
	    if (processName == null) {
            try {
                int pid = Process.myPid();
                Context context = AdUtils.context;
                // A null context gives no ActivityManager, so the loop is skipped and null is
                // returned.
                ActivityManager am = (ActivityManager) (context != null && !TextUtils.isEmpty(Context.ACTIVITY_SERVICE) ? context.getSystemService(Context.ACTIVITY_SERVICE) : null);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = am != null ? am.getRunningAppProcesses() : null;
                if (runningAppProcessList != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessList.iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                        // Matches this process's pid against the running list. If nothing matches,
                        // processName stays null and is looked up again on the next call.
                        if (appProcess.pid == pid) {
                            processName = appProcess.processName;
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
               // ignored
            }
        }
        return processName;
    }

	public static int getPid() {
		return Process.myPid();
	}

	public static boolean isMainProcess() {
		Context context = AdUtils.context;
		ApplicationInfo info = context.getApplicationInfo();
		String mainProcessName = info == null ? "" : info.processName;
		String currentProcessName = getProcessName();
		// False when the current name is unknown or empty. Otherwise it must equal
		// ApplicationInfo.processName exactly, so a process named pkg:remote is not the main one.
		return !StringUtil.isEmpty(currentProcessName) && currentProcessName.equals(mainProcessName);
	}

	public static boolean isMainThread() {
		// Threads without a Looper get null from myLooper, which never equals the main looper, so
		// they return false.
		return Looper.getMainLooper() == Looper.myLooper();
	}
}
