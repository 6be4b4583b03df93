package com.welvotro.sdk.ads.Interface;

import android.view.View;
import android.view.ViewGroup;

import com.welvotro.sdk.ads.MediaViewConfig;
import com.welvotro.sdk.ads.NativeAdAssets;

/**
 * Native ads add view handling on top of IAdController; every view call is keyed by the unit id.
 */
public interface INativeController extends IAdController {

    /**
     * Closing ad
     */
    void closeAd(String unitId, String reason);

    /**
     * Destroying the ad entity
     *
     * @param unitId the placementId which will be destroy
     */
    void destroy(String unitId);

    /**
     * @param unitId the placementId of the ad
     * @return the AdChoices View by unitId
     */
    View getAdChoicesView(String unitId);

    View getMediaView(String unitId);

    /**
     * Getting NativeAd assets By unitId
     *
     * @return the nativeAdAssets of the unitId
     */
    NativeAdAssets nativeAdAssets(String unitId);

    /**
     * Varargs, so callers may pass no extra views beyond the clickable container.
     */
    void registerViewForInteraction(String unitId, ViewGroup clickableView, View... views);

    void sendPageNo(String unitId, String pageNo);

    void setNativeAdToChoiceView(View view, String unitId);

    void setNativeAdToMediaView(View view, MediaViewConfig viewConfig, String unitId);


}
