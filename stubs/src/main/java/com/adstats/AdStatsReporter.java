// Stand-in for the outside ad request counter com.adstats.AdStatsReporter (no registry serves it): each request is
// written to the log.
package com.adstats;

import android.util.Log;

public class AdStatsReporter {
    private static final AdStatsReporter INSTANCE = new AdStatsReporter();

    public static AdStatsReporter getInstance() {
        return INSTANCE;
    }

    public void recordRequest(String pubId) {
        Log.i("AdStatsReporter", "request " + pubId);
    }
}
