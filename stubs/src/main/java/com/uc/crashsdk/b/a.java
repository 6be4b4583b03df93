package com.uc.crashsdk.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the crash SDK (com.uc.crashsdk.b.a). The exit state of each run is kept in
 * files/crashsdk/state by the native library libcrashsdk.so: started in the foreground it reads 5
 * (unexpected exit), once d() has told it the app went to the background 0 (an Android process
 * ends there normally); a Java crash sets 2 (foreground) or 3 (background). A
 * crash also writes a gzip log to files/crashsdk/logs, and e() uploads the logs to the URL given
 * at creation, deleting each one that the server took.
 */
public class a {
    private final b config;
    private final e params;
    private final c callback;
    private final String uploadUrl;
    private final File dir;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private String userId;
    private volatile boolean background;
    private int lastState;

    private a(Context context, b config, e params, c callback, String uploadUrl) {
        this.config = config;
        this.params = params;
        this.callback = callback;
        this.uploadUrl = uploadUrl;
        this.dir = new File(context.getFilesDir(), "crashsdk");
        new File(dir, "logs").mkdirs();
    }

    public static a a(Context context, b config, e params, c callback, String uploadUrl, boolean x, boolean y,
                      boolean z) {
        return new a(context, config, params, callback, uploadUrl);
    }

    private static native int swapState(String path, int state);

    /** Starts the handler: reads the last run's exit state and records this run as running. */
    public void b() {
        lastState = swapState(stateFile(), 5);
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable ex) {
                swapState(stateFile(), background ? 3 : 2);
                writeLog(t, ex);
                if (next != null) {
                    next.uncaughtException(t, ex);
                }
            }
        });
    }

    /** The last run's exit state: 2 foreground crash, 3 background crash, 5 unexpected exit, 0 none. */
    public int c() {
        return lastState;
    }

    /** The app went to the background. */
    public void d() {
        background = true;
        swapState(stateFile(), 0);
    }

    /** Uploads the crash logs on a background thread. */
    public void e() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] logs = new File(dir, "logs").listFiles();
                for (int i = 0; logs != null && i < logs.length; i++) {
                    upload(logs[i]);
                }
            }
        }, "crashsdk-upload").start();
    }

    public void a(String id) {
        userId = id;
    }

    public void a(String key, String value) {
        fields.put(key, value);
    }

    private String stateFile() {
        return new File(dir, "state").getAbsolutePath();
    }

    private void writeLog(Thread t, Throwable ex) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("version=" + params.a + "`type=" + params.b + "`build=" + params.c + "`user=" + userId);
        for (Map.Entry<String, String> f : fields.entrySet()) {
            out.println(f.getKey() + "=" + f.getValue());
        }
        out.println("thread=" + t.getName());
        ex.printStackTrace(out);
        out.flush();
        File log = new File(new File(dir, "logs"), System.currentTimeMillis() + "_java.log" + config.s);
        try (OutputStream os = new GZIPOutputStream(new FileOutputStream(log))) {
            os.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.a(log, "java");
        }
    }

    private void upload(File log) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl + "?file=" + log.getName()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(Files.readAllBytes(log.toPath()));
            }
            if (conn.getResponseCode() == 200) {
                log.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
