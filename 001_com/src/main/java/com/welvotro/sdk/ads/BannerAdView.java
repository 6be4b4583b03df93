/*
 * Shows a banner ad produced by a plugin loaded at runtime. loadAd flags the request and waits for
 * JarPluginManager to load the plugin. startLoadAd then registers mDelegate with the plugin's app
 * controller on PluginExecutor; that call is expected to deliver an IBannerController through
 * mDelegate.controller, which is then asked to load the ad under mAdId. Results come back through
 * mDelegate: onAdLoaded wraps the controller's view in a ShowStatView and notifies the AdListener.
 * The first onStatViewShow after each load reports one show.
 */
package com.welvotro.sdk.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.Interface.IAdController;
import com.welvotro.sdk.ads.Interface.IAppController;
import com.welvotro.sdk.ads.Interface.IBannerController;
import com.welvotro.sdk.ads.common.AdDelegate;
import com.welvotro.sdk.ads.common.AdRequestOptionConstant;
import com.welvotro.sdk.base.Params;
import com.welvotro.sdk.plugin.JarPluginManager;
import com.welvotro.sdk.plugin.PluginClassLoader;
import com.welvotro.sdk.utils.PluginExecutor;
import com.welvotro.common.CommonUtils;

import java.util.UUID;

public class BannerAdView extends FrameLayout implements Ad, ShowStatView.onStatViewShowListener {

    /**
     * "B/" plus a random UUID. It identifies this banner in every controller call and in error
     * messages.
     */
    private final String mAdId;
    private IBannerController mController;
    private AdListener mAdListener;
    private AdRequest mAdRequest;
    /**
     * Reset on each load, so the show is reported once per loaded ad.
     */
    private boolean mShownLogged;

    public BannerAdView(Context context) {
        super(context);
        mAdId = "B/" + UUID.randomUUID();
    }

    @Override
    public String advertiser() {
        return mController == null ? "" : mController.advertiser(mAdId);
    }

    @Override
    public void getAd(AdRequest adRequest) {
    }

    @Override
    public void loadAd(final AdRequest adRequest) {
        // Set before the context check, so the request is flagged even when loading stops with
        // UN_INIT.
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_IS_LOAD_AD, true);
        // A null SDK context means the SDK is not initialised; the error reaches the listener
        // synchronously on the caller's thread.
        if (SdkApplication.getContext() == null) {
            if (mAdListener != null) {
                mAdListener.onAdError(this, AdError.UN_INIT);
            }
            return;
        }
        JarPluginManager.getInstance().load(new JarPluginManager.LoadListener() {
            @Override
            public void onPluginLoadSuccess(PluginClassLoader classLoader) {
                // If this returns null, startLoadAd does nothing and the listener gets no
                // callback.
                final IAppController controller = CommonUtils.getAppController(classLoader);
                startLoadAd(controller, adRequest);
            }
        });
    }


    private void startLoadAd(final IAppController appController, final AdRequest adRequest) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (null != appController) {
                    // Registering passes mDelegate to the controller through controller(), which
                    // should set mController before the check that follows.
                    appController.register(BannerAdView.this.getClass(), mDelegate, false);
                    // A null request or a controller that never arrived is reported as an internal
                    // error through SdkApplication.postDelayed, not from the executor thread.
                    if (adRequest != null && mController != null) {
                        mShownLogged = false;
                        mAdRequest = adRequest;
                        mController.loadAd(mAdId);
                    } else {
                        SdkApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdListener != null) {
                                    mAdListener.onAdError(BannerAdView.this, new AdError(AdError.ERROR_CODE_INTERNAL_ERROR, "Ad[" + mAdId + "]" + "Invalid request/controller"));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void preLoadAd(AdRequest adRequest) {
    }


    @Override
    public void remove() {

    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * Only reached through the ShowStatView added in onAdLoaded, which runs after mController was
     * set.
     */
    @Override
    public void onStatViewShow() {
        if (!mShownLogged) {
            mController.triggerAdShowed(mAdId);
            mShownLogged = true;
        }
    }

    /**
     * Field initialiser, so the delegate exists from construction onward, before any loadAd call
     * can register it.
     */
    private final AdDelegate mDelegate = new AdDelegate() {
        @Override
        public String adId() {
            return mAdId;
        }

        @Override
        public void controller(IAdController iAdController) {
            if (iAdController instanceof IBannerController) {
                mController = (IBannerController) iAdController;
            }
        }

        @Override
        public String getRequestMode() {
            // Same rule as AdRequest.build: "10" with a placement id, otherwise "11".
            if (placementId() != null) {
                return "10";
            } else {
                return "11";
            }
        }

        @Override
        public Params requestOptions() {
            // mAdRequest is set in startLoadAd just before mController.loadAd, so the controller
            // reads the current request's options.
            return mAdRequest.getOption();
        }

        @Override
        public void onAdLoaded() {
            View adView = mController.view(mAdId);
            if (adView != null) {
                // A view can have only one parent; adding it below without detaching it first
                // would throw IllegalStateException.
                ViewParent parent = adView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(adView);
                }
            } else {
                // A missing view goes out as an internal error through this delegate's onAdError,
                // and the current banner stays in place.
                onAdError(new AdError(AdError.ERROR_CODE_INTERNAL_ERROR, "Ad[" + mAdId + "]" + "No ad view"));
                return;
            }
            // Clears the previous banner before the new container is added.
            removeAllViews();
            ShowStatView container = new ShowStatView(getContext());
            container.addView(adView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The container calls back onStatViewShow, which logs the show once per load.
            container.setOnStatViewShowListener(BannerAdView.this);
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mAdListener != null) {
                mAdListener.onAdLoaded(BannerAdView.this);
            }
        }

        @Override
        public void onAdShowed() {
            if (mAdListener != null) {
                mAdListener.onAdShowed(BannerAdView.this);
            }
        }

        @Override
        public void onAdClicked() {
            if (mAdListener != null) {
                mAdListener.onAdClicked(BannerAdView.this);
            }
        }

        @Override
        public void onAdClosed() {
            if (mAdListener != null) {
                mAdListener.onAdClosed(BannerAdView.this);
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (mAdListener != null) {
                mAdListener.onAdError(BannerAdView.this, adError);
            }
        }

        @Override
        public Context context() {
            return BannerAdView.this.getContext();
        }

        @Override
        public String placementId() {
            return mAdRequest.getOption().get(AdRequestOptionConstant.OPTION_PLACEMENT_ID, null);
        }

        @Override
        public String getPubOrKV() {
            // Returns the placement id, else the key/value string, else "Pub fail". Example: no
            // pub and set("a","b") give "{a=b}".
            return placementId() != null ? placementId()
                    : requestOptions().get(AdRequestOptionConstant.OPTION_KV_STRING, null) == null ? "Pub fail"
                    : requestOptions().get(AdRequestOptionConstant.OPTION_KV_STRING, null);
        }

    };
}
