package com.ucweb.union.ads.mediation.adapter.google;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobHelper;
import com.ucweb.union.ads.mediation.adapter.admob.AppInstallViewBinder;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.util.StringUtil;

/**
 * AdMob native adapter: show() loads an app-install ad for the config's placement_id; the host's
 * admob container gets the asset views through AppInstallViewBinder.
 */
public class GoogleNativeAdapter extends NativeAdapter implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    private NativeAppInstallAd appInstallAd;
    private NativeAdAssets assets;

    public GoogleNativeAdapter(String adId, AdConfig adnEntry) {
        super(adId, adnEntry);
    }

    @Override
    public final void show() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // A non-empty extraInfo is used as a test device id, and the emulator is then added as a
        // test device too.
        if (!StringUtil.isEmpty(extraInfo)) {
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(extraInfo);
        }
        // The ad unit is the config's placement_id. The loaded ad comes back through
        // onAppInstallAdLoaded on this adapter.
        new AdLoader.Builder(context, adnEntry.getString("placement_id"))
                .forAppInstallAd(this)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        notifyError(AdMobHelper.toAdError(errorCode));
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad is what counts as a click for this network.
                        notifyClicked();
                    }
                })
                .build()
                .loadAd(builder.build());
        // The send is reported as soon as the request is issued, before any result arrives.
        reportSend();
    }

    @Override
    public final void load() {
        // Here load() marks the impression. AdController.triggerAdShowed calls it once the host
        // saw the ad.
        notifyImpressed();
    }

    @Override
    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        // Kept for registerView. Until an ad has arrived, registerView binds nothing.
        appInstallAd = ad;
        Params params = Params.create();
        // The headline, body and call-to-action texts go under 100, 101 and 102. A missing text is
        // put as null rather than skipped.
        params.put(100, ad.getHeadline() == null ? null : ad.getHeadline().toString());
        params.put(101, ad.getBody() == null ? null : ad.getBody().toString());
        params.put(102, ad.getCallToAction() == null ? null : ad.getCallToAction().toString());
        params.put(401, NativeAdAssets.NATIVE_AD_TYPE_APP_INSTALL);
        params.put(1001, adnEntry.getInt("refresh_interval"));
        assets = new NativeAdAssets(params);
        AdUtils.pegAdMobNativeAdAssets(assets, "", adnEntry);
        // The assets are built before notifyLoaded, so getAssets already returns them when the
        // listener is told.
        reportReceive();
        notifyLoaded();
    }

    @Override
    public final NativeAdAssets getAssets() {
        return assets;
    }

    @Override
    public final View getOverlayView() {
        // A new view on every call. This adapter keeps no reference to it.
        return new ImageView(context);
    }

    @Override
    public final View getContentView() {
        return new MediaView(context);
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

    /**
     * The container is the host's NativeAppInstallAdView; the views are bound by their tags.
     */
    @Override
    public final void registerView(ViewGroup containerView, View... clickableViews) {
        // Binding happens only when an ad has loaded and the container is a NativeAdView.
        // Otherwise the views stay unregistered.
        if (appInstallAd != null && containerView instanceof NativeAdView) {
            new AppInstallViewBinder(appInstallAd).registerClickableViews((NativeAdView) containerView, clickableViews);
        }
    }

    @Override
    public final String getName() {
        // The name is the AdMob placement id, not an advertiser name.
        return adnEntry.getString("placement_id");
    }
}
