/*
 * Sends an HTTP request with a byte body and wraps the outcome as a status code, body and error
 * text. post queues an HttpRequestTask on PluginExecutor, and that task calls send on the worker
 * thread and passes the result to ResponseDispatcher, which picks onSuccess or onFailure from
 * statusCode. Beside HTTP codes, send uses -1 for any other exception, -2 for a socket timeout and
 * -3 when no connection object is returned.
 */
package com.welvotro.sdk.network;

import android.text.TextUtils;
import android.util.Log;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.utils.PluginExecutor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpResponse {

    public byte[] body;
    public int statusCode;
    public String errorMessage;

    private HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
        // Empty rather than null, so failures built with this constructor pass "" to onFailure.
        this.errorMessage = "";
    }

    /**
     * Records -1 and a null body whatever values are passed, and keeps only the error text.
     */
    private HttpResponse(int statusCode, byte[] body, String errorMsg) {
        this.statusCode = -1;
        this.body = null;
        this.errorMessage = errorMsg;
    }

    public static void post(final String urlStr, final byte[] bytes, String contentType, final ResponseCallback requestCallback) {
        PluginExecutor.getInstance().submit(new HttpRequestTask(urlStr, bytes, "post", contentType, requestCallback));
    }

    static HttpResponse send(String strUrl, byte[] bytes, String method, String contentType) {
        // Both url and body are required. This throws instead of returning a failure response, so
        // the exception is raised on the thread running send.
        if (TextUtils.isEmpty(strUrl) || bytes == null) {
            throw new IllegalArgumentException("bytes or url cannot be null");
        }

        HttpResponse httpResponse;
        try {
            URL requestURL = new URL(strUrl);
            HttpURLConnection httpConn = (HttpURLConnection) requestURL.openConnection();
            if (null != httpConn) {
                httpConn.setRequestMethod(method.toUpperCase());
                // Connect and read each time out after 10 seconds, and either timeout ends in the
                // -2 result below.
                httpConn.setConnectTimeout(10000);
                httpConn.setReadTimeout(10000);
                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);
                httpConn.setUseCaches(false);
                httpConn.setRequestProperty("Charset", "UTF-8");
                httpConn.setRequestProperty("Content-Type", contentType);

                // The whole body is written before the response code is read, since
                // getResponseCode completes the request.
                OutputStream outputStream = httpConn.getOutputStream();
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();

                int responseCode = httpConn.getResponseCode();
                if (ISBuildConfig.DEBUG)
                    Log.d("HttpRequester", "get http responseCode for : " + responseCode);
                // Only 200 reads the body; any other code is returned with a null body and is
                // reported as failure by ResponseDispatcher.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    httpConn.getContentType();

                    InputStream inputStream = httpConn.getInputStream();
                    DataInputStream dis = new DataInputStream(inputStream);

                    int len = 0;
                    byte[] buffer = new byte[8192];

                    ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
                    // Reads in 8 KB chunks until end of stream, so a body of any length is
                    // collected whole.
                    while ((len = dis.read(buffer, 0, 8192)) != -1) {
                        bytesOutputStream.write(buffer, 0, len);
                    }
                    dis.close();

                    byte[] result = bytesOutputStream.toByteArray();
                    if (null != result) {
                        httpResponse = new HttpResponse(responseCode, result);
                    } else {
                        httpResponse = new HttpResponse(responseCode, null);
                    }
                } else {
                    httpResponse = new HttpResponse(responseCode, null);
                }
            } else {
                httpResponse = new HttpResponse(-3, null);
            }
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            httpResponse = new HttpResponse(-2, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            httpResponse = new HttpResponse(-1, null, ex.toString());
        }
        return httpResponse;
    }

    public interface ResponseCallback {
        void onFailure(int statusCode, String errorMessage);

        void onSuccess(byte[] result);
    }
}
