/*
 * Sends HTTP requests built from a parameter map and reports the outcome through a Callback.
 * postAsync, post and postWithoutCrypt all call send. send pulls the control flags out of the map,
 * builds the body with buildBody or buildPlainBody, then calls doHttp to write it and optionally
 * read, decrypt and decompress the reply. For URLs containing "/collect", RemoteConfig chooses
 * between LTJ2secureUtil and RsaCipher on both the encrypt and decrypt side; every other URL uses
 * RsaCipher. The only shared state is the static KEY_ORDER comparator that sign uses.
 */
package com.solrorex.report;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lorvalin.tools.LTJ2secureUtil;
import com.solrorex.LTApplication;
import com.solrorex.task.TaskExecutor;
import com.solrorex.util.ChannelManager;
import com.solrorex.util.DeviceInfo;
import com.solrorex.util.GzipUtils;
import com.solrorex.util.RemoteConfig;
import com.solrorex.util.RsaCipher;
import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.utils.AppInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {

    private static final String OCTET_STREAM_TYPE = "application/octet-stream";
    private static final int CONTENT_TYPE_JSON = 1;
    private static final int CONTENT_TYPE_TEXT = 2;

    /**
     * A raw Comparator that casts to String and orders the joined "key=value" entries built in
     * sign by natural String order, so whole entries are compared, not just keys.
     */
    private static final Comparator<String> KEY_ORDER = new Comparator() {

        @Override
        public int compare(Object first, Object second) {
            return compareKeys((String) first, (String) second);
        }

        public int compareKeys(String first, String second) {
            return first.compareTo(second);
        }
    };

    /**
     * 在后台线程中发送POST请求，回调通过 LTApplication 派发
     * 
     * @param url
     *            请求的地址
     * @param params
     *            请求所携带参数，以键值对的形式存放
     * @param callback
     *            请求结果回调，请求成功{@link Callback#onSuccess}或者失败
     *            {@link Callback#onFail}
     * @see HttpRequester#post(String, Map, com.solrorex.report.HttpRequester.Callback)
     */
    public static void postAsync(final String url, final Map<String, Object> params,
            final Callback callback) {
        // Runs send on the TaskExecutor. The CallbackWrapper passes each result to
        // LTApplication.post instead of invoking the caller's callback directly on the executor
        // thread.
        TaskExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                send(url, "POST", params, true, new CallbackWrapper(callback));
            }
        });
    }

    /**
     * 在当前线程中发送POST请求，回调也在当前线程中执行
     * 
     * @param url
     *            请求的地址
     * @param params
     *            请求所携带参数，以键值对的形式存放
     * @param callback
     *            请求结果回调，请求成功{@link Callback#onSuccess}或者失败
     *            {@link Callback#onFail}
     * @see HttpRequester#postAsync(String, Map, com.solrorex.report.HttpRequester.Callback)
     */
    public static void post(String url, Map<String, Object> params, Callback callback) {
        // Runs on the calling thread and blocks until the request finishes. needRead is true, so
        // an octet-stream reply is decrypted and decompressed before onSuccess.
        send(url, "POST", params, true, callback);
    }

    /**
     * 在当前线程中发送POST请求，不读取响应内容
     */
    public static void postWithoutCrypt(final String url, final Map<String, Object> params,
            final Callback callback) {
        // needRead is false, so the reply is never read and a 200 response reaches onSuccess with
        // null data.
        send(url, "POST", params, false, callback);
    }

    /**
     * Returns false for a null or empty URL. "/collect" anywhere in the URL counts, including in
     * the query string.
     */
    private static boolean isCollectUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("/collect");
    }

    private static String toUrl(String url) {
        return url;
    }

    /**
     * Returns code 200 with the reply bytes (or null when not read), or -1 for any non-200 status
     * or a failed decrypt or decompress. IOExceptions propagate to send, which reports them as
     * onFail(-1).
     */
    private static Response doHttp(String url, String method, byte[] body, int contentType,
            boolean needCrypt, boolean needRead) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(toUrl(url)).openConnection();

        if (conn == null) {
            return new Response(-1, null);
        }

        conn.setRequestMethod(method);
        // With 10 second connect and read timeouts, a slower server causes a
        // SocketTimeoutException, which send turns into onFail(-1).
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", "UTF-8");

        // needCrypt wins over contentType, so an encrypted or compressed body is always labelled
        // form-urlencoded. The plain JSON or text types apply only when needCrypt is false.
        if (needCrypt) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        } else if (contentType == CONTENT_TYPE_JSON) {
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        } else if (contentType == CONTENT_TYPE_TEXT) {
            conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
        }

        // The whole body is written and closed before getResponseCode, because HttpURLConnection
        // does not accept output once the response has been requested.
        OutputStream os = conn.getOutputStream();
        os.write(body);
        os.flush();
        os.close();

        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String contentTypeStr = conn.getContentType();
            byte[] data = null;
            if (needRead) {
                DataInputStream in = new DataInputStream(conn.getInputStream());
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // Reads in 8 KB chunks until read returns -1, so a reply of any length is held
                // fully in memory.
                byte[] buf = new byte[8 * 1024];
                int length;
                while ((length = in.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, length);
                }
                in.close();
                data = out.toByteArray();

                // Only an exact "application/octet-stream" content type is decrypted. A type with
                // parameters, any other type, or no type at all leaves the raw bytes as they are.
                if (OCTET_STREAM_TYPE.equals(contentTypeStr)) {
                    if (isCollectUrl(url)) {
                        if (!RemoteConfig.isSwitchToPreviousCrypt()) {
                            data = LTJ2secureUtil.FH_Decrypt(data);
                        } else {
                            data = RsaCipher.decrypt(data);
                        }
                    } else {
                        data = RsaCipher.decrypt(data);
                    }

                    // A null decrypt result becomes code -1, which send reports through onFail.
                    // Only collect URLs also log a decrypt_failed event.
                    if (data == null) {
                        if (isCollectUrl(url)) {
                            EventReporter.reportDecryptFailed(); // for statistics
                        }
                        responseCode = -1;
                    } else {
                        // The decrypted bytes are then decompressed, and a null result there also
                        // forces code -1.
                        data = GzipUtils.decompress(data);
                        if (data == null) {
                            responseCode = -1;
                        }
                    }
                }
            }
            return new Response(responseCode, data);
        }

        // Every non-200 status collapses to -1, so callers never see the actual HTTP code.
        return new Response(-1, null);
    }

    /**
     * An empty URL or null map throws IllegalArgumentException outside the try block. Every later
     * failure, including a ClassCastException on the flags, ends in onFail(params, -1).
     */
    private static void send(String url, String method, Map<String, Object> params,
            boolean needRead, Callback callback) {
        if (TextUtils.isEmpty(url) || params == null) {
            throw new IllegalArgumentException("args can not be null or empty");
        }

        Response resp = null;
        try {
            boolean needCrypt = false;
            // The flag is removed rather than read, so it is neither serialised nor signed. This
            // also means a second send with the same map would run with needCrypt false.
            Object needCryptFlag = params.remove("key_need_crypt");
            if (needCryptFlag != null) {
                needCrypt = (Boolean) needCryptFlag;
            }

            byte[] body;
            int contentType;
            // plain_text must be a Boolean if present, otherwise the cast throws and the request
            // fails with -1. It stays in the map and, on the JSON path, becomes part of data and
            // the signature.
            Boolean plainText = (Boolean) params.get("plain_text");
            if (plainText != null && plainText) {
                String fileContentText = (String) params.get("fileContent");
                body = buildPlainBody(url, fileContentText, needCrypt);
                contentType = CONTENT_TYPE_TEXT;
            } else {
                body = buildBody(url, params, needCrypt);
                contentType = CONTENT_TYPE_JSON;
            }

            // A null body means encoding, compression or encryption produced nothing, so send
            // fails without any network call.
            if (body == null) {
                if (isCollectUrl(url)) {
                    EventReporter.reportCryptFailed(); // for statistics
                }

                if (callback != null) {
                    callback.onFail(params, -1);
                }
                return;
            }

            resp = doHttp(url, method, body, contentType, needCrypt, needRead);
            if (callback != null) {
                // Any code other than -1 counts as success, and doHttp returns only 200 or -1.
                if (resp.code != -1) {
                    callback.onSuccess(params, resp.data);
                } else {
                    callback.onFail(params, resp.code);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(params, -1);
            }
        }
    }

    /**
     * Wraps the parameters as {id, client, data, sign}, where id is the high 64 bits of a random
     * UUID. When encrypted, sign is empty and the whole JSON text is encoded and then encrypted.
     * When not encrypted, sign holds the MD5 from sign() and the body is the JSON text in the
     * platform default charset.
     */
    private static byte[] buildBody(String url, Map<String, Object> params, boolean needCrypt)
            throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", UUID.randomUUID().getMostSignificantBits()); // 使用MostSignificantBits
        jsonObject.put("client", buildClientInfo());
        JSONObject data = toJson(params);
        jsonObject.put("data", data);

        byte[] body = null;
        if (needCrypt) {
            jsonObject.put("sign", "");

            // If encodeBody returns null, body stays null, which send treats as an encryption
            // failure.
            byte[] gzipData = CommonUtils.encodeBody(jsonObject.toString());
            if (gzipData != null) {
                if (isCollectUrl(url)) {
                    if (!RemoteConfig.isSwitchToPreviousCrypt()) {
                        body = LTJ2secureUtil.UP_crypt(gzipData);
                    } else {
                        body = RsaCipher.encrypt(gzipData);
                    }
                } else {
                    body = RsaCipher.encrypt(gzipData);
                }
            }
        } else {
            jsonObject.put("sign", sign(params));
            body = jsonObject.toString().getBytes();
        }
        return body;
    }

    /**
     * Null or empty text gives a zero-length body, not null, so the request is still sent. When
     * needCrypt is set the text is compressed but not encrypted. A null result from compress makes
     * send report failure.
     */
    private static byte[] buildPlainBody(String url, String text, boolean needCrypt) {
        byte[] body = null;
        if (TextUtils.isEmpty(text)) {
            body = new byte[0];
        } else {
            body = text.getBytes();
            if (needCrypt) {
                body = GzipUtils.compress(body);
            }
            Log.d("LZHttpRequester", "createPlainTextRequestBytes: " + body);
        }
        return body;
    }

    /**
     * Each List value becomes a JSONArray. A non-empty list must hold only JSONObject elements,
     * otherwise the cast throws ClassCastException and send reports -1. jsonList stays null only
     * for an empty list, which passes straight to the JSONArray constructor.
     */
    private static JSONObject toJson(Map<String, Object> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // 列表元素转为JSONObject集合后放入JSONArray
            if (value instanceof List<?>) {
                List<JSONObject> jsonList = null;
                for (Object subObj : (List<?>) value) {
                    if (jsonList == null) {
                        jsonList = new ArrayList<JSONObject>(((List<?>) value).size());
                    }
                    jsonList.add((JSONObject) subObj);
                }

                if (jsonList == null || jsonList.isEmpty()) {
                    JSONArray array = new JSONArray((List<?>) value);
                    jsonObject.put(entry.getKey(), array);
                } else {
                    JSONArray array = new JSONArray(jsonList);
                    jsonObject.put(entry.getKey(), array);
                }
            } else {
                // With org.json, putting a null value removes the key, so null parameters are
                // missing from data.
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        }
        return jsonObject;
    }

    /**
     * The client block carries versionCode and uuid at the top level, and the OS API level,
     * channel id and product id under "ex".
     */
    private static JSONObject buildClientInfo() throws JSONException {
        JSONObject extObject = new JSONObject();
        extObject.put("osVersion", Build.VERSION.SDK_INT);
        extObject.put("ch", ChannelManager.getChannelId(LTApplication.getContext()));
        extObject.put("productId", "3001");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("caller", "YOUR_CALLER_ID");
        jsonObject.put("versionCode", AppInfoUtil.getVersionCode(LTApplication.getContext()));
        jsonObject.put("uuid", DeviceInfo.getUuid(LTApplication.getContext()));
        jsonObject.put("ex", extObject);

        return jsonObject;
    }

    /**
     * Each entry becomes "key=value", with list values joined by commas; for example tags=[a, b]
     * gives "tags=a,b" and a null value gives "key=null". The sorted entries are concatenated
     * between fixed prefix and suffix strings and hashed with md5String. A null element inside a
     * list throws NullPointerException.
     */
    private static String sign(Map<String, Object> params) {
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        int paramsSize = params.size();
        String[] keyValues = new String[paramsSize];
        int keyValuesIndex = 0;

        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            if (value instanceof java.util.List<?>) {
                StringBuilder sb = new StringBuilder();
                for (Object object : (List<?>) value) {
                    sb.append(object.toString() + ",");
                }
                // Drops the trailing comma, so an empty list gives "key=".
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }
                value = sb.toString();
            }

            keyValues[keyValuesIndex++] = entry.getKey() + "=" + value;
        }

        // Sorting makes the signature independent of the map's iteration order.
        Arrays.sort(keyValues, KEY_ORDER);

        StringBuilder bufferBuilder = new StringBuilder(keyValues.length * 20);
        bufferBuilder.append("YOUR_CALLER_ID");
        for (int i = 0; i < paramsSize; i++) {
            bufferBuilder.append(keyValues[i]);
        }
        bufferBuilder.append("YOUR_SIGN_SALT");

        return ImpressionTracker.md5String(bufferBuilder.toString(), 0);
    }

    public interface Callback {
        /**
         * 请求成功后回调
         * 
         * @param data
         *            请求返回的数据实体
         */
        void onSuccess(Map<String, Object> input, byte[] data);

        /**
         * 请求失败后回调
         * 
         * @param errCode
         *            请求出错码
         */
        void onFail(Map<String, Object> input, int errCode);
    }

    /**
     * The delegate may be null. The null check runs inside the posted Runnable, so a null callback
     * is skipped quietly after the post.
     */
    private static class CallbackWrapper implements Callback {
        private Callback delegate;

        public CallbackWrapper(Callback callback) {
            delegate = callback;
        }

        @Override
        public void onSuccess(final Map<String, Object> input, final byte[] data) {
            LTApplication.post(new Runnable() {

                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onSuccess(input, data);
                    }
                }
            });
        }

        @Override
        public void onFail(final Map<String, Object> input, final int errCode) {
            LTApplication.post(new Runnable() {

                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onFail(input, errCode);
                    }
                }
            });
        }
    }

    /**
     * code is 200 or -1, and data may be null even when code is 200.
     */
    private static class Response {
        int code;
        byte[] data;

        public Response(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }
}
