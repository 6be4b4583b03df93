/*
 * Checks a server for a newer app version, downloads the APK through DownloadManager and starts
 * installing it. checkUpdate posts device and version parameters from a SerialExecutor task,
 * parses the JSON reply into a Config, and reports onUpdateAvailable or onNoUpdate to the listener
 * via LTApplication.post. updateIfNeeded wraps that check with a network test, toasts and an
 * update dialog. downloadUpdate reads the last download id from AppPreferences and asks
 * needsDownload about it. That check may install a finished matching APK or leave a running
 * download alone. Otherwise downloadUpdate removes the old entry, enqueues a fresh download and
 * stores the new id. cleanDownload acts on a finished download id by installing the file or
 * deleting it.
 */
package com.solrorex.core;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.bean.Config;
import com.solrorex.config.AppPreferences;
import com.solrorex.dialog.UpdateDialogHelper;
import com.solrorex.listener.CompleteListener;
import com.solrorex.listener.ConfigListener;
import com.solrorex.report.HttpRequester;
import com.solrorex.task.SerialExecutor;
import com.solrorex.util.AppUtils;
import com.solrorex.util.ChannelManager;
import com.solrorex.util.DeviceInfo;
import com.solrorex.util.NetworkUtils;
import com.solrorex.util.ToastUtils;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.utils.DeviceInfoUtil;
import com.welvotro.sdk.utils.NetworkTypeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    public static String getCheckUpdateUrl() {
        return "https://api.torchapp.example/api/op.rec.app.checkUpdate";
    }

    public static String getFeedbackUrl() {
        return "http://api.torchapp.example/api/behavior.feedback.add";
    }

    /**
     * 检测更新
     */
    public static void checkUpdate(final ConfigListener listener) {
        // The HTTP request is issued from a task queued on SerialExecutor, not on the calling
        // thread.
        SerialExecutor.enqueue(new Runnable() {

            @Override
            public void run() {
                // Every path through both callbacks ends in exactly one notifyResult, so the
                // listener is always answered once.
                HttpRequester.post(getCheckUpdateUrl(), buildRequestParams(), new HttpRequester.Callback() {

                    @Override
                    public void onSuccess(Map<String, Object> requestParams,
                                          byte[] responseContent) {
                        try {
                            // The body is decoded as UTF-8. Anything other than state.code 2000000
                            // counts as no update. The Integer casts throw if the values are not
                            // ints; the catch below treats that as no update.
                            JSONObject jObject = new JSONObject(new String(responseContent, "UTF-8"));
                            int code = (Integer) ((JSONObject) jObject.get("state")).get("code");
                            if (code != 2000000) {
                                notifyResult(false, null, listener);
                                return;
                            }
                            // The data field is re-parsed from its string form into its own
                            // JSONObject.
                            JSONObject jso = new JSONObject(jObject.opt("data").toString());
                            int isNeedUpdate = (Integer) jso.get("isNeedUpdate");
                            // Zero means no update. Any other value leads to parsing the "app"
                            // object.
                            if (isNeedUpdate == 0) {
                                notifyResult(false, null, listener);
                            } else {
                                Config updateInfo = parseUpdateInfo(jso);
                                if (updateInfo == null) {
                                    notifyResult(false, null, listener);
                                } else {
                                    notifyResult(true, updateInfo, listener);
                                }
                            }
                        } catch (Exception e) {
                            // A missing key, a bad cast or a decoding error is reported as no
                            // update, so the listener cannot tell an error from an up-to-date app.
                            e.printStackTrace();
                            notifyResult(false, null, listener);
                        }
                    }

                    @Override
                    public void onFail(Map<String, Object> requestParams, int reason) {
                        // A request failure is reported the same way, whatever the reason code.
                        notifyResult(false, null, listener);
                    }
                });
            }
        });
    }

    public static void updateIfNeeded(final Context context,
                                      final CompleteListener listener) {
        // Without a network, no request is made; the toast is shown and the listener completes at
        // once.
        if (!NetworkUtils.isNetworkConnected(LTApplication.getContext())) {
            ToastUtils.showToast(R.string.lt_text_toast_no_network);
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // In both outcomes the listener completes right after the toast or dialog. These callbacks
        // run through LTApplication.post.
        checkUpdate(new ConfigListener() {

            @Override
            public void onNoUpdate() {
                ToastUtils.showToast(R.string.lt_text_toast_already_update);
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onUpdateAvailable(Config info) {
                UpdateDialogHelper.showUpdateDialog(info, context, false);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * 下载apk
     */
    public static void downloadUpdate(final Config config) {
        // The work runs as a SerialExecutor task. A null config or an empty downloadUrl makes the
        // task a no-op.
        SerialExecutor.enqueue(new Runnable() {

            @Override
            public void run() {
                if (config == null || TextUtils.isEmpty(config.downloadUrl)) {
                    return;
                }
                AppPreferences prefs = AppPreferences.getInstance(LTApplication.getContext());
                long downloadId = prefs.getDownloadId();
                DownloadManager manager = (DownloadManager) LTApplication.getContext().
                        getSystemService(Context.DOWNLOAD_SERVICE);
                // needsDownload answers in three ways. Null means a download is still pending or
                // running, false means an existing APK is being installed, and true means a new
                // download is needed.
                Boolean needDownload = needsDownload(manager, downloadId, config);
                if (needDownload == null || !needDownload) {
                    return;
                }
                // Drops the previously tracked entry before enqueuing a new one, so only the
                // latest id stays in preferences.
                manager.remove(downloadId);
                Uri uri = Uri.parse(config.downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(LTApplication.getLocalizedContext(LTApplication.getContext()).getString(R.string.app_name));
                request.setDescription(LTApplication.getLocalizedContext(LTApplication.getContext()).getString(R.string.lt_text_notif_desc));
                // The file name joins package, version code and version name. For example,
                // "com.chestnutwy", 12 and "1.2" give "com.chestnutwy_12_1.2.apk" in the public
                // Downloads folder.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        config.packageName + "_" + config.versionCode + "_" + config.versionName + ".apk");
                // Notification visibility can only be set from API 11, hence the SDK check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // The new id is stored so that the next downloadUpdate call can find this
                // download.
                downloadId = manager.enqueue(request);
                prefs.setDownloadId(downloadId);
                prefs.save();
            }
        });
    }

    /**
     * 安装或清理已下载的apk
     */
    public static void cleanDownload(long reference) {
        // Only a successful download with a local file is acted on; other statuses do nothing. The
        // file is installed when its package name is com.chestnutwy and deleted otherwise. Unlike
        // needsDownload, the version code is not compared here. Exceptions are printed, and the
        // cursor is always closed.
        DownloadManager manager = (DownloadManager) LTApplication.getContext().
                getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(reference);
            Cursor cursor = null;
            try {
                cursor = manager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    if (DownloadManager.STATUS_SUCCESSFUL == status && !TextUtils.isEmpty(file)) {
                        PackageInfo info = AppUtils.getArchivePackageInfo(LTApplication.getContext(), file);
                        if (info != null && "com.chestnutwy".equals(info.packageName)) {
                            AppUtils.startInstall(LTApplication.getContext(), file);
                        } else {
                            ImpressionTracker.deleteRecursively(file);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 如果本地已有未下载完成的apk,那么寻找重用
     */
    private static Boolean needsDownload(DownloadManager manager, long downloadId, Config config) {
        // A stored download that failed or paused gives true. One still pending or running gives
        // null, so it is left alone. A successful file is deleted and gives true when it cannot be
        // read or its package or version code differs from config. If it matches, it is installed
        // and gives false. For example, a finished download with version code 11 against a config
        // version of 12 is deleted and redownloaded. No row, an empty file name or an exception
        // all fall through to true.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = manager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                String file = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_FAILED == status
                        || DownloadManager.STATUS_PAUSED == status) {
                    return true;
                } else if (DownloadManager.STATUS_PENDING == status || DownloadManager.STATUS_RUNNING == status) {
                    return null;
                } else if (DownloadManager.STATUS_SUCCESSFUL == status && !TextUtils.isEmpty(file)) {
                    PackageInfo info = AppUtils.getArchivePackageInfo(LTApplication.getContext(), file);
                    if (info == null || info.versionCode != config.versionCode
                            || !"com.chestnutwy".equals(info.packageName)) {
                        ImpressionTracker.deleteRecursively(file);
                        return true;
                    }
                    AppUtils.startInstall(LTApplication.getContext(), file);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    private static void notifyResult(final boolean hasUpdate,
                                     final Config config,
                                     final ConfigListener listener) {
        // With a null listener nothing is posted. The result is delivered through
        // LTApplication.post, and config is passed only when hasUpdate is true.
        if (listener != null) {
            LTApplication.post(new Runnable() {

                @Override
                public void run() {
                    if (hasUpdate) {
                        listener.onUpdateAvailable(config);
                    } else {
                        listener.onNoUpdate();
                    }
                }
            });
        }
    }

    private static Config parseUpdateInfo(JSONObject result) {
        Config config = null;
        try {
            // Every field is required, because getString, getInt and getLong throw on a missing
            // key. Any such failure discards the partly filled Config and returns null.
            JSONObject jso = result.getJSONObject("app");
            config = new Config();
            config.productId = jso.getString("productId");
            config.appName = jso.getString("name");
            config.packageName = jso.getString("packageName");
            config.versionName = jso.getString("versionName");
            config.versionCode = jso.getInt("versionCode");
            config.downloadUrl = jso.getString("downloadUrl");
            config.size = jso.getLong("size");
            config.updateTime = jso.getLong("updateTime");
            config.updateDescription = jso.getString("updateDes");
            config.forceUpdate = jso.getInt("isForceUpdate");
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    @SuppressWarnings("deprecation")
    private static Map<String, Object> buildRequestParams() {
        // The installed version fields are sent as an int and a String, but as the String "0" when
        // the package info is null. productId "3001", an empty prov and updateType 0 are fixed,
        // and rom carries the SDK level.
        PackageInfo info = AppUtils.getInstalledPackageInfo(LTApplication.getContext(),
                "com.chestnutwy");
        Map<String, Object> map = new HashMap<>();
        map.put("versionCode", info != null ? info.versionCode : "0");
        map.put("productId", "3001");
        map.put("versionName", info != null ? info.versionName : "0");
        map.put("packageName", "com.chestnutwy");
        map.put("ch", ChannelManager.getChannelId(LTApplication.getContext()));
        map.put("ip", DeviceInfo.getIpv4Address(LTApplication.getContext()));
        map.put("prov", "");
        map.put("net", NetworkTypeUtil.getNetworkType(LTApplication.getContext()));
        map.put("isp", DeviceInfoUtil.getOperatorName(LTApplication.getContext()));
        map.put("rom", Build.VERSION.SDK_INT);
        map.put("updateType", 0);
        return map;
    }
}
