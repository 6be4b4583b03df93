// Stand-in for the outside image loader library com.imageloader.core (no registry serves it): fetches the URL on a
// worker thread, decodes it as a bitmap and calls the listener's onSuccess or onError on the main thread.
package com.imageloader.core;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public Request load(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void setListener(final ImageLoadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = decodes(url);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) listener.onSuccess();
                            else listener.onError();
                        }
                    });
                }
            }).start();
        }
    }

    static boolean decodes(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                byte[] data = out.toByteArray();
                return conn.getResponseCode() == 200 && BitmapFactory.decodeByteArray(data, 0, data.length) != null;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
