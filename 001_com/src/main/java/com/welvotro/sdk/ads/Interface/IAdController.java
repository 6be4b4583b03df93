package com.welvotro.sdk.ads.Interface;

import com.welvotro.sdk.ads.common.AdDelegate;

/**
 * Per-placement ad controller; every operation is keyed by the unit id string that loadAd was
 * given.
 */
public interface IAdController {

    /**
     * Loading ad
     *
     * @param unitId the placementId which will be loaded
     */
    void loadAd(String unitId);

    /**
     * Loading cached ad
     *
     * @param unitId  the placementId which will be loaded
     * @return true or false represent the results
     */
    boolean loadCacheAd(String unitId);

    /**
     * Register an ad delegate
     *
     * @param adDelegate the adListener which register to adController
     * @param isList     whether the ad is requested as a list
     */
    void register(AdDelegate adDelegate, boolean isList);

    /**
     * @param unitId the unitId which will be removed
     * @return true or false represent whether remove success
     */
    boolean remove(String unitId);

    String advertiser(String unitId);

    /**
     * Takes the same unit id as loadAd, reporting that the ad for that placement has been shown.
     */
    void triggerAdShowed(String unitId);


}
