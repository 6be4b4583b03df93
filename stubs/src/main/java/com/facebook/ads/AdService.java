// Stand-in for Facebook Audience Network's ad serving: a load ends on the main thread in the listener's onAdLoaded,
// or in onError (no fill) when the ad has no placement id.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class AdService {
    static void load(final Ad ad, final String placementId, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    private AdService() {
    }
}
