// Stand-in for the outside image loader library com.imageloader.core (no registry serves it): fetches the URL on a
// worker thread, decodes it as a bitmap (kept for getBitmap), writes it to the saveTo path if one is given, and calls
// the listener's onSuccess or onError on the main thread.
package com.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        private String path;
        private volatile Bitmap bitmap;

        Request(String url) {
            this.url = url;
        }

        public Request saveTo(String path) {
            this.path = path;
            return this;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setListener(final ImageLoadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean ok = fetch();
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

        private boolean fetch() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    byte[] data = out.toByteArray();
                    bitmap = conn.getResponseCode() == 200 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                    if (bitmap != null && path != null) Files.write(Paths.get(path), data);
                    return bitmap != null;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }
}
