/*
 * Process-wide static holder for the Application, the InitParam and a main-looper Handler, filled
 * by init and setInitParam during start-up. getContext, config and systemService depend on init
 * having run, since sContext is null until then. It also keeps a per-slot refresh counter in a
 * HashMap.
 */
package com.welvotro.sdk;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welvotro.sdk.utils.InitParam;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class SdkApplication {

    /**
     * Created with the main looper, so every runnable given to postDelayed runs on the UI thread
     * whatever thread posts it.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Application sContext;
    private static InitParam sInitParam;
    private static HashMap<String, Integer> sRefreshNumMap = new HashMap<>();

    private SdkApplication() {
    }

    /**
     * A slot with no entry counts from 0, so the first call for a slot returns 1 and stores it;
     * the next call returns 2.
     */
    public static int addRefreshNum(String slotId) {
        Integer ref = sRefreshNumMap.get(slotId);
        int refreshnum = 0;
        if (ref != null) {
            refreshnum = ref;
        }
        refreshnum = refreshnum + 1;
        sRefreshNumMap.put(slotId, refreshnum);
        return refreshnum;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkSelfPermission(String permission) {
        // Below API 23 permissions are granted at install time, so true is returned without asking
        // the context.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static Configuration config() {
        return sContext.getResources().getConfiguration();
    }

    public static void destoryInitParam() {
        sInitParam = null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static InitParam getInitParam() {
        return sInitParam;
    }

    public static int getRefreshNum(String slotId) {
        Integer ref = sRefreshNumMap.get(slotId);
        int refreshnum = 0;
        if (ref != null) {
            refreshnum = ref;
        }
        return refreshnum;
    }

    public static void init(Application application) {
        sContext = application;
    }

    public static void postDelayed(Runnable runnable) {
        // A delay of 0 still defers the runnable until the main looper next processes its queue.
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        sHandler.postDelayed(runnable, delay);
    }

    public static void setDebugMode(boolean debugMode) {
        ISBuildConfig.DEBUG = debugMode;
    }

    public static void setInitParam(InitParam newParam) {
        sInitParam = newParam;
    }

    public static Object systemService(String name) {
        return sContext.getSystemService(name);
    }
}
