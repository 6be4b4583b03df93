/*
 * Hosts one caller-supplied custom ad layout and moves it into the right parent for each native ad
 * it is given. For advertiser "admob" it lazily creates an AdMob app-install or content ad view as
 * a child of this frame and puts the custom view inside it. For any other advertiser the custom
 * view goes straight into this frame and the AdMob children are hidden. setCustomView must come
 * before setNativeAd, and the last advertiser-plus-type string decides whether the custom view has
 * to be detached from its old parent.
 */
package com.welvotro.sdk.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class NativeAdView extends FrameLayout {
    public static final String GOOGLE = NativeAdAssets.GOOGLE;
    private static final String TAG = "NativeAdView";
    /**
     * Each AdMob container is created on the first AdMob ad of its kind and then kept as a child
     * for reuse.
     */
    private NativeAppInstallAdView mAdmobAppContainer;
    private NativeContentAdView mAdmobContentContainer;
    private ViewGroup mNativeContainer;
    private View mCustomView;
    /**
     * Advertiser name joined with the app-install flag, e.g. "admobtrue" or "facebookfalse";
     * compared on each setNativeAd to decide whether the parent must change.
     */
    private String mLastAdvertiserAndType;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private NativeAppInstallAdView getAdmobAppContainer() {
        if (mAdmobAppContainer == null) {

            mAdmobAppContainer = new NativeAppInstallAdView(getContext());
            addView(mAdmobAppContainer);

        }
        return mAdmobAppContainer;
    }

    private NativeContentAdView getAdmobContentContainer() {
        if (mAdmobContentContainer == null) {
            mAdmobContentContainer = new NativeContentAdView(getContext());
            addView(mAdmobContentContainer);
        }
        return mAdmobContentContainer;
    }

    /**
     * A string switch, so advertiser() must not return null: switching on a null String throws
     * NullPointerException.
     */
    private ViewGroup getNativeAdContainer(NativeAd nativeAd) {
        switch (nativeAd.advertiser()) {
            case GOOGLE:
                if (nativeAd.getNativeAdAssets().isAppInstallAd()) {
                    return getAdmobAppContainer();
                } else {
                    return getAdmobContentContainer();
                }
            default:
                return this;
        }
    }

    /**
     * Null until setNativeAd has run with a custom view set.
     */
    public ViewGroup getAdContainer() {
        return mNativeContainer;
    }

    public void setCustomView(View view) {
        mCustomView = view;
    }

    /**
     * Does nothing while no custom view has been set.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (mCustomView != null) {
            String advertiserAndType = nativeAd.advertiser() + nativeAd.getNativeAdAssets().isAppInstallAd();
            // Detaching only on a change keeps the view in place when the same kind of ad comes
            // again, so the addView below is then skipped.
            if (mCustomView.getParent() != null && !advertiserAndType.equals(mLastAdvertiserAndType)) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
            // Only non-AdMob ads hide the AdMob children; the chosen container is then made
            // visible below.
            if (!nativeAd.advertiser().equals(GOOGLE)) {
                if (mAdmobContentContainer != null) {
                    mAdmobContentContainer.setVisibility(GONE);
                }
                if (mAdmobAppContainer != null) {
                    mAdmobAppContainer.setVisibility(GONE);
                }
            }
            mNativeContainer = getNativeAdContainer(nativeAd);
            // Adding a view that still has a parent makes addView throw IllegalStateException,
            // hence this check.
            if (mCustomView.getParent() == null) {
                mNativeContainer.addView(mCustomView);
            }
            mNativeContainer.setVisibility(VISIBLE);
            mLastAdvertiserAndType = advertiserAndType;
        }

    }
}
