/*
 * Wraps a UnionNativeAd as a native mediation ad. show creates the ad and executes its request.
 * When the ad reports loaded, its item is copied into NativeAdAssets and listeners are notified;
 * after that, bindView can load the cover image and registerView wires click handling. In mode 2,
 * enableLocalBroadcast and disableLocalBroadcast start and stop the ad, and load starts it
 * directly.
 */
package com.ucweb.union.ads.mediation.adapter.union;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.ImageBitmapListener;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.CoverImageView;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.union.UnionAdListener;
import com.ucweb.union.ads.union.UnionNativeAd;
import com.ucweb.union.ads.union.UnionNativeAdClickListener;
import com.ucweb.union.ads.newbee.model.NativeAdItem;

import java.util.List;

/**
 * 自投Native广告转换器.
 */
public final class UnionNativeAdapter extends NativeAdapter implements UnionAdListener {
    private final String adSlot;
    private NativeAdAssets assets;
    private UnionNativeAd unionAd;

    public UnionNativeAdapter(String adId, AdConfig adnEntry, String adSlot) {
        super(adId, adnEntry);
        this.adSlot = adSlot;
    }

    /**
     * 失败.
     */
    @Override
    public final void onAdError(AdError adError) {
        notifyError(adError);
    }

    /**
     * 加载完成.
     */
    @Override
    public final void onAdLoaded() {
        // Builds assets from unionAd.item, so bindView must not run before this, since it reads
        // assets.
        NativeAdItem item = this.unionAd.item;
        Params create = Params.create();
        List images = item.getImageList();
        // The first image doubles as the icon; a non-null list must hold at least one entry, since
        // get(0) runs unguarded. For example, images [a, b] give icon a and image list [a, b].
        create.put(201, images == null ? null : (NativeAdAssets.Image) images.get(0));
        create.put(301, item.getImageList());
        create.put(101, item.getDescription());
        create.put(100, item.getTitle());
        create.put(102, item.getCtaText());
        create.put(104, item.getStarRating());
        create.put(1001, this.adnEntry.getInt("refresh_interval"));
        this.assets = new NativeAdAssets(create);
        notifyLoaded();
    }

    /**
     * 曝光.
     */
    @Override
    public final void onAdImpression() {
        notifyImpressed();
    }

    @Override
    public final void onAdPlayed() {
    }

    /**
     * 点击.
     */
    @Override
    public final void onAdClicked() {
        notifyClicked();
    }

    @Override
    public final NativeAdAssets getAssets() {
        return this.assets;
    }

    @Override
    public final View getOverlayView() {
        return new ImageView(this.context);
    }

    @Override
    public final View getContentView() {
        return new CoverImageView(this.context);
    }

    @Override
    public final void enableLocalBroadcast() {
        // Only mode 2 starts the ad here; any other mode, or a missing unionAd, leaves it
        // untouched.
        switch (this.adnEntry.getInt("mode")) {
            case 2:
                if (this.unionAd != null) {
                    this.unionAd.start();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void disableLocalBroadcast() {
        // Mirrors enableLocalBroadcast: mode 2 stops the ad, and other modes do nothing.
        switch (this.adnEntry.getInt("mode")) {
            case 2:
                if (this.unionAd != null) {
                    this.unionAd.stop();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void registerView(ViewGroup viewGroup, View... viewArr) {
        // Each non-null view gets its own click listener bound to the current ad; null entries are
        // skipped, and nothing is wired before show.
        if (this.unionAd != null) {
            for (View view : viewArr) {
                UnionNativeAd ad = this.unionAd;
                if (view != null) {
                    view.setOnClickListener(new UnionNativeAdClickListener(ad));
                }
            }
        }
    }

    @Override
    public final void show() {
        // Each show replaces unionAd with a fresh ad that uses adSlot.
        this.unionAd = new UnionNativeAd(this.adnEntry, this, this.adSlot);
        this.unionAd.request.execute();
    }

    @Override
    public final void bindView(View view) {
        if (!(view instanceof CoverImageView)) {
            return;
        }
        final UnionNativeAdapter self = this;
        final View view2 = view;
        // The loader comes from the payload when it implements IImgLoaderAdapter, otherwise from
        // the SDK's init parameters; without a loader or a cover URL no image is requested.
        IImgLoaderAdapter iImgLoaderAdapter = self.payload instanceof IImgLoaderAdapter ? (IImgLoaderAdapter) self.payload : SdkApplication.getInitParam().getImgLoaderAdapter();
        String url = self.assets.getCover() != null ? self.assets.getCover().getUrl() : null;
        if (!(iImgLoaderAdapter == null || TextUtils.isEmpty(url))) {
            iImgLoaderAdapter.lodImageBitmap(url, (ImageView) view, self.getScaleType(), new ImageBitmapListener() {
                public final void onImageFinish(String str, boolean z, Bitmap bitmap) {
                    // Here the bitmap is applied only when it is non-null, not recycled and the
                    // load succeeded, so a failed load leaves the previous image in place.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        CoverImageView coverImageView = (CoverImageView) view2;
                        if (z) {
                            coverImageView.setScaleType(self.getScaleType());
                            coverImageView.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void unbindView(View view) {
    }

    @Override
    public final void load() {
        // Requires show to have created unionAd.
        this.unionAd.start();
    }
}
