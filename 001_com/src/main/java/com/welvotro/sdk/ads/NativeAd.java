/*
 * Fronts a native ad whose loading, rendering and tracking are done by a plugin controller,
 * addressed by this ad's random id. getAd, loadAd and preLoadAd tag the request and wait for the
 * plugin. Then, on the plugin executor, they register mDelegate and ask the controller to load.
 * The controller arrives only through mDelegate.controller and reports results through the
 * delegate, which forwards them to the listener. getNativeAdSync returns an ad only when a cached
 * one exists. Binding a view starts an impression tracker whose first impression per load fires
 * the show event and a local broadcast.
 */
package com.welvotro.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.welvotro.bean.LTInfo;
import com.welvotro.common.CommonUtils;
import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ULinkAdSdk;
import com.welvotro.sdk.ads.Interface.IAdController;
import com.welvotro.sdk.ads.Interface.IAppController;
import com.welvotro.sdk.ads.Interface.INativeController;
import com.welvotro.sdk.ads.common.AdDelegate;
import com.welvotro.sdk.ads.common.AdRequestOptionConstant;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.base.Params;
import com.welvotro.sdk.plugin.JarPluginManager;
import com.welvotro.sdk.plugin.PluginClassLoader;
import com.welvotro.sdk.utils.PluginExecutor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAd implements Ad {
    private static final String TAG = "NativeAd";

    /**
     * App-ad and content-ad indices reuse the numbers 0 to 5, so an index means something only
     * together with the ad kind.
     */
    public static int APP_AD_CALL_TO_ACTION_VIEW = 0;
    public static int APP_AD_ICON_VIEW = 1;
    public static int APP_AD_HEADLINE_VIEW = 2;
    public static int APP_AD_BODY_VIEW = 3;
    public static int APP_AD_IMAGE_VIEW = 4;
    public static int APP_AD_PRICE_VIEW = 5;
    public static int APP_AD_START_RATING_VIEW = 6;
    public static int APP_AD_STORE_VIEW = 7;
    public static int CONTENT_AD_CALL_TO_ACTION_VIEW = 0;
    public static int CONTENT_AD_LOGO_VIEW = 1;
    public static int CONTENT_AD_HEADLINE_VIEW = 2;
    public static int CONTENT_AD_BODY_VIEW = 3;
    public static int CONTENT_AD_IMAGE_VIEW = 4;
    public static int CONTENT_AD_ADVERTISER_VIEW = 5;
    /**
     * Page number sent to the controller before the show event when the loader version is 250 or
     * higher; empty until setPageNo or savePageNo sets it.
     */
    private String mPage = "";
    /**
     * Returns an ad only on a cache hit, otherwise null. The outcome is logged as "y" or "n" on
     * the plugin executor, so logging does not delay the caller.
     */
    public static NativeAd getNativeAdSync(final Context context, final AdRequest adRequest) {
        final long startTime = System.currentTimeMillis();
        NativeAd nativeAd = new NativeAd(context).getAdSync(adRequest);
        final String result = nativeAd == null ? "n" : "y";
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public final void run() {
                Map<String, Object> requestParams = adRequest.getOption().get(AdRequestOptionConstant.OPTION_ALL_KEY_VALUE_MAP);
                // ConcurrentHashMap rejects null values, so a null entry in the request map makes
                // this copy throw inside the task.
                Map<String, Object> params = new ConcurrentHashMap<>(requestParams);
                LTInfo ltInfo = new LTInfo("get_sync", "result");
                // Built the same way as in getAdSync, so the count read here includes that
                // method's increment unless it returned early. For example, "101" = 7 and channel
                // "x" give "7x"; missing entries give "nullnull".
                String id = "" + params.get("101") + params.get(AdRequestOptionConstant.KEY_CHANNEL);
                String refreshNum = String.valueOf(SdkApplication.getRefreshNum(id));
                ltInfo.put("refresh_num", refreshNum);//资源刷新频率
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    ltInfo.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                // Measured when the task runs, so cost includes the time spent waiting in the
                // executor queue.
                ltInfo.put("cost", String.valueOf(System.currentTimeMillis() - startTime));
                ltInfo.put("result", result);
                ULinkAdSdk.statLog(ltInfo);
            }
        });
        return nativeAd;
    }

    /**
     * Assigned only in mDelegate.controller and null until the plugin supplies it. Most wrappers
     * check for null, but the register methods, savePageNo and the impression callbacks call it
     * directly and need a loaded ad.
     */
    private INativeController mController;
    private final Context mContext;
    private AdRequest mAdRequest;
    private AdListener mAdListener;
    private String mAdId;

    /**
     * Set by getAd and loadAd, and each is cleared after one forwarded load or error callback.
     * Preloads set neither, so delegate results for a preload are not forwarded.
     */
    private boolean mIsGetAd;
    private boolean mIsLoadAd;
    /**
     * Limits the show event to one per load; it is reset whenever a new request is stored.
     */
    private boolean mShownLogged;
    private ImpressionTracker mImpressionTracker;
    private View mBindView;

    public NativeAd(Context context) {
        // Random per instance; it is the key in every controller call and in the impression
        // broadcast action.
        mAdId = "N/" + UUID.randomUUID();
        mContext = context;
    }

    /**
     * The request must carry the all-key-value map, since the map is read without a null check.
     */
    private NativeAd getAdSync(final AdRequest adRequest) {
        if (SdkApplication.getContext() == null || adRequest == null) {
            return null;
        }
        Map<String, Object> requestParams = adRequest.getOption().get(AdRequestOptionConstant.OPTION_ALL_KEY_VALUE_MAP);
        String id = "" + requestParams.get("101") + requestParams.get(AdRequestOptionConstant.KEY_CHANNEL);
        // Counted before any plugin check, so every non-null request with an initialized SDK bumps
        // the refresh number.
        SdkApplication.addRefreshNum(id);
        IAppController controller = CommonUtils.getAppController(JarPluginManager.getInstance().getPlugin());
        if (controller != null) {
            // Registered with isList true here; startLoadAd passes false.
            controller.register(getClass(), mDelegate, true);
            mAdRequest = adRequest;
            mShownLogged = false;
            // mController is only set through mDelegate.controller, so on a first call it is
            // usually null and the result is no cached ad.
            boolean noCacheAd = mController == null || !mController.loadCacheAd(mAdId);
            Object isNewObj = requestParams.get(AdRequestOptionConstant.KEY_IS_NEW);
            // Only an Integer 1 marks a new user; a value of another boxed type fails the cast.
            boolean isNew = isNewObj != null && ((int) isNewObj == 1);
            if (!isNew) {
                //非新用户背后补请求
                preloadAdAsync(adRequest);
            }
            // The background preload was already queued above, whether or not the cache hit.
            if (!noCacheAd) {
                return this;
            }
        }
        // Also reached when the plugin provides no app controller.
        return null;
    }

    /**
     * Without an SDK context, the error is reported at once on the caller's thread. Otherwise the
     * load resumes only from the plugin's success callback.
     */
    private void load(final AdRequest adRequest) {
        if (SdkApplication.getContext() == null) {
            if (mAdListener != null) {
                mAdListener.onAdError(NativeAd.this, AdError.UN_INIT);
            }
        } else {
            JarPluginManager.getInstance().load(new JarPluginManager.LoadListener() {
                @Override
                public void onPluginLoadSuccess(PluginClassLoader loader) {
                    IAppController controller = CommonUtils.getAppController(loader);
                    startLoadAd(controller, adRequest);
                }
            });
        }
    }

    private void preloadAdAsync(final AdRequest adRequest) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The preload runs on an ad of its own whose callbacks do nothing, so its result
                // is dropped and neither replaces this ad nor reaches this ad's listener.
                NativeAd preload = new NativeAd(mContext);
                preload.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onAdClosed(Ad ad) {

                    }

                    @Override
                    public void onAdError(Ad ad, AdError error) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdShowed(Ad ad) {

                    }
                });
                // Goes through load and then another executor task in startLoadAd; its own
                // new-user check passes, because this path runs only for non-new users.
                preload.preLoadAd(adRequest);
            }
        });
    }

    private void startLoadAd(final IAppController controller, final AdRequest adRequest) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // With no app controller, the task ends without any listener call.
                if (controller != null) {
                    controller.register(NativeAd.this.getClass(), mDelegate, false);
                    // mController is checked right after register, so it must be supplied during
                    // that call or by an earlier one.
                    if (adRequest == null || mController == null) {
                        // This error goes straight to the listener and bypasses mIsGetAd and
                        // mIsLoadAd, so it is reported for preloads too.
                        SdkApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdListener != null) {
                                    mAdListener.onAdError(NativeAd.this,
                                            new AdError(AdError.ERROR_CODE_INTERNAL_ERROR,
                                                    "Ad[" + mAdId + "]Invalid request/controller")
                                    );
                                }
                            }
                        });
                    } else {
                        // Stored before loadAd because the delegate's placementId and
                        // requestOptions read mAdRequest and throw while it is null.
                        mAdRequest = adRequest;
                        mShownLogged = false;
                        mController.loadAd(mAdId);
                    }
                }
            }
        });
    }

    /**
     * mImpressionTracker is assumed non-null whenever mBindView is set; both are assigned together
     * in the register methods.
     */
    private void unregister() {
        if (mBindView != null) {
            mBindView = null;
            mImpressionTracker.stopTracking();
            mImpressionTracker = null;
        }
    }

    @Override
    public String advertiser() {
        return mController == null ? "" : mController.advertiser(mAdId);
    }

    public void closeAd(String reason) {
        if (mController != null) {
            mController.closeAd(mAdId, reason);
        }
    }

    /**
     * Releases the controller's copy of the ad, then drops the bound view and its tracker.
     */
    public void destroy() {
        if (mController != null) {
            mController.destroy(mAdId);
        }
        unregister();
    }

    /**
     * Marks the request as a get with its start time and stat key "123" (loadAd uses "124",
     * preload "122"). It sets mIsGetAd so the next load or error callback is forwarded.
     */
    @Override
    public void getAd(AdRequest adRequest) {
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_IS_GET_AD, true);
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_AD_LOAD_START_TIME, SystemClock.uptimeMillis());
        adRequest.put("123", "1"); //stat
        mIsGetAd = true;
        load(adRequest);
    }

    View getAdChoicesView() {
        return mController != null ? mController.getAdChoicesView(mAdId) : null;
    }

    public String getId() {
        return mAdId;
    }

    public NativeAdAssets getNativeAdAssets() {
        return mController == null ? null : mController.nativeAdAssets(mAdId);
    }

    public View getRealMediaView() {
        return mController != null ? mController.getMediaView(mAdId) : null;
    }

    /**
     * Cache key for MediaView: the advertiser text plus the view's class name. For example,
     * advertiser "A" and class com.x.V give "Acom.x.V"; no view gives "".
     */
    public String getRealMediaViewName() {
        View realMediaView = getRealMediaView();
        return realMediaView != null ? advertiser() + realMediaView.getClass().getName() : "";
    }

    @Override
    public void loadAd(final AdRequest adRequest) {
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_IS_LOAD_AD, true);
        adRequest.getOption().put(AdRequestOptionConstant.OPTION_AD_LOAD_START_TIME, SystemClock.uptimeMillis());
        adRequest.put("124", "1"); //stat
        mIsLoadAd = true;

        load(adRequest);
    }

    /**
     * New users (KEY_IS_NEW equal to Integer 1) are skipped with no callback at all; others get
     * the preload flag and stat key "122".
     */
    @Override
    public void preLoadAd(final AdRequest adRequest) {
        Map<String, Object> requestParams = adRequest.getOption().get(AdRequestOptionConstant.OPTION_ALL_KEY_VALUE_MAP);
        boolean isNew = false;
        Object isNewObj = requestParams.get(AdRequestOptionConstant.KEY_IS_NEW);
        if(isNewObj != null && (int) isNewObj == 1){
            isNew = true;
        }

        if (!isNew) {
            adRequest.getOption().put(AdRequestOptionConstant.OPTION_IS_PRELOAD, true);
            adRequest.put("122", "1"); //stat
            load(adRequest);
        }
    }

    /**
     * Registers the container with the controller and tracks impressions on that same container;
     * mController must already be set.
     */
    public void registerViewForInteraction(ViewGroup adContainer, View... clickableViews) {
        mController.registerViewForInteraction(mAdId, adContainer, clickableViews);
        mBindView = adContainer;
        mImpressionTracker = new ImpressionTracker(mContext, adContainer, new ImpressionTracker.ImpressionListener() {
            @Override
            public void onImpression() {
                // Only the first impression after a request is stored triggers the show event and
                // broadcast.
                if (!mShownLogged) {
                    mController.triggerAdShowed(mAdId);
                    sendImpressionBroadcast();
                    mShownLogged = true;
                }
            }
        });
        mImpressionTracker.startTracking();
    }

    /**
     * The plugin's native controller listens for this local broadcast, keyed by the ad id.
     */
    private void sendImpressionBroadcast() {
        // The action is a fixed prefix followed by the ad id, so a receiver must register for this
        // exact id to see it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.ucweb.union.ads.native.impression:" + mAdId));
    }

    public void registerViewForInteractionByNativeAdView(NativeAdView groupView, View... clickableViews) {
        // Any earlier binding is dropped first, so rebinding stops the old tracker before a new
        // one starts.
        unregister();
        ViewGroup adContainer = groupView.getAdContainer();
        if (adContainer != null) {
            mController.registerViewForInteraction(mAdId, adContainer, clickableViews);
            // The controller gets the inner container, while impressions are tracked on the whole
            // NativeAdView.
            mBindView = groupView;
            mImpressionTracker = new ImpressionTracker(mContext, groupView, new ImpressionTracker.ImpressionListener() {
                @Override
                public void onImpression() {
                    if (!mShownLogged) {
                        // With loader version 250 or higher, the stored page number is sent just
                        // before the show event.
                        if(ISBuildConfig.LOADER_VERSION_CODE >= 250) {
                            mController.sendPageNo(mAdId, mPage);
                        }
                        mController.triggerAdShowed(mAdId);
                        sendImpressionBroadcast();
                        mShownLogged = true;
                    }
                }
            });
            mImpressionTracker.startTracking();
        } else if (ISBuildConfig.DEBUG) {
            // Only debug builds throw; release builds skip a view without a container silently,
            // with the earlier binding already cleared.
            throw new IllegalArgumentException("Please init NativeAdView by NativeAdView.setCustomView().");
        }
    }

    @Override
    public void remove() {
        if (mController != null) {
            mController.remove(mAdId);
        }
    }

    /**
     * Unlike setPageNo, this sends the number at once and needs mController; below loader version
     * 250 it does not even store it.
     */
    public void savePageNo(String pageNo) {
        if(ISBuildConfig.LOADER_VERSION_CODE >= 250) {
            mPage = pageNo;
            mController.sendPageNo(mAdId, mPage);
        }
    }

    public void setAdChoicesView(AdChoicesView adChoicesView) {
        adChoicesView.setNativeAd(this);
    }

    @Override
    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * MediaView picks or adds the child view, then calls back setNativeAdToMediaView with its own
     * config.
     */
    public void setMediaView(MediaView view) {
        view.setNativeAd(this);
    }

    void setNativeAdToChoiceView(View adChoiceView) {
        if (mController != null) {
            mController.setNativeAdToChoiceView(adChoiceView, mAdId);
        }
    }

    /**
     * A null view, which MediaView passes when the controller has none, is ignored.
     */
    void setNativeAdToMediaView(View mediaView, MediaViewConfig mediaViewConfig) {
        if (mController != null && mediaView != null) {
            mController.setNativeAdToMediaView(mediaView, mediaViewConfig, mAdId);
        }
    }

    public void setPageNo(String pageNo) {
        mPage = pageNo;
    }

    /**
     * The plugin's handle on this ad: it reads the id, context and request options, hands over the
     * controller and reports events back here.
     */
    private final AdDelegate mDelegate = new AdDelegate() {
        @Override
        public String adId() {
            return mAdId;
        }

        @Override
        public Context context() {
            return mContext;
        }

        @Override
        public void controller(IAdController controller) {
            // Controllers of other kinds are ignored and leave any earlier mController in place.
            if (controller instanceof INativeController) {
                mController = (INativeController) controller;
            }
        }

        @Override
        public String getPubOrKV() {
            // Falls back from the placement id to the KV string option to the literal "Pub fail";
            // for example, no placement id and KV "a=1" give "a=1".
            return placementId() != null ? placementId() :
                    requestOptions().get(AdRequestOptionConstant.OPTION_KV_STRING, null) != null
                            ? requestOptions().get(AdRequestOptionConstant.OPTION_KV_STRING, null) : "Pub fail";
        }

        @Override
        public String getRequestMode() {
            // Mode "10" when a placement id is set, "11" when it is not.
            return placementId() != null ? "10" : "11";
        }

        @Override
        public void onAdClicked() {
            if (mAdListener != null) {
                mAdListener.onAdClicked(NativeAd.this);
            }
        }

        @Override
        public void onAdClosed() {
            if (mAdListener != null) {
                mAdListener.onAdClosed(NativeAd.this);
            }
        }

        @Override
        public void onAdError(AdError error) {
            // Each flag forwards once, so if both getAd and loadAd are pending, the listener gets
            // the same error twice and both flags are cleared.
            if (mAdListener != null) {
                if (mIsGetAd) {
                    Log.i(TAG, "mIsGetAd onAdError");
                    mAdListener.onAdError(NativeAd.this, error);
                    mIsGetAd = false;
                }
                if (mIsLoadAd) {
                    Log.i(TAG, "mIsLoadAd onAdError");
                    mAdListener.onAdError(NativeAd.this, error);
                    mIsLoadAd = false;
                }

            }
        }

        @Override
        public void onAdLoaded() {
            // Mirrors onAdError: a pending get and a pending load each forward once, so one result
            // can reach the listener twice.
            if (mAdListener != null) {
                if (mIsGetAd) {
                    Log.i(TAG, "mIsGetAd onAdLoaded");
                    mAdListener.onAdLoaded(NativeAd.this);
                    mIsGetAd = false;
                }
                if (mIsLoadAd) {
                    Log.i(TAG, "mIsLoadAd onAdLoaded");
                    mAdListener.onAdLoaded(NativeAd.this);
                    mIsLoadAd = false;
                }
            }
        }

        @Override
        public void onAdShowed() {
            if (mAdListener != null) {
                mAdListener.onAdShowed(NativeAd.this);
            }
        }

        @Override
        public String placementId() {
            // Throws NullPointerException if the controller asks before any request was stored.
            return mAdRequest.getOption().get(AdRequestOptionConstant.OPTION_PLACEMENT_ID, null);
        }

        @Override
        public Params requestOptions() {
            return mAdRequest.getOption();
        }

    };


}
