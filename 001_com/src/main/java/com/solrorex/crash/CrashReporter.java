/*
 * Wraps a native crash SDK as a lazily created singleton: the constructor only builds the SDK
 * object from `createConfig` and `createParams`, while `init()` must run afterwards to load the
 * native library and make the remaining SDK calls. `init()` also uses marker files in the app data
 * directory to detect a first launch. `reportCrashState()` maps the SDK's state code from `c()` to
 * a statistics event at most once per process, and `flushCrashes()` sends that event before
 * calling `e()`.
 */
package com.solrorex.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.solrorex.LTApplication;
import com.solrorex.bean.ReportEvent;
import com.solrorex.stat.StatLogger;
import com.solrorex.util.DeviceInfo;
import com.uc.crashsdk.b.b;
import com.uc.crashsdk.b.c;
import com.uc.crashsdk.b.d;
import com.uc.crashsdk.b.e;
import com.welvotro.sdk.utils.AppInfoUtil;

import java.io.File;
import java.io.IOException;

/**
 * Crash 报告解决现方案，使用UC的C层的Crash SDK
 */
public class CrashReporter {
    private static CrashReporter instance;
    private com.uc.crashsdk.b.a crashSdk;
    /**
     * Computed when the class is first loaded, so the application context from `LTApplication`
     * must already exist before any member of this class is touched.
     */
    private static final String libDirPath = LTApplication.getContext().getApplicationInfo().dataDir + "/lib/";
    /**
     * Static, so the once-only guard covers the whole process rather than one instance.
     */
    private static boolean crashStateReported = false;

    /**
     * The first call runs the private constructor and therefore `initSdk`. Later calls return the
     * same object.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The SDK object is created here, but the native library is loaded only later, in `init()`.
     */
    private CrashReporter() {
        initSdk(LTApplication.getContext());
    }

    public void onBackground() {
        crashSdk.d();
    }

    /**
     * The crash-state event is logged before `e()` is called, so the report happens even if
     * nothing follows.
     */
    public void flushCrashes() {
        reportCrashState();
        crashSdk.e();
    }

    public void setUserId(String id) {
        crashSdk.a(id);
    }

    /**
     * The native library is loaded before the first call into the SDK object. On a first launch,
     * as decided by `checkFirstLaunch`, the same `d()` call used by `onBackground` is made.
     */
    public void init() {
        loadNativeLib(libDirPath);
        crashSdk.b();
        setUserId(null);
        if (checkFirstLaunch()) {
            crashSdk.d();
        }
        // Adds two key/value pairs: the device IMEI and a fixed country string.
        crashSdk.a("imei", DeviceInfo.getImeiSafe(LTApplication.getContext()));
        crashSdk.a("country", "CN");
    }

    private void initSdk(Context context) {
        crashSdk = com.uc.crashsdk.b.a.a(context,
          createConfig(), createParams(), new NoOpCrashCallback(), "http://up4.ucweb.com:8012/upload",
          true, true, true);
    }

    /**
     * Returns true if the `NewInstall` marker exists, deleting it, or if the `HasStarted` marker
     * is missing, creating it. Example: on a fresh data directory neither marker exists, so
     * `HasStarted` is created and the result is true; on the next launch both checks fail and the
     * result is false. If `createNewFile` throws, only a stack trace is printed and the next
     * launch again returns true.
     */
    private boolean checkFirstLaunch() {
        // Check if this is first launch.
        boolean isFirstLaunch = false;
        // Check if this is first launch with new install.
        ApplicationInfo ai = LTApplication.getContext().getApplicationInfo();
        String newInstallFlagFilepath = ai.dataDir + "/NewInstall";
        File newInstallFlagFile = new File(newInstallFlagFilepath);
        if (newInstallFlagFile.exists()) {
            isFirstLaunch = true;
            newInstallFlagFile.delete();
        }
        // Mark the app as started.
        String hasStartedFlagPath = ai.dataDir + "/HasStarted";
        File hasStartedFile = new File(hasStartedFlagPath);
        if (!hasStartedFile.exists()) {
            isFirstLaunch = true;
            try {
                hasStartedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isFirstLaunch;
    }

    /**
     * Carries the app version name, the build type `"release"` and a fixed string.
     */
    private e createParams() {
        e params = new e();
        params.a = AppInfoUtil.getVersionName(LTApplication.getContext());
        params.b = "release";
        params.c = "171228170007";

        return params;
    }

    private b createConfig() {
        b config = new b();
        config.a = "LZModifier";
        config.b = null;
        config.c = null;
        config.d = null;
        config.e = "LZModifierTag";
        config.f = "LZModifierLog";
        config.g = 100;
        config.i = sizeLimitFor(16);
        config.j = sizeLimitFor(1);
        config.k = sizeLimitFor(256);
        config.o = true;
        config.n = false;
        config.b = null;
        config.c = null;
        config.d = null;
        config.r = true;
        config.s = ".gz";
        config.J = false;
        // Worked values: `t` is 1,572,864, `u` is 819,200 and `v` is 3,145,728, with `v` computed
        // as a long.
        config.t = 1024 * 1536;
        config.u = 1024 * 800;
        config.v = 1024 * 1024 * 3L;
        config.F = true;

        return config;
    }

    /**
     * Returns 1500 if `d.a` or `d.b` accepts the category, 500 if only `d.c` does, and otherwise
     * 0. `createConfig` calls it with 16, 1 and 256.
     */
    private static int sizeLimitFor(int category) {
        if (d.a(category) || d.b(category)) {
            return 1500;
        } else if (d.c(category)) {
            return 500;
        } else {
            return 0;
        }
    }

    /**
     * Prefers the absolute file `<dataDir>/lib/libcrashsdk.so` through `System.load`. When that
     * file is missing, it falls back to `System.loadLibrary("crashsdk")`, which resolves the same
     * `libcrashsdk.so` name through the platform's library search path.
     */
    private static void loadNativeLib(String libPath) {
        libPath += "libcrashsdk.so";
        if (new File(libPath).exists()) {
            System.load(libPath);
        } else {
            libPath = "crashsdk";
            System.loadLibrary(libPath);
        }
    }

    /**
     * Maps the state code: 2 becomes `fg_crash`, 3 or 4 becomes `bg_crash`, 5 becomes
     * `fg_crash_unexp` and 6 becomes `bg_crash_unexp`. Any other code leaves `eventName` null, so
     * nothing is logged.
     */
    public void reportCrashState() {
        if (!crashStateReported) {
            // The flag is set before the switch, so an unmapped code still uses up the single
            // report.
            crashStateReported = true;
            ReportEvent event = new ReportEvent();
            switch (crashSdk.c()) {
                case 2:
                    event.eventName = "fg_crash";
                    break;

                case 3:
                case 4:
                    event.eventName = "bg_crash";
                    break;

                case 5:
                    event.eventName = "fg_crash_unexp";
                    break;

                case 6:
                    event.eventName = "bg_crash_unexp";
                    break;
                default:
                    break;
            }
            if (event.eventName != null) {
                StatLogger.logEvent(event);
            }
        }
    }

    /**
     * Callback passed to the SDK: the void methods do nothing, the string method returns an empty
     * string and the boolean method returns false.
     */
    private static class NoOpCrashCallback implements c {
        @Override
        public void a(boolean arg) {

        }

        @Override
        public String a(String arg) {
            return "";
        }

        @Override
        public boolean a(String arg, int arg2, int arg3) {
            return false;
        }

        @Override
        public void a(File arg, String arg2) {

        }
    }
}
