/*
 * Adapts an SDK NativeAd to NativeAdapter. show installs the click URL listener, creates the
 * NativeAd for the configured placement_id and starts loading on the UI thread. The SDK then calls
 * onAdLoaded, which builds the NativeAdAssets and fires notifyLoaded, or onError, which records
 * the error on adnEntry and fires notifyError. getContentView lazily builds a container around an
 * SDK MediaView, bindView attaches the ad to it, and the video callbacks send each playback
 * milestone once per binding.
 */
package com.ucweb.union.ads.mediation.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdListener;
import com.torrobex.sdk.AdUrlLoadingListener;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.NativeAd;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.base.thread.ThreadManager;
import com.ucweb.union.base.util.ClickHandler;

import java.util.Arrays;

/**
 * IntoWow原生广告
 */

public class TorroBexNativeAdapter extends NativeAdapter implements AdListener {
    private static final String TAG = TorroBexNativeAdapter.class.getSimpleName();

    /**
     * Every URL the SDK reports goes to ClickHandler, and true is returned for each one.
     */
    private AdUrlLoadingListener urlListener = new AdUrlLoadingListener() {
        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            // 处理点击事件
            ClickHandler.handleClick(url);
            return true;
        }
    };

    /**
     * Once-only guards for the video start, quarter and end reports; bindView clears all five so a
     * new binding reports again.
     */
    private boolean videoStartReported;
    private boolean video25Reported;
    private boolean video50Reported;
    private boolean video75Reported;
    private boolean videoEndReported;

    public TorroBexNativeAdapter(String adId, AdConfig adEntry) {
        super(adId, adEntry);
    }

    /**
     * Null until show runs; onAdLoaded and bindView do nothing while it is null.
     */
    private NativeAd nativeAd;
    private NativeAdAssets assets;

    @Override
    public void load() {
        notifyImpressed();
    }

    /**
     * The native ad is created and wired on the calling thread, while loadAd and the send report
     * run on the main thread. registerView depends on this having run, since nativeAd is created
     * here.
     */
    public void show() {
        I2WAPI.setAdUrlLoadingListener(context, urlListener);
        nativeAd = new NativeAd(context, adnEntry.getString("placement_id"));
        nativeAd.setAdListener(this);
        final TorroBexNativeAdapter self = this;
        ThreadManager.post(ThreadManager.UIThread, new Runnable() {
            @Override
            public final void run() {
                self.nativeAd.loadAd(0L);
                self.reportSend();
            }
        });
    }

    @Override
    public final void reportReceive() {
        AdUtils.pegProductAction("ad_receive", this, false, null);
    }

    public void onAdLoaded(Ad ad) {
        if (nativeAd != null) {
            Params params = Params.create();
            params.put(101, nativeAd.getAdBody());
            params.put(100, nativeAd.getAdTitle());
            params.put(102, nativeAd.getAdCallToAction());

            NativeAd.Image icon = nativeAd.getAdIcon();
            // The icon entry is added only when the SDK returns an icon, so the assets may have no
            // image.
            if (icon != null) {
                params.put(201, new NativeAdAssets.Image(icon.getUrl(), icon.getWidth(), icon.getHeight()));
            }

            params.put(1001, adnEntry.getInt("refresh_interval"));
            params.put(106, adnEntry.getAdStyleId());

            // assets is set before notifyLoaded posts the loaded event, so a listener reading
            // getAssets gets these values.
            assets = new NativeAdAssets(params);
            notifyLoaded();

            reportReceive();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyClicked();
    }

    @Override
    public void onAdImpression(Ad ad) {
        notifyImpressed();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // A null error is dropped with no report and no notification.
        if (error != null) {
            if (adnEntry != null) {
                // The numeric code is stored as text, so code 3 becomes "3".
                adnEntry.errorCode = error.getErrorCode() + "";
                adnEntry.errorMessage = error.getErrorMessage();
                // ad_error is sent only when adnEntry exists, while ad_pl_er below is always sent.
                reportError();
            }
            AdUtils.pegProductAction("ad_pl_er", this, false, null);

            // The SDK error is copied into the welvotro AdError type that notifyError expects.
            notifyError(new com.welvotro.sdk.ads.AdError(error.getErrorCode(), error.getErrorMessage()));
        }
    }

    @Override
    public void onVideoEnd(Ad ad) {
        if (!videoEndReported) {
            videoEndReported = true;
            AdUtils.pegProductAction("ad_pl_44", this, false, null);
        }
    }

    @Override
    public void onVideoProgress(Ad ad, int duration, int position) {
        // Duration and position are stored on the tracker on every progress callback, before the
        // milestone checks.
        tracker.putIntExtra("3", duration);
        tracker.putIntExtra("4", position);
        if (duration > 0) {
            // Comparing position * 4 with duration, 2 * duration and 3 * duration marks 25, 50 and
            // 75 percent. Only one milestone fires per callback: with duration 100, a first
            // callback at 60 sends only ad_pl_41, and ad_pl_42 waits for the next callback.
            // Duration 0 skips every check.
            if (position * 4 >= duration && !video25Reported) {
                video25Reported = true;
                AdUtils.pegProductAction("ad_pl_41", this, false, null);
            } else if (position * 4 >= duration * 2 && !video50Reported) {
                video50Reported = true;
                AdUtils.pegProductAction("ad_pl_42", this, false, null);
            } else if (position * 4 >= duration * 3 && !video75Reported) {
                video75Reported = true;
                AdUtils.pegProductAction("ad_pl_43", this, false, null);
            }
        }
    }

    @Override
    public void onVideoStart(Ad ad) {
        if (!videoStartReported) {
            videoStartReported = true;
            AdUtils.pegProductAction("ad_pl_st", this, false, null);
        }
    }

    @Override
    public void onAdMute(Ad ad) {

    }

    @Override
    public void onAdUnmute(Ad ad) {

    }

    @Override
    public final NativeAdAssets getAssets() {
        return assets;
    }

    @Override
    public final View getOverlayView() {
        return null;
    }

    @Override
    public final View getContentView() {
        // Created once and reused, so every call returns the same container holding one MediaView.
        if (container == null) {
            container = new MediaContainer(context);
            container.mediaView = new NativeAd.MediaView(context);
            container.addView(container.mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return container;
    }

    @Override
    public final void bindView(View containerView) {
        // Only a MediaContainer from getContentView is handled, and only after show has created
        // nativeAd; any other view is left untouched.
        if (containerView instanceof MediaContainer && nativeAd != null) {
            NativeAd.MediaView mediaView = ((MediaContainer) containerView).mediaView;
            // destroy is called on the media view before the ad is attached to it.
            mediaView.destroy();

            videoStartReported = false;
            video25Reported = false;
            video50Reported = false;
            video75Reported = false;
            videoEndReported = false;

            mediaView.setNativeAd(nativeAd);
        }
    }

    @Override
    public final void unbindView(View containerView) {

    }

    @Override
    public final void registerView(ViewGroup root, View... views) {
        nativeAd.registerViewForInteraction(root, Arrays.asList(views));
    }

    @Override
    public final void enableLocalBroadcast() {
        // Both broadcast switches only log an error; nothing else changes.
        Log.e("TorroBexNativeAdapter", "TorroBex is not support local broadcast mode");
    }

    @Override
    public final void disableLocalBroadcast() {
        Log.e("TorroBexNativeAdapter", "TorroBex is not support local broadcast mode");
    }

    /**
     * Inner container that keeps a reference to its MediaView so bindView can reach it.
     */
    final class MediaContainer extends RelativeLayout {
        NativeAd.MediaView mediaView;
        public MediaContainer(Context context) {
            super(context);
        }
    }

    private MediaContainer container = null;
}
