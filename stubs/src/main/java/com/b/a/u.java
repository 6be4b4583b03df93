// Stand-in for the outside obfuscated image loader com.b.a.u (no registry serves it): u.a(context).a(url).a(imageView)
// fetches the URL on a worker thread, decodes it and shows the bitmap in the view on the main thread.
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class u {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static u a(Context context) {
        return new u();
    }

    public Request a(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void a(final ImageView view) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Bitmap shown = bitmap;
                    if (shown != null && view != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(shown);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
