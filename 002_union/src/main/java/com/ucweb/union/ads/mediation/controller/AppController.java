package com.ucweb.union.ads.mediation.controller;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.BannerAdView;
import com.welvotro.sdk.ads.Interface.IAppController;
import com.welvotro.sdk.ads.NativeAd;
import com.welvotro.sdk.ads.SplashAd;
import com.welvotro.sdk.ads.common.AdDelegate;
import com.ucweb.union.ads.AdUtils;

/**
 * The plug-in's one IAppController: hands each host ad to the controller of its class.
 */
public final class AppController implements IAppController {
    /**
     * One instance holds one controller per ad kind, so all delegates of a kind share that
     * controller's maps.
     */
    private static final AppController INSTANCE = new AppController();

    private final NativeController nativeController = new NativeController(null, null, AdUtils.createNativeFactory());
    private final SplashController splashController = new SplashController(AdUtils.createSplashFactory());
    private final BannerController bannerController = new BannerController(null, null, AdUtils.createBannerFactory());

    private AppController() {
    }

    public static AppController getInstance() {
        return INSTANCE;
    }

    @Override
    public void register(Class<? extends Ad> adType, AdDelegate delegate, boolean isList) {
        // Checked in the order native, splash, banner. An ad class that is none of these is not
        // registered and gets no callbacks.
        if (NativeAd.class.isAssignableFrom(adType)) {
            nativeController.register(delegate, isList);
        } else if (SplashAd.class.isAssignableFrom(adType)) {
            splashController.register(delegate, isList);
        } else if (BannerAdView.class.isAssignableFrom(adType)) {
            bannerController.register(delegate, isList);
        }
    }
}
