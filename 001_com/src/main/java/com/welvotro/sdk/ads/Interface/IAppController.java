package com.welvotro.sdk.ads.Interface;

import com.welvotro.sdk.ads.Ad;
import com.welvotro.sdk.ads.common.AdDelegate;

/**
 * Entry point that binds a delegate to a whole ad class rather than to a single placement.
 */
public interface IAppController {

    /**
     * Register an ad delegate for an ad type
     *
     * @param adType   the ad class
     * @param delegate the delegate which register to adEntity
     * @param isList   whether the ad is requested as a list
     */

    void register(Class<? extends Ad> adType, AdDelegate delegate, boolean isList);
}
