package com.ucweb.union.ads;

import android.content.Context;

import com.welvotro.sdk.ads.Interface.IAppController;
import com.welvotro.sdk.utils.InitParam;
import com.ucweb.union.ads.mediation.cache.LocalCacheManager;
import com.ucweb.union.ads.init.AdSdkInitializer;
import com.ucweb.union.ads.mediation.chain.AdImageCache;
import com.ucweb.union.ads.mediation.controller.AppController;
import com.ucweb.union.ads.mediation.controller.SplashPreloader;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.startup.StartupController;
import com.ucweb.union.ads.mediation.startup.StatisticRegistrar;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.startup.DefaultInitializer;
import com.ucweb.union.base.util.StringUtil;

/**
 * The plug-in's entry points, called by the host through reflection once the jar is loaded.
 */
public final class UnionAdsSdk {
    private static final EventBus eventBus = new EventBus();
    /**
     * One controller for the process. Every start call runs its stages on it.
     */
    private static final StartupController startup = new StartupController(new StartupController.StartupListener() {
        @Override
        public void onStartupComplete() {
            AdUtils.log("UnionAdsSdk", "startup complete");
        }
    }, eventBus);

    private UnionAdsSdk() {
    }

    /**
     * Keeps the host's init values where the plug-in reads them, then runs the startup stages.
     */
    public static void start(Context context, InitParam param) {
        // Runs even when param is null.
        AdUtils.init(context);
        String appKey = "";
        // With a null param, nothing is saved and the stages start with an empty app key.
        if (param != null) {
            appKey = StringUtil.orDefault(param.getAppKey(), "");
            AppSettings settings = ServiceLocator.get(AppSettings.class);
            // Written even when empty, unlike the fields that put skips.
            settings.putString("key_app_id", appKey);
            // Keys are a prefix plus appKey. "app_language" and "sver" have no underscore, so
            // appKey "k1" gives "utd_k1" but "sverk1". Readers must build the same form.
            put(settings, "utd_" + appKey, param.getUtdid());
            put(settings, "aid_" + appKey, param.getAid());
            put(settings, "app_language" + appKey, param.getLang());
            put(settings, "sver" + appKey, param.getSver());
            if (!StringUtil.isEmpty(param.getCity())) {
                settings.saveCityCode(appKey, param.getCity());
            }
            if (!StringUtil.isEmpty(param.getProvince())) {
                settings.saveProvince(appKey, param.getProvince());
            }
            if (!StringUtil.isEmpty(param.getCountry())) {
                settings.saveCountry(appKey, param.getCountry());
            }
            // The host's loader replaces the cache's loader only when one is given.
            if (param.getImgLoaderAdapter() != null) {
                AdImageCache.getInstance().imageLoader = param.getImgLoaderAdapter();
            }
        }
        startup.start(context, appKey, new DefaultInitializer(), new StatisticRegistrar(), new AdSdkInitializer());
        // Runs after startup.start has returned.
        LocalCacheManager.restore();
    }

    /**
     * Empty values are skipped, so a value saved earlier stays.
     */
    private static void put(AppSettings settings, String key, String value) {
        if (!StringUtil.isEmpty(value)) {
            settings.putString(key, value);
        }
    }

    /**
     * context is not used; only param reaches the preloader.
     */
    public static void getFlashAd(Context context, InitParam param) {
        SplashPreloader.preloadSplashAd(param);
    }

    /**
     * The controller registry the host's ads register with.
     */
    public static IAppController getAppController() {
        return AppController.getInstance();
    }
}
