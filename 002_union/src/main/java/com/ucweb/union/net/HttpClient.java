package com.ucweb.union.net;

import com.ucweb.union.net.util.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small HTTP client over HttpURLConnection.
 */
public class HttpClient {
    public boolean followRedirects = true;
    /**
     * The connect timeout and the read timeout each use this value. The read timeout applies to
     * each read, not to the whole body.
     */
    private static final int timeoutMillis = 15000;

    public Call newCall(Request request) {
        return new Call(this, request);
    }

    Response execute(Request request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(request.method);
            connection.setRequestProperty("User-Agent", UserAgent.get());
            if (request.body != null) {
                connection.setDoOutput(true);
                if (request.body.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.body.contentType.toString());
                }
                // Sends the array's length as Content-Length without buffering the body. It must
                // be set before getOutputStream.
                connection.setFixedLengthStreamingMode(request.body.content.length);
                OutputStream out = connection.getOutputStream();
                out.write(request.body.content);
                out.close();
            }
            int code = connection.getResponseCode();
            // For codes of 400 and above, getInputStream throws, so the body comes from the error
            // stream. That stream can be null, which leaves an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // The whole body is held in memory before the response is built.
            return new Response(request, code, connection.getResponseMessage(), new ResponseBody(body.toByteArray()));
        } catch (IOException | RuntimeException e) {
            throw new NetException(-1, e);
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
