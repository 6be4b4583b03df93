/*
 * Queues reporting work on SerialExecutor and posts it to a collect URL built per request from the
 * device uuid hash, a millisecond timestamp and an 8-character checksum. Each public static entry
 * point creates the singleton lazily, then enqueues a task that calls HttpRequester on the serial
 * thread. Text content goes through plainTextMap, so it is sent as a compressed text body. The
 * singleton is passed as a callback wherever results are ignored, and flush reads and clears its
 * pendingEntries list.
 */
package com.solrorex.report;

import android.text.TextUtils;

import com.solrorex.LTApplication;
import com.solrorex.bean.EventData;
import com.solrorex.bean.LogEntry;
import com.solrorex.stat.sender.ResultCallback;
import com.solrorex.task.SerialExecutor;
import com.solrorex.util.DeviceInfo;
import com.welvotro.sdk.ads.common.ImpressionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportManager implements HttpRequester.Callback {
    private static ReportManager instance;
    /**
     * flush reads and clears this list inside SerialExecutor tasks.
     */
    private List<LogEntry> pendingEntries = new ArrayList<LogEntry>();

    private ReportManager() {
    }

    /**
     * Double-checked lazy creation. Every entry point calls it before enqueuing so the queued task
     * can dereference instance.
     */
    private static void ensureInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
    }

    /**
     * vno is the current time in milliseconds, so both the URL and its checksum change on every
     * call.
     */
    private static String buildCollectUrl() {
        final String app = "YOUR_APP_ID";
        String uuid = DeviceInfo.getUuidMd5(LTApplication.getContext());
        String vno = System.currentTimeMillis() + "";
        String chk = buildChecksum(app, uuid, vno);

        return String.format("http://stats.example/collect?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s", app, uuid, vno, chk);
    }

    /**
     * Hashes app, uuid, vno and a fixed suffix, then keeps only the last eight characters of the
     * digest. A digest shorter than eight characters would make substring throw.
     */
    private static String buildChecksum(String app, String uuid, String vno) {
        // 正确的MD5加密
        String src = app + uuid + vno + "YOUR_CHECK_SALT";
        String md5 = ImpressionTracker.md5String(src, 0);

        // 需要返回md5中的后8位
        return md5.substring(md5.length() - 8);
    }

    /**
     * isLocal true saves the pending entries to the log store; false uploads them without reading
     * the reply.
     */
    public static void flushAll(final boolean isLocal) {
        ensureInstance();
        SerialExecutor.enqueue(new Runnable() {
            @Override
            public void run() {
                instance.flush(isLocal);
            }
        });
    }

    /**
     * prepare runs on the serial thread just before sending. With params null, the event's full
     * query is sent as plain text.
     */
    public static void reportEvent(final EventData event, final Map<String, Object> params) {
        ensureInstance();
        SerialExecutor.enqueue(new Runnable() {
            @Override
            public void run() {
                event.prepare();
                instance.sendEvent(event, params);
            }
        });
    }

    public static void reportWithCallback(final String content, final ResultCallback callback) {
        ensureInstance();
        SerialExecutor.enqueue(new Runnable() {
            @Override
            public void run() {
                instance.sendWithCallback(content, callback);
            }
        });

    }

    /**
     * HttpRequester.post runs synchronously here, so the ResultCallback runs on the SerialExecutor
     * thread. It receives (true, 0) or (false, 0), and the real error code is dropped.
     */
    private void sendWithCallback(String content, final ResultCallback callback) {

        Map<String, Object> params = plainTextMap(content);
        HttpRequester.post(buildCollectUrl(), params, new HttpRequester.Callback() {
            @Override
            public void onSuccess(Map<String, Object> input, byte[] data) {
                if (callback != null) {
                    callback.onResult(true, 0);
                }
            }

            @Override
            public void onFail(Map<String, Object> input, int errCode) {
                if (callback != null) {
                    callback.onResult(false, 0);
                }
            }
        });
    }

    /**
     * A non-null params map is sent as given, so it must carry its own plain_text or
     * key_need_crypt flags to pick a body format.
     */
    private void sendEvent(EventData event, Map<String, Object> params) {
        if (params == null) {
            params = plainTextMap(event.buildFullQuery().toString());
        }
        HttpRequester.post(buildCollectUrl(), params, instance);
    }

    /**
     * Each entry's query is followed by a newline. An empty list uploads or saves an empty string.
     * The list is cleared in both branches right after the save or request, whatever the outcome.
     */
    private void flush(boolean isLocal) {
        StringBuffer buffer = new StringBuffer();
        for (LogEntry entry : pendingEntries) {
            buffer.append(entry.buildFullQuery().toString()).append("\n");
        }

        if (isLocal) {
            LTApplication.getLogStore().save(buffer.toString());
            pendingEntries.clear();
        } else {
            Map<String, Object> params = plainTextMap(buffer.toString());
            HttpRequester.postWithoutCrypt(buildCollectUrl(), params, instance);
            pendingEntries.clear();
        }
    }

    /**
     * Empty or null content is ignored before anything is queued.
     */
    public static void sendPlain(final String content) {
        if (!TextUtils.isEmpty(content)) {
            ensureInstance();
            SerialExecutor.enqueue(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = plainTextMap(content);
                    HttpRequester.postWithoutCrypt(buildCollectUrl(), params, instance);
                }
            });
        }

    }

    /**
     * plain_text selects the text body path, and key_need_crypt makes buildPlainBody compress it
     * and doHttp label it form-urlencoded.
     */
    private static Map<String, Object> plainTextMap(String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileContent", content);
        params.put("plain_text", true);
        params.put("key_need_crypt", true);
        return params;
    }


    /**
     * There is no plain_text flag, so this map goes through the JSON envelope path and is
     * encrypted, with "type" and "fileContent" inside data.
     */
    public static Map<String, Object> crashMap(String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fileContent", content);
        params.put("type", "flash_light_crash");
        params.put("key_need_crypt", true);
        return params;
    }

    /**
     * Results of fire-and-forget uploads are ignored on purpose, so a failed send is not retried.
     */
    @Override
    public void onSuccess(Map<String, Object> input, byte[] data) {

    }

    @Override
    public void onFail(Map<String, Object> input, int errCode) {

    }
}
