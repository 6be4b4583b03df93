/*
 * Sets up app-wide state when the process starts and offers static helpers over it. onCreate fills
 * the static fields (instance, context, resources, display metrics, inflater) first, then starts
 * crash reporting, stats, device UUID setup and native init, and in the main process configures
 * the ad SDK with image-loader adapters; any failure along the way is caught and reported. The
 * static getters use the cached values when they are set and otherwise fall back to the context
 * passed in. showDialog and takePendingDialogArgs hand dialog arguments to LTDialogActivity
 * through a weak reference, and LogStore appends text to a file in the app's files directory.
 */
package com.solrorex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.imageloader.core.ImageLoadListener;
import com.imageloader.core.ImageLoader;
import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.IImgLoaderStorageAdapter;
import com.welvotro.sdk.ImageBitmapListener;
import com.welvotro.sdk.ImageListener;
import com.welvotro.sdk.ImageStorageListener;
import com.welvotro.sdk.ULinkAdSdk;
import com.welvotro.sdk.utils.InitParam;
import com.lorvalin.tools.LTJ2secureUtil;
import com.solrorex.activity.LTDialogActivity;
import com.solrorex.core.StatConfig;
import com.solrorex.crash.CrashReporter;
import com.solrorex.dialog.DialogCallback;
import com.solrorex.dialog.DialogCreator;
import com.solrorex.report.EventReporter;
import com.solrorex.service.LTRemoteIntentService;
import com.solrorex.stat.StatLogger;
import com.solrorex.task.SerialExecutor;
import com.solrorex.task.TaskExecutor;
import com.solrorex.util.DeviceInfo;
import com.solrorex.util.ExceptionReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class LTApplication extends Application {
    /**
     * These are set in onCreate and are null until the platform has created the application, so
     * getters that return them without a fallback, such as getInstance and getContext, return null
     * before then.
     */
    protected static LTApplication instance;
    protected static Context appContext;
    protected static Resources resources;
    protected static DisplayMetrics displayMetrics;
    protected static LayoutInflater layoutInflater;
    /**
     * Shared by post, postDelayed and removeRunnable; a runnable can only be removed if it was
     * posted through this same handler.
     */
    protected static Handler mainHandler = new Handler();
    /**
     * Held weakly and cleared by takePendingDialogArgs, so each showDialog hand-off is read at
     * most once.
     */
    private static WeakReference<Object> pendingDialogArgs;

    @Override
    public void onCreate() {
        // Everything, including super.onCreate, runs inside one try. A throw at any step skips all
        // later steps: for example, if Secure_Init throws, the ad SDK is never started and
        // reportInitSdk is not called. The Throwable then goes to reportCrash with type 1.
        try {
            super.onCreate();
            // The statics are set first because the steps below read them: StatLogger.init gets
            // getInstance() and getContext(), and the queued task uses appContext.
            instance = this;
            resources = getResources();
            appContext = getApplicationContext();
            displayMetrics = resources.getDisplayMetrics();
            layoutInflater = LayoutInflater.from(instance);

            CrashReporter.getInstance().init();
            StatLogger.init(LTApplication.getInstance(), false, new StatConfig(getContext()));

            // UUID setup is handed to SerialExecutor instead of being run inline; because
            // initDeviceInfo is protected, a subclass can override what runs there.
            SerialExecutor.enqueue(new Runnable() {
                @Override
                public void run() {
                    initDeviceInfo(appContext);
                }
            });


            LTJ2secureUtil.Secure_Init(getApplicationContext());


            // beginTime spans only the main-process block, so in other processes the reported time
            // covers just the process check.
            final long beginTime = System.currentTimeMillis();
            // The ad SDK is started only in the main process.
            if (isMainProcess(this)) {
                Log.d("LTApplication", "onCreate: !!!!????"+getProcessName(this));
                InitParam initParam = InitParam.newBuilder()
                        .setAppKey("YOUR_APP_KEY")
                        .setAid("aId")
                        .setUtdid("utdid")
                        .setSver("sver")
                        .setLang("en")
                        .setCountry("CN")
                        .setBid("bid")
                        .setSlotId("FLASH_PUB")
                        .setImageLoader(new IImgLoaderAdapter() {
                            @Override
                            public void lodImage(final String url, final ImageListener listener) {
                                Log.d("startloader", "lodImage");

                                ImageLoader.with(getApplicationContext()).load(url).setListener(new ImageLoadListener() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d("startloader", "onSuccess");
                                        listener.onImageFinish(url, true);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d("startloader", "onError");
                                        listener.onImageFinish(url, false);
                                    }

                                });
                            }

                            @Override
                            public void lodImageBitmap(final String url, ImageView imageView, ImageView.ScaleType scaleType, final ImageBitmapListener imageBitmapListener) {
                                // Kept in a final local so onSuccess can read the loaded bitmap
                                // from this same request.
                                final ImageLoader.Request request = ImageLoader.with(getApplicationContext()).load(url);
                                request.setListener(new ImageLoadListener() {
                                    @Override
                                    public void onSuccess() {
                                        imageBitmapListener.onImageFinish(url, true, request.getBitmap());
                                    }

                                    @Override
                                    public void onError() {
                                        imageBitmapListener.onImageFinish(url, false, null);
                                    }
                                });
                            }
                        })
                        .setImageLoaderStorage(new IImgLoaderStorageAdapter() {
                            @Override
                            public void lodImage(boolean mem, final String url, final String path, final ImageStorageListener listener) {
                                Log.d("startloader", "lodImage");
                                ImageLoader.with(getApplicationContext()).load(url).saveTo(path).setListener(new ImageLoadListener() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d("startloader", "onSuccess");
                                        listener.onImageFinish(url, true, path);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d("startloader", "onError");
                                        listener.onImageFinish(url, false, path);
                                    }
                                });
                            }
                        })
                        .build();

                // start already does startFast's setup, so startFast is not called as well: the
                // SDK's lifecycle handler would be registered twice.
                ULinkAdSdk.start(this, initParam);
                // Preloading uses the same initParam, so it gets the same slot id and image
                // adapters as start.
                ULinkAdSdk.preLoadFlashAd(initParam);
            }

            long elapsedMs = System.currentTimeMillis() - beginTime;
            // Reported in every process, whether or not the ad block ran.
            EventReporter.reportInitSdk(elapsedMs);
        } catch (Throwable t) {
            reportCrash(Thread.currentThread().getName(), t);
        }
    }

    protected void initDeviceInfo(Context context) {
        DeviceInfo.initUuid(context);
    }

    /**
     * Needs onCreate to have run, since getContext returns appContext, which is null before then.
     * This intent is told apart from logStat's by key_remote_id 3 instead of 2 and by the extra it
     * carries.
     */
    public static void setShakeEnabled(boolean enable) {
        Intent intent = new Intent();
        intent.setClass(getContext(), LTRemoteIntentService.class);
        intent.putExtra("key_remote_id", 3);
        intent.putExtra("key_need_shake_enable", enable);
        getContext().startService(intent);
    }

    /**
     * Takes the same route to LTRemoteIntentService as setShakeEnabled, but as an instance method
     * using appContext directly, with key_remote_id 2 and the text under key_log_stat.
     */
    public void logStat(String content) {
        Intent intent = new Intent();
        intent.setClass(appContext, LTRemoteIntentService.class);
        intent.putExtra("key_remote_id", 2);
        intent.putExtra("key_log_stat", content);
        appContext.startService(intent);
    }

    /**
     * Called only from onCreate's catch and always reports with type 1. The report runs on
     * TaskExecutor's executor, not on the failing thread, so the caller captures threadName first
     * to keep the name of the thread that failed.
     */
    private static void reportCrash(final String threadName, final Throwable throwable) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ExceptionReporter.report(threadName, throwable, (byte) 1);
            }
        });
    }

    /**
     * Public form for callers that pick the type byte themselves; the report also runs on
     * TaskExecutor's executor.
     */
    public static void reportCrash(final String threadName, final Throwable throwable, final byte type) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ExceptionReporter.report(threadName, throwable, type);
            }
        });
    }

    /**
     * Uses the metrics cached in onCreate when present; before that, it reads them from the given
     * context, which must then be non-null.
     */
    public static int getScreenWidth(Context context) {
        return displayMetrics != null ? displayMetrics.widthPixels : getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return displayMetrics != null ? displayMetrics.heightPixels : getDisplayMetrics(context).heightPixels;
    }

    /**
     * A delay of 0 queues the runnable behind whatever is already waiting on mainHandler rather
     * than running it immediately.
     */
    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this exact Runnable object on mainHandler; a run that has
     * already started is not stopped.
     */
    public static void removeRunnable(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static LTApplication getInstance() {
        return instance;
    }

    /**
     * Same pattern as the other getters: the cached value after onCreate, otherwise the context's
     * own.
     */
    public static Resources getResources(Context context) {
        return resources != null ? resources : context.getResources();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The app sets no language of its own, so the context's strings are already in the device's.
     */
    public static Context getLocalizedContext(Context context) {
        return context;
    }

    /**
     * Falls back through getResources(context), so with nothing cached the context's own resources
     * supply the metrics.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return displayMetrics != null ? displayMetrics : getResources(context).getDisplayMetrics();
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return layoutInflater != null ? layoutInflater : LayoutInflater.from(context);
    }

    /**
     * The shared Bundle that LTDialogActivity reads through pendingDialogArgs; it removes the
     * creator and callback once read.
     */
    private static final Bundle dialogArgs = new Bundle();

    /**
     * Hands the creator and callback to LTDialogActivity and starts it.
     */
    public static void showDialog(DialogCreator creator, DialogCallback callback) {
        // Both entries go into the one static Bundle, so a second showDialog before
        // LTDialogActivity reads it replaces the first creator and callback.
        dialogArgs.putSerializable("PPIDialogCreator", creator);
        dialogArgs.putSerializable("PPIDialogView", callback);
        pendingDialogArgs = new WeakReference<Object>(dialogArgs);
        Intent intent = new Intent(appContext, LTDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static LogStore getLogStore() {
        // Returns a new LogStore on each call; save is synchronized per object, so only saves
        // through the same LogStore are serialized with each other.
        return new LogStore(new File(appContext.getFilesDir(), "lt_log"));
    }

    /**
     * Keeps log text that is not sent yet, appended to one file.
     */
    public static class LogStore {
        private final File file;

        LogStore(File file) {
            this.file = file;
        }

        /**
         * Opens the file in append mode on every call, so each text goes after earlier ones and
         * the file is created if absent. The bytes are written as UTF-8 with no separator added
         * between calls. Write errors are printed and dropped, and a failed close is ignored.
         */
        public synchronized void save(String text) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file, true);
                out.write(text.getBytes("UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    // Returns the held object once and drops the reference.
    public static Object takePendingDialogArgs() {
        // Reads and then clears, so a second call returns null until pendingDialogArgs is set
        // again. The result is also null if the referent was already collected.
        Object args = pendingDialogArgs != null ? pendingDialogArgs.get() : null;
        if (pendingDialogArgs != null) {
            pendingDialogArgs.clear();
            pendingDialogArgs = null;
        }
        return args;
    }
    /**
     * Compares the package name with the current process name. A null name from getProcessName
     * makes equals false, so an unknown process counts as not main. A process named
     * com.example.app:push in package com.example.app also gives false, since the names differ.
     */
    public static boolean isMainProcess(Context app){
        return app.getPackageName().equals(getProcessName(app));
    }

    /**
     * Scans the running app processes for the entry whose pid matches this process. Returns null
     * when the list is null or when no entry with a non-null name matches.
     */
    public static String getProcessName(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null){
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps){
            if (proInfo.pid == android.os.Process.myPid() && proInfo.processName != null){
                return proInfo.processName;
            }
        }
        return null;
    }

}
