/*
 * Splash ad front end that loads its implementation through a plugin and relays the plugin's
 * callbacks to the app's AdListener. getAd, loadAd and preLoadAd all flag the request as a
 * preloaded splash, wait for JarPluginManager to supply a class loader, obtain an IAppController
 * from it and then register an AdDelegate on PluginExecutor. The delegate is the shared channel:
 * it captures the splash controller, answers queries for context, ad id and request options, and
 * forwards load, click, show, error and close events. Every call on one instance uses the same ad
 * id.
 */
package com.welvotro.sdk.ads;

import android.content.Context;

import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.Interface.IAdController;
import com.welvotro.sdk.ads.Interface.IAppController;
import com.welvotro.sdk.ads.Interface.ISplashController;
import com.welvotro.sdk.ads.common.AdDelegate;
import com.welvotro.sdk.ads.common.AdRequestOptionConstant;
import com.welvotro.sdk.base.Params;
import com.welvotro.sdk.plugin.JarPluginManager;
import com.welvotro.sdk.plugin.PluginClassLoader;
import com.welvotro.sdk.utils.PluginExecutor;

import java.util.UUID;

public class SplashAd implements Ad {

    /**
     * Read when each event fires, so a listener set after a load starts still receives later
     * events.
     */
    private AdListener mAdListener;

    private final Context mContext;


    public SplashAd(Context context) {
        mContext = context;

    }

    @Override
    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Used by the controller side to query this ad and report events; each event forwards to
     * mAdListener with this SplashAd when a listener is set.
     */
    private final AdDelegate mDelegate = new AdDelegate() {

        @Override
        public void controller(IAdController controller) {
            // Other controller kinds are ignored, leaving mController unchanged.
            if (controller instanceof ISplashController) {
                mController = (ISplashController) controller;
            }
        }

        @Override
        public Context context() {
            return mContext;
        }

        @Override
        public String placementId() {
            // Reads mAdRequest, which innerLoadAd assigns only after the controller check, so
            // these option lookups need a load to have reached that point.
            return mAdRequest.getOption().get(AdRequestOptionConstant.OPTION_PLACEMENT_ID, null);
        }

        @Override
        public String adId() {
            return mAdId;
        }

        @Override
        public Params requestOptions() {
            return mAdRequest.getOption();
        }

        @Override
        public String getRequestMode() {
            return placementId()!=null?"10":"11";
        }

        // Prefers the placement id, then the KV string option, and otherwise returns the literal
        // "Pub fail".
        @Override
        public String getPubOrKV() {
            String pubOrKV="Pub fail";
            if(placementId()!=null){
                pubOrKV=placementId();
            }else{
                if(requestOptions().get(AdRequestOptionConstant.OPTION_KV_STRING,null)!=null){
                    pubOrKV=requestOptions().get(AdRequestOptionConstant.OPTION_KV_STRING,null);
                }
            }
            return pubOrKV;
        }

        @Override
        public void onAdLoaded() {
            if (mAdListener != null) {
                mAdListener.onAdLoaded(SplashAd.this);
            }
        }

        @Override
        public void onAdClicked() {
            if (mAdListener != null) {
                mAdListener.onAdClicked(SplashAd.this);
            }
        }

        @Override
        public void onAdShowed() {
            if (mAdListener != null) {
                mAdListener.onAdShowed(SplashAd.this);
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (mAdListener != null) {
                mAdListener.onAdError(SplashAd.this, adError);
            }
        }

        @Override
        public void onAdClosed() {
            if (mAdListener != null) {
                mAdListener.onAdClosed(SplashAd.this);
            }
        }
    };

    /**
     * Fixed for the life of the instance, "S/" plus a random UUID, and passed to both loadAd and
     * advertiser so the controller can match calls to this ad.
     */
    private String mAdId = "S/" + UUID.randomUUID();

    private ISplashController mController;

    private AdRequest mAdRequest;

    /**
     * With a null appController the task ends without any callback.
     */
    private void innerLoadAd(final IAppController appController, final AdRequest adRequest) {

        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                if (appController != null) {
                    // mController is checked right after this call, so this relies on register
                    // invoking the delegate's controller() before it returns.
                    appController.register(SplashAd.this.getClass(), mDelegate, false);
                    if (adRequest == null || mController == null) {
                        // The error reaches the listener through SdkApplication.postDelayed rather
                        // than on the executor thread.
                        SdkApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdListener != null) {
                                    mAdListener.onAdError(SplashAd.this,
                                            new AdError(AdError.ERROR_CODE_INTERNAL_ERROR,
                                                    "Ad[" + mAdId + "]" + "Invalid request/controller"));
                                }
                            }
                        });

                        return;
                    }
                    // Stored before loadAd so the delegate's option lookups can see the request.
                    mAdRequest = adRequest;
                    mController.loadAd(mAdId);
                }
            }
        });

    }

    @Override
    public String advertiser() {
        // Empty string until a splash controller has been captured.
        return mController == null ? "" : mController.advertiser(mAdId);
    }

    @Override
    public void getAd(final AdRequest adRequest) {
        preLoadAd(adRequest);
    }

    @Override
    public void loadAd(final AdRequest adRequest) {
        preLoadAd(adRequest);
    }

    @Override
    public void preLoadAd(final AdRequest adRequest) {
        // adRequest must be non-null, since getOption() is called on it here; both flags are set
        // on the caller's request before the init check, so they stay set even when loading fails.
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_IS_PRELOAD, true);
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_AD_SPLASH, true);
        // Without an app context the error goes to the listener synchronously on the caller's
        // thread.
        if (SdkApplication.getContext() == null) {
            if (mAdListener != null) {
                mAdListener.onAdError(SplashAd.this, AdError.UN_INIT);
            }
        } else {
            JarPluginManager.getInstance().load(new JarPluginManager.LoadListener() {
                @Override
                public void onPluginLoadSuccess(PluginClassLoader classLoader) {
                    // Runs innerLoadAd only after the plugin class loader is ready.
                    IAppController controller = CommonUtils.getAppController(classLoader);
                    innerLoadAd(controller, adRequest);
                }
            });
        }
    }


    @Override
    public void remove() {

    }
}
