package com.ucweb.union.ads.mediation.adapter.facebook;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.ViewAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.StringUtil;

/**
 * Facebook banner adapter wrapping an AdView, which is only created in show().
 */
public class FacebookBannerAdapter extends ViewAdapter implements AdListener {
    private AdView adView;

    public FacebookBannerAdapter(String adId, AdConfig adnEntry) {
        super(adId, adnEntry);
    }

    @Override
    public final void load() {
        // Reports an impression at once. The banner itself is fetched only by show.
        notifyImpressed();
    }

    @Override
    public final void show() {
        if (!StringUtil.isEmpty(extraInfo)) {
            // A non-empty extraInfo marks the device as a test device before the ad is made.
            AdSettings.addTestDevice(extraInfo);
        }
        // Uses the application context, the config's placement_id and a 50dp-high banner.
        adView = new AdView(context.getApplicationContext(), adnEntry.getString("placement_id"), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(this);
        adView.loadAd();
    }

    @Override
    public final View getView() {
        // null until show has run.
        return adView;
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        notifyLoaded();
    }

    @Override
    public final void onError(Ad ad, AdError error) {
        notifyError(AdUtils.convertError(error));
    }

    @Override
    public final void onAdClicked(Ad ad) {
        notifyClicked();
    }

    /**
     * Impressions come from load, not from this callback.
     */
    @Override
    public final void onLoggingImpression(Ad ad) {
    }
}
