package com.ucweb.union.ads;

import android.graphics.drawable.Drawable;

import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.Request;

/**
 * Fetches one image; AdUtils decodes it into drawable and posts LoopEvent(this, 3, 0 or -1).
 */
public final class ImageDownloader {
    public interface Listener {
        void onImage(ImageDownloader downloader, boolean success);
    }

    private static final HttpClient client = new HttpClient();
    /**
     * One bus is shared by all downloaders, so each event's sender is checked against this one.
     */
    private static final EventBus bus = new EventBus();
    public Drawable drawable;
    public EventBus eventBus;
    private final String url;
    private final Listener listener;

    public ImageDownloader(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void start() {
        eventBus = bus;
        // Registered before the request is queued, so the result event cannot arrive unheard.
        eventBus.register(this);
        client.newCall(Request.newBuilder().url(url).build()).enqueue(new AdUtils(this));
    }

    public void onEventBackgroundThread(LoopEvent event) {
        if (event.isSameSender(this)) {
            eventBus.unregister(this);
            // rv 0 is success. Any other value, including -1, reports failure.
            listener.onImage(this, event.rv == 0);
        }
    }
}
