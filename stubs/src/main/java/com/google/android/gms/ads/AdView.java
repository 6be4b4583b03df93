// Stand-in for Google Mobile Ads' banner AdView: a frame that loads one banner for its ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike Google's AdView, an unset size or unit id does not throw here.
     */
    public void loadAd(AdRequest request) {
        AdService.load(adUnitId, adListener);
    }
}
