package com.ucweb.union.base.util;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobHelper;

/**
 * Which third-party ad SDKs are on the class path, read once per process: advertiser 2 is
 * Facebook, advertiser 3 is AdMob.
 */
public class SdkAvailability {
    private static SdkAvailability instance;

    public final boolean facebookAvailable;
    public final boolean adMobAvailable;

    private SdkAvailability() {
        // Each flag needs both the banner and the interstitial class; having only one of them
        // counts as unavailable.
        facebookAvailable = AdUtils.isFacebookBannerAvailable() && AdUtils.isFacebookInterstitialAvailable();
        adMobAvailable = AdMobHelper.isAdViewAvailable() && AdMobHelper.isInterstitialAvailable();
    }

    /**
     * Created on first use; the flags are not read again later in the process.
     */
    public static SdkAvailability getInstance() {
        if (instance == null) {
            synchronized (SdkAvailability.class) {
                if (instance == null) {
                    instance = new SdkAvailability();
                }
            }
        }
        return instance;
    }
}
