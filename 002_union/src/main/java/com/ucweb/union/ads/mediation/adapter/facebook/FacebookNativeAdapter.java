package com.ucweb.union.ads.mediation.adapter.facebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.StringUtil;

/**
 * Facebook native adapter: show() loads the ad for the config's placement_id; a non-empty
 * extraInfo is registered as a test device.
 */
public class FacebookNativeAdapter extends NativeAdapter implements AdListener {
    private NativeAd nativeAd;
    private NativeAdAssets assets;

    public FacebookNativeAdapter(String adId, AdConfig adnEntry) {
        super(adId, adnEntry);
    }

    @Override
    public final void show() {
        if (!StringUtil.isEmpty(extraInfo)) {
            AdSettings.addTestDevice(extraInfo);
        }
        // Unlike the banner and interstitial, this uses the context itself, not the application
        // context.
        nativeAd = new NativeAd(context, adnEntry.getString("placement_id"));
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
        // The send is reported as the load starts, before any answer.
        reportSend();
    }

    @Override
    public final void load() {
    }

    @Override
    public final void onAdLoaded(Ad ad) {
        Params params = Params.create();
        // These keys are NativeAdAssets' own and unrelated to RequestInfo's 100 to 102. 100 to 102
        // hold title, body and call to action; 1001 holds the config's refresh_interval.
        params.put(100, nativeAd.getAdTitle());
        params.put(101, nativeAd.getAdBody());
        params.put(102, nativeAd.getAdCallToAction());
        params.put(1001, adnEntry.getInt("refresh_interval"));
        assets = new NativeAdAssets(params);
        // Done after the assets exist and before receive and loaded are reported, so listeners see
        // the final assets.
        AdUtils.pegFacebookNativeAdAssets(assets, adnEntry);
        reportReceive();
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

    @Override
    public final void onLoggingImpression(Ad ad) {
        // Here the impression comes from Facebook's logging callback, not from load.
        notifyImpressed();
    }

    @Override
    public final NativeAdAssets getAssets() {
        // null until onAdLoaded.
        return assets;
    }

    @Override
    public final View getOverlayView() {
        // Each call returns a new empty ImageView, not the ad's images.
        return new ImageView(context);
    }

    @Override
    public final View getContentView() {
        return new ImageView(context);
    }

    @Override
    public final void enableLocalBroadcast() {
    }

    @Override
    public final void disableLocalBroadcast() {
    }

    @Override
    public final void bindView(View containerView) {
    }

    @Override
    public final void unbindView(View containerView) {
    }

    @Override
    public final void registerView(ViewGroup containerView, View... clickableViews) {
        // Does nothing before show has made the ad. The previous view is unregistered first, so
        // the ad is never tied to two views.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            // clickableViews are ignored; the whole container is registered.
            nativeAd.registerViewForInteraction(containerView);
        }
    }

    @Override
    public final String getName() {
        // The placement id also serves as the adapter's name.
        return adnEntry.getString("placement_id");
    }
}
