/*
 * Handles taps on the ad-choices icon. A tap opens the click URL held by the owning
 * AdChoicesListener through ClickHandler, but only while the adapter still holds an ad whose item
 * is set; otherwise the tap does nothing.
 */
package com.ucweb.union.ads.mediation.adapter.newbee;

import android.view.View;

import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.base.util.ClickHandler;

/**
 * 点击回调.
 */
final class AdChoicesClickListener implements View.OnClickListener {
    private AdChoicesListener listener;

    AdChoicesClickListener(AdChoicesListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (listener.adapter.nativeAd != null) {
            NewbeeAd ad = listener.adapter.nativeAd;
            String clickUrl = listener.clickUrl;
            if (ad.item != null) {
                ClickHandler.handleClick(clickUrl);
            }
        }
    }
}
