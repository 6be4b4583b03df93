package com.welvotro.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.solrorex.util.GzipUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.Interface.IAppController;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.plugin.PluginClassLoader;
import com.welvotro.sdk.plugin.Reflector;
import com.welvotro.sdk.utils.DeviceInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Helpers of the host SDK: the plugin's files, checksums, the loader log's encoding and the
 * plugin's app controller.
 */
public final class CommonUtils {

    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    //------ plugin files ------

    private static File pluginDir(Context context) {
        // getDir creates the dir in the app's private data on first use; every plugin path below
        // lives in it.
        return context.getDir("ulink_plugin", Context.MODE_PRIVATE);
    }

    public static String getJarPath(Context context) {
        return new File(pluginDir(context), "sdk.jar").getAbsolutePath();
    }

    public static String getBackupPath(Context context) {
        return new File(pluginDir(context), "sdk_backup.jar").getAbsolutePath();
    }

    public static String getOptDirPath(Context context) {
        return new File(pluginDir(context), "opt").getAbsolutePath();
    }

    public static String getNativeLibDirPath(Context context) {
        return new File(pluginDir(context), "lib").getAbsolutePath();
    }

    /**
     * Free bytes on the volume that holds the plugin jar.
     */
    public static long getAvailableSize() {
        // getUsableSpace counts only the bytes this app may use, and gives 0 when the dir cannot
        // be read.
        return pluginDir(SdkApplication.getContext()).getUsableSpace();
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            // in is closed by the finally below; writeFile closes only its own output.
            return writeFile(in, dst);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Writes the rest of in to path, replacing what was there.
     */
    private static boolean writeFile(InputStream in, String path) throws IOException {
        // FileOutputStream truncates path first, so a failure part-way leaves a partial file.
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            // true once in reaches its end. An error while closing out is only printed, so it
            // cannot turn this into false.
            return true;
        } finally {
            close(out);
        }
    }

    /**
     * Replaces dst if it exists.
     */
    public static boolean renameFile(String src, String dst) {
        // renameTo reports failure by returning false, not by throwing, and works only within one
        // volume.
        return new File(src).renameTo(new File(dst));
    }

    /**
     * GETs url into path; true when the server answered 200 and the whole body was written.
     */
    public static boolean downloadFile(String url, String path, long size) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s each for connecting and between reads, so a stalled server fails the download
            // instead of blocking its thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request. Any final code other than 200 is a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            // The body is written straight to path, so a failed download leaves a partial file
            // there.
            return writeFile(in, path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            if (conn != null) {
                // Called after the stream is closed, so the connection is released in every case.
                conn.disconnect();
            }
        }
    }

    //------ checksums ------

    /**
     * Lowercase hex MD5 of the file's contents, or null if it can not be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is held in memory before hashing, so memory use grows with the file
            // size.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            return ImpressionTracker.md5Hex(out.toByteArray(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    //------ loader log ------

    public static String getDeviceIdPrefix() {
        return DeviceInfoUtil.getAndroidId();
    }

    public static String getDeviceIdSuffix() {
        return Build.SERIAL;
    }

    /**
     * The log line as gzip of its UTF-8 bytes, as the url's zip=gzip says.
     */
    public static byte[] encodeBody(String body) {
        // UTF-8 is named so that the bytes do not depend on the default charset. Returns null when
        // compression fails.
        return GzipUtils.compress(body.getBytes(Charset.forName("UTF-8")));
    }

    public static String valueOrDefault(String value, String defaultValue) {
        // Blank values count as missing: null, "" and "  " all give defaultValue. A value with
        // text is returned untrimmed.
        return TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()) ? defaultValue : value;
    }

    /**
     * Base64 decode of an ad field.
     */
    public static byte[] decode(String value) {
        // Base64.DEFAULT accepts line breaks; invalid input throws IllegalArgumentException.
        return Base64.decode(value, Base64.DEFAULT);
    }

    //------ ads ------

    /**
     * The plugin's app controller, from the public static UnionAdsSdk.getAppController(); null when
     * the plugin is not loaded or gives none.
     */
    public static IAppController getAppController(PluginClassLoader loader) {
        if (loader == null) {
            return null;
        }
        Reflector sdk = loader.loadWrapper("com.ucweb.union.ads.UnionAdsSdk");
        // The empty arrays select the overload with no arguments.
        Object controller = sdk == null ? null : sdk.invokeStatic("getAppController", new Class[0], new Object[0]);
        // instanceof also rejects null and objects of any other type, so a mismatched plugin gives
        // null.
        return controller instanceof IAppController ? (IAppController) controller : null;
    }

    /**
     * Whether the view is really on screen: attached, shown, at least half of it visible and the
     * screen on.
     */
    public static boolean checkImpression(Context context, View view) {
        // No window token means the view is not attached; isShown also requires every parent to be
        // visible.
        if (view == null || view.getWindowToken() == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // false when no part of the view is visible on screen.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // long products so that large views cannot overflow int. E.g. 1080×900 visible of
        // 1080×1920 is 972,000 of 2,073,600, under half, so no impression.
        long visible = (long) rect.width() * rect.height();
        long total = (long) view.getWidth() * view.getHeight();
        // total <= 0 excludes views that have not been laid out yet.
        if (total <= 0 || visible * 2 < total) {
            return false;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive from API 20 on, isScreenOn before that. Without a PowerManager the screen
        // counts as on.
        return pm == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                ? pm.isInteractive() : pm.isScreenOn());
    }

    public static void reportShow(Context context, View view) {
        // Logs only in debug builds; otherwise this does nothing.
        if (ISBuildConfig.DEBUG) {
            Log.d(TAG, "show " + view);
        }
    }

    /**
     * Close errors are printed and never thrown, so a finally block cannot replace the real
     * result.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
