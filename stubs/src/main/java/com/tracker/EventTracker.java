// Stand-in for the outside ad event tracker com.tracker.EventTracker (no registry serves it; the obfuscated com.a.a
// that the settings screen called is the same tracker): each ad event is written to the log.
package com.tracker;

import android.util.Log;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackError(String pub, String advertiser, String message, int code) {
        Log.i("EventTracker", "error " + pub + " " + advertiser + " " + code + " " + message);
    }

    public void trackLoaded(String pub, String advertiser) {
        Log.i("EventTracker", "loaded " + pub + " " + advertiser);
    }

    public void trackFilled(String pub, String advertiser) {
        Log.i("EventTracker", "filled " + pub + " " + advertiser);
    }

    public void trackShowed(String pub, String advertiser) {
        Log.i("EventTracker", "showed " + pub + " " + advertiser);
    }

    public void trackClosed(String pub, String advertiser) {
        Log.i("EventTracker", "closed " + pub + " " + advertiser);
    }

    public void trackClicked(String pub, String advertiser) {
        Log.i("EventTracker", "clicked " + pub + " " + advertiser);
    }
}
