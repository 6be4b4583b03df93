/*
 * Static entry point of the SDK for start-up, ad retrieval and analytics. startInner stores the
 * Application and InitParam in SdkApplication and hooks a PluginLifecycleHandler into activity
 * callbacks and plugin loading; start also triggers the plugin load, while startFast does not.
 * getFlashAd and getNativeAd pick ads from FlashAdStore and report the outcome, and preLoadFlashAd
 * asks the plugin to fetch ads. The stat methods build an LTInfo under the "flashad" group,
 * usually on PluginExecutor, and statLog stamps it with common device, app and InitParam fields
 * before LTStatLogger sends it.
 */
package com.welvotro.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.welvotro.bean.LTInfo;
import com.welvotro.sdk.ads.FlashAd;
import com.welvotro.sdk.ads.common.ImpressionTracker;
import com.welvotro.sdk.config.FlashAdStore;
import com.welvotro.sdk.config.SdkPrefs;
import com.welvotro.sdk.plugin.JarPluginManager;
import com.welvotro.sdk.plugin.PluginClassLoader;
import com.welvotro.sdk.plugin.Reflector;
import com.welvotro.sdk.utils.AdvertisingIdProvider;
import com.welvotro.sdk.utils.AppInfoUtil;
import com.welvotro.sdk.utils.DeviceInfoUtil;
import com.welvotro.sdk.utils.InitParam;
import com.welvotro.sdk.utils.NetworkTypeUtil;
import com.welvotro.sdk.utils.PluginExecutor;
import com.welvotro.statlogger.LTStatLogger;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ULinkAdSdk {

    private ULinkAdSdk() {
    }

    public static void debugMode(boolean open) {
        SdkApplication.setDebugMode(open);
    }

    /**
     * Logs get_ad, then returns the first valid ad for the slot, or null. The failure state is "0"
     * when the store returned null. With an empty list it is "1" when the match-time flag is
     * false, "2" when that flag is true and the useful flag is true, and "3" otherwise. Example:
     * an empty list with match time true and useful false logs state "3".
     */
    public static FlashAd getFlashAd(InitParam param) {
            statGetAd(param);
            Context context = SdkApplication.getContext();
            String slotId = param.getSlotId();
            List<FlashAd> ads = FlashAdStore.getInstance(context).getValidAds(slotId, param);
            FlashAd flashAd;
            if (ads == null) {
                ULinkAdSdk.statAdLoadedFail(param, "0");
                flashAd = null;
            } else {
                // Both flags are read for every non-null list but are only consulted when the list
                // is empty.
                Boolean doneTime = param.getLogMatchTime();
                Boolean validContent = param.getLogUseful();
                if (ads.size() > 0) {
                    flashAd = ads.get(0);
                    ULinkAdSdk.statAdLoaded(flashAd);
                } else {
                    flashAd = null;
                    if (!doneTime) {
                        ULinkAdSdk.statAdLoadedFail(param, "1");
                    } else if (validContent) {
                        ULinkAdSdk.statAdLoadedFail(param, "2");
                    } else {
                        ULinkAdSdk.statAdLoadedFail(param, "3");
                    }
                }
            }

            return flashAd;
    }

    /**
     * Returns the second valid ad (index 1) only when the store holds at least two; unlike
     * getFlashAd it logs no failure event when returning null. Example: a list of one ad yields
     * null.
     */
    public static FlashAd getNativeAd(InitParam param) {
        ULinkAdSdk.statGetAd(param);
        String slotId = param.getSlotId();
        Context context = SdkApplication.getContext();
        List<FlashAd> ads = FlashAdStore.getInstance(context).getValidAds(slotId, param);
        FlashAd ad = null;
        if(ads != null && ads.size() > 1){
            ad = ads.get(1);
            ULinkAdSdk.statAdLoaded(ad);
        }
        return ad;
    }

    /**
     * Adds the shared fields to logInfo in place: SDK and OS versions, locale, device brand and
     * model, network type, operator, android id, package and app version, advertising id, and the
     * language and location values from the current InitParam. It calls
     * SdkApplication.getInitParam() for each InitParam field, so it depends on a parameter having
     * been stored by start; statLog and statHuichuanLog catch any exception it throws.
     */
    public static void initComParam(LTInfo logInfo, Context context) {
        String sdkVersionName = ISBuildConfig.ASSETS_JAR_VERSION_NAME;
        int sdkVerCode = ISBuildConfig.ASSETS_JAR_VERSION_CODE;
        String pfVer = DeviceInfoUtil.getRelease();
        String sysSDK = String.valueOf(DeviceInfoUtil.getSdkInt());
        String timeZone = DeviceInfoUtil.getTimeZoneName();
        String countryCode = DeviceInfoUtil.getCountry();
        String language = DeviceInfoUtil.getLanguage();
        String brand = DeviceInfoUtil.getBrand();
        String model = DeviceInfoUtil.getModel();
        String nt = NetworkTypeUtil.getNetworkType(context);
        String isp = DeviceInfoUtil.getOperatorName(context);
        String androidId = DeviceInfoUtil.getAndroidId();
        String platformOs = "android";
        String pkgName = AppInfoUtil.getPackageName(context);
        String appVerName = AppInfoUtil.getVersionName(context);
        String appVerCode = String.valueOf(AppInfoUtil.getVersionCode(context));
        String gaid = AdvertisingIdProvider.getAdvertisingId();
        String sver = SdkApplication.getInitParam().getSver();
        String lang = SdkApplication.getInitParam().getLang();
        String utdid = SdkApplication.getInitParam().getUtdid();
        String city = SdkApplication.getInitParam().getCity();
        String country = SdkApplication.getInitParam().getCountry();
        String province = SdkApplication.getInitParam().getProvince();
        logInfo.put("sdk_ve", sdkVersionName);
        logInfo.put("sdk_vc", "" + sdkVerCode);
        logInfo.put("sys_ve", pfVer);
        logInfo.put("sys_sdk", sysSDK);
        logInfo.put("time_zone", timeZone);
        logInfo.put("cn", countryCode);
        logInfo.put("m_os_language", language);
        logInfo.put("brand", brand);
        logInfo.put("model", model);
        logInfo.put("nt", nt);
        logInfo.put("isp", isp);
        logInfo.put("androidId", androidId);
        // Writes "model" again with the same value.
        logInfo.put("model", model);
        logInfo.put("pf", platformOs);
        logInfo.put("pn", pkgName);
        logInfo.put("ve", ImpressionTracker.trimOrDefault(appVerName, "unknown"));
        logInfo.put("vc", appVerCode);
        logInfo.put("gaid", gaid);
        logInfo.put("sver", sver);
        logInfo.put("app_language", lang);
        logInfo.put("utdid", utdid);
        logInfo.put("city", city);
        logInfo.put("country", country);
        logInfo.put("province", province);
    }

    /**
     * Logs preload, then waits for the plugin. Once the plugin loads, its static getFlashAd is
     * called through reflection with the captured context and param, and the result is not used
     * here. The context is read when preLoadFlashAd is called, not when the plugin finishes
     * loading.
     */
    public static void preLoadFlashAd(final InitParam param) {
        final Context context = SdkApplication.getContext();
        statPreloadAd(param);
        JarPluginManager.getInstance().load(new JarPluginManager.LoadListener() {

            @Override
            public void onPluginLoadSuccess(PluginClassLoader plugin) {
                Log.i("FlashController", " getFlashAds onPluginLoadSuccess");
                Reflector unionAdsSdk = plugin.loadWrapper("com.ucweb.union.ads.UnionAdsSdk");
                unionAdsSdk.invokeStatic("getFlashAd", new Class[]{Context.class, InitParam.class}, new Object[]{context, param});
            }
        });
    }

    /**
     * Copies CreateParam values into an InitParam and saves the app id and sver into SdkPrefs.
     * Unlike the InitParam overloads, it registers no lifecycle handler and does not load the
     * plugin.
     */
    @Deprecated
    public static void start(Application application, CreateParam param) {
        SdkApplication.init(application);
        InitParam initParam = InitParam.newBuilder()
                .setAppKey(param.getAppKey())
                .setUtdid(param.getUtdid())
                .setAid(param.getAId())
                .setCity(param.getCityCode())
                .setProvince(param.getProvince())
                .setCountry(param.getCountry())
                .setSver(param.getSver())
                .build();
        SdkPrefs.getInstance().setAppId(param.getAppKey());
        SdkPrefs.getInstance().setSver(param.getSver());
        SdkApplication.setInitParam(initParam);
    }

    /**
     * Runs startInner before load, so the lifecycle handler is already added as a listener when
     * the plugin load begins; no extra listener is passed here.
     */
    public static void start(Application application, InitParam param) {
        startInner(application, param);
        JarPluginManager.getInstance().load(null);
    }

    public static void startFast(Application application, InitParam param) {
        startInner(application, param);
    }

    private static void startInner(Application application, InitParam param) {
        // A missing image adapter only produces a warning; start-up continues.
        if (param.getImgLoaderAdapter() == null) {
            Log.w("ULinkAdSdk", "IImgLoaderAdapter should not be null!");
        }
        if (param.getImgLoaderStorageAdapter() == null) {
            Log.w("ULinkAdSdk", "IImgLoaderAdapter should not be null!");
        }
        SdkApplication.init(application);
        SdkApplication.setInitParam(param);


        // A new handler is created and registered on every call, so calling start twice attaches
        // two handlers.
        PluginLifecycleHandler lifecycleHandler = new PluginLifecycleHandler();
        application.registerActivityLifecycleCallbacks(lifecycleHandler);
        JarPluginManager.getInstance().addListener(lifecycleHandler);
    }

    /**
     * Starts a three-step chain: StatAdExpireTask posts to the main thread, StatAdExpireDelayTask
     * submits to PluginExecutor, and StatAdExpireLogTask logs ad_expire there.
     */
    public static void statAdExpire(FlashAd flash, String reason) {
        SdkApplication.postDelayed(new StatAdExpireTask(flash, reason));
    }

    /**
     * Logs an img_load event with state "s" or "f", the time as given and the cover URL. Each
     * argument is captured as final so the executor can read it later.
     */
    public static void statAdImageLoaded(final InitParam param, final long time, final String coverUrl, final boolean state, final String imgRetry, final String id) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo statImageLoadInfo = new LTInfo("flashad", "img_load");
                statImageLoadInfo.put("pub", param.getSlotId());
                statImageLoadInfo.put("state", state ? "s" : "f");
                statImageLoadInfo.put("time", "" + time);
                statImageLoadInfo.put("cover_url", coverUrl);
                // INIT_AD_STYLE is read out of InitParam; "null" is logged if it is missing.
                statImageLoadInfo.put("ad_style", "" + param.get(InitParam.INIT_AD_STYLE));
                statImageLoadInfo.put("img_retry",imgRetry);
                statImageLoadInfo.put("id", id);
                statLog(statImageLoadInfo);
            }
        });
    }

    /**
     * Goes through the main thread first; StatAdLoadedTask then moves the actual logging onto
     * PluginExecutor.
     */
    public static void statAdLoaded(FlashAd ad) {
        SdkApplication.postDelayed(new StatAdLoadedTask(ad));
    }

    /**
     * Takes the same main-thread-then-executor path as statAdLoaded; errorState is logged as
     * given.
     */
    public static void statAdLoadedFail(InitParam param, String errorState) {
        SdkApplication.postDelayed(new StatAdLoadedFailTask(param, errorState));
    }

    /**
     * items and items0 come from the count entries of InitParam; string concatenation turns an
     * absent entry into the text "null".
     */
    public static void statAdReceive(final InitParam param) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "ad_receive");
                info.put("pub", param.getSlotId());
                info.put("items", "" + param.get(InitParam.INIT_COUNT));
                info.put("items0", "" + param.get(InitParam.INIT_EMPTY_COUNT));
                statLog(info);
            }
        });
    }

    /**
     * Logs ad_receive_f with the error code held in InitParam at the moment the executor runs, not
     * when this method is called.
     */
    public static void statAdReceiveFail(final InitParam param) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "ad_receive_f");
                info.put("pub", param.getSlotId());
                info.put("e_code", "" + param.get(InitParam.INIT_ERROR_CODE));
                statLog(info);
            }
        });
    }

    /**
     * Logs one received ad item with the caller's id and js-tag flag, plus the ad style held in
     * InitParam.
     */
    public static void statAdReceiveItem(final InitParam param, final String isjstag, final String id) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "ad_receive_item");
                info.put("pub", param.getSlotId());
                info.put("ad_style", "" + param.get(InitParam.INIT_AD_STYLE));
                info.put("id", id);
                info.put("is_jstag", isjstag);
                statLog(info);
            }
        });
    }

    /**
     * Logs ad_send with only the slot id.
     */
    public static void statAdSend(final InitParam param) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "ad_send");
                info.put("pub", param.getSlotId());
                statLog(info);
            }
        });
    }

    /**
     * Logs the click event, then sends the same LTInfo again through statHuichuanLog. statLog has
     * already added the common fields, so the second call writes them again with current values
     * before wrapping the record with type 1.
     */
    public static void statFlashAdClick(final FlashAd ad, final long allowShowTime, final int adcounts) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "performClick");
                info.put("pub", ad.getSlotId());
                info.put("a_show_time", "" + allowShowTime);
                info.put("counts", "" + adcounts);
                info.put("ulinkId", ad.getULinkId());
                info.put("id", ad.getId());
                info.put("show_time", "" + ad.getShowTime());
                info.put("is_skip", ad.getIsSkipString());
                info.put("ad_style", ad.getAdStyle());
                info.put("is_jstag", ad.isJsTagString());
                statLog(info);
                statHuichuanLog(info);
            }
        });
    }

    /**
     * Logs ad_show_t with close and counts as given; unlike the start and click events, it omits
     * is_jstag and is sent only through statLog.
     */
    public static void statFlashAdShowEnd(final FlashAd ad, final long allowShowTime, final int close, final int adcounts) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "ad_show_t");
                info.put("pub", ad.getSlotId());
                info.put("a_show_time", "" + allowShowTime);
                info.put("close", "" + close);
                info.put("counts", "" + adcounts);
                info.put("ulinkId", ad.getULinkId());
                info.put("id", ad.getId());
                info.put("show_time", "" + ad.getShowTime());
                info.put("is_skip", ad.getIsSkipString());
                info.put("ad_style", ad.getAdStyle());
                statLog(info);
            }
        });
    }

    /**
     * Impression event, logged through statLog and, like clicks, also through statHuichuanLog.
     */
    public static void statFlashAdShowStart(final FlashAd ad, final int adcounts) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "performImpress");
                info.put("pub", ad.getSlotId());
                info.put("counts", "" + adcounts);
                info.put("is_jstag", ad.isJsTagString());
                info.put("ulinkId", ad.getULinkId());
                info.put("id", ad.getId());
                info.put("is_skip", ad.getIsSkipString());
                info.put("ad_style", ad.getAdStyle());
                statLog(info);
                statHuichuanLog(info);
            }
        });
    }

    /**
     * Logs get_ad with the requested count. getFlashAd and getNativeAd call it before reading the
     * store, but it runs asynchronously on PluginExecutor.
     */
    public static void statGetAd(final InitParam param) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "get_ad");
                info.put("pub", param.getSlotId());
                info.put("counts", param.getCount());
                statLog(info);
            }
        });
    }

    /**
     * Adds the common fields, wraps the record as LTInfo(1, info) and sends it at once with a
     * callback that ignores the result. If there is no context yet (before init), the event is
     * skipped without logging. Any Exception, including one from initComParam, is printed and
     * swallowed, so it does not reach the caller.
     */
    public static void statHuichuanLog(LTInfo info) {
        try {
            final Context context = SdkApplication.getContext();
            if (context != null) {
                initComParam(info, context);
                LTInfo huichuanInfo = new LTInfo(1, info);
                LTStatLogger.logImmediately(context, huichuanInfo, new LTOnSendCompletedCallback() {
                    @Override
                    public void onSendCompleted(boolean success, int size) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logging path used by each stat event. It returns without logging if SdkApplication has no
     * context yet; otherwise it adds the common fields to info in place and sends it immediately,
     * ignoring whether the send succeeded.
     */
    public static void statLog(final LTInfo info) {
        try {
            final Context context = SdkApplication.getContext();
            if (context != null) {
                initComParam(info, context);
                LTStatLogger.logImmediately(context, info, new LTOnSendCompletedCallback() {
                    @Override
                    public void onSendCompleted(boolean success, int size) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs preload with the slot id; preLoadFlashAd calls it before asking for the plugin.
     */
    public static void statPreloadAd(final InitParam param) {
        PluginExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LTInfo info = new LTInfo("flashad", "preload");
                info.put("pub", param.getSlotId());
                statLog(info);
            }
        });
    }

}
