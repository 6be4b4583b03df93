/*
 * Handles a CPT native ad for a slot. onAdData parses the server response into a NewbeeAd item,
 * and onAdLoaded keeps that item only while the current time lies inside its start and end window.
 * A valid ad is appended to the slot's CPT cache, and its refresh numbers and channels are
 * recorded. supportsType and supportsSlot then filter this adapter against those lists. The
 * adapter is its own NewbeeAdListener, so the NewbeeAd it creates can call back into it.
 */
package com.ucweb.union.ads.mediation.adapter.newbee;

import android.text.TextUtils;
import android.util.Log;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.cache.EmptyImageCacheCallback;
import com.ucweb.union.ads.mediation.chain.AdImageCache;
import com.ucweb.union.ads.mediation.collection.CacheList;
import com.ucweb.union.ads.mediation.controller.AdManager;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.ads.newbee.NewbeeAdListener;
import com.ucweb.union.ads.newbee.model.AdData;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.ucweb.union.ads.response.AdResponse;
import com.ucweb.union.base.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CptAdapter extends NativeAdAdapter implements NewbeeAdListener {

  private static final String TAG = CptAdapter.class.getSimpleName();

  /**
   * Both stay null until onAdLoaded accepts an ad inside its valid window.
   */
  private ArrayList<Integer> refreshNums;
  private ArrayList<String> channels;

  public CptAdapter(
      String adId, AdConfig adnEntry, String adSlot) {
    super(adId, adnEntry, adSlot);
    // Construction marks the shared config entry as CPT.
    adnEntry.isCpt = true;
  }

  @Override
  public final void onAdData(final AdResponse response) {
    // A new NewbeeAd replaces any earlier one on every call, even for a null response, so the
    // previous item is dropped.
    nativeAd = new NewbeeAd(adnEntry,
        this,
        adSlot, "1");

    if (response != null) {
      try {
        final Map<String, Object> map = AdManager.parseExtras(response.extras);
        // Extras are stored on the config entry before the ads are parsed, so a later JSON failure
        // does not undo them.
        adnEntry.extras = map;

        if (!TextUtils.isEmpty(response.ads)) {
          //get JsonObject
          final JSONObject jsonObject;
          try {
            // Only the first element of the ads JSON array is used; further elements are ignored.
            jsonObject = new JSONArray(response.ads).optJSONObject(0);
            nativeAd.item = AdData.createNativeAd(jsonObject);
            // Because brandAd is cleared here, onAdLoaded never takes its local-cache release step
            // on this path.
            nativeAd.brandAd = false;
            onAdLoaded();
          } catch (final JSONException e) {
            // Parse failures are printed and swallowed; onAdLoaded is then not called, so
            // nothing is cached.
            e.printStackTrace();
          }
        }

      } catch (final Exception e) {
        // Any other failure, including one from parsing the extras, is printed and swallowed.
        e.printStackTrace();
      }
    }
  }

  @Override
  public final boolean supportsType(int adType) {
    // Requires nativeAd to be assigned, as onAdData does first. Example: with no item and
    // refreshNums [1, 3], type 3 is supported and type 2 is not.
    final NativeAdItem adData = nativeAd.item;
    // Reads as (adData present and screen-number filtering off) or (adType listed in refreshNums).
    // refreshNums stays null until onAdLoaded caches the ad.
    return adData != null && !adData.isScreenNumEnabled() || (refreshNums != null && refreshNums
        .contains(adType));
  }

  @Override
  public final boolean supportsSlot(String channel) {
    final NativeAdItem adData = nativeAd.item;
    // Same rule as supportsType, applied to channel filtering and the channels list.
    return adData != null && !adData.isChannelEnabled()
        || (this.channels != null && this.channels.contains(channel));
  }

  @Override
  public final void onAdLoaded() {
    final NativeAdItem adData = nativeAd.item;
    if (adData != null) {
      final long currentTime = System.currentTimeMillis();
      final long startTime = adData.getStartTime();
      final long endTime = adData.getEndTime();
      Log.i(TAG,"currentTime:"+currentTime+" startTime:"+startTime+" endTime:"+endTime);
      // The window is inclusive: with start 1000 and end 2000, a time of 2000 is accepted and 2001
      // is rejected; a rejected ad is logged and never cached.
      if (currentTime < startTime || currentTime > endTime) {
        // exceeds valid time
        AdUtils.log(TAG,"当前CPT 广告不在有效时间");
      } else {
        AdUtils.log(TAG,"当前CPT 广告在有效时间");
        // Must run first, because refreshNums and channels are read from the assets it fills.
        applyAssets(adData);
        AdUtils.log(TAG, "load CPT local cache ");
        this.refreshNums = AdDatabase.parseRefreshNums(assets.getRefreshNum());
        this.channels = AdDatabase.parseChannels(assets.getChannel());
        AdCacheManager cacheManager = AdCacheManager.getInstance();
        final boolean brandAdFlag = nativeAd.brandAd;
        final String slotId = adnEntry.getString("slotId");
        // The slot's existing list is extended rather than replaced, so CPT adapters cached
        // earlier for the same slot stay alongside this one.
        List<AdAdapter>list = cacheManager.cptCache.getAdapters(slotId);
        if(list == null){
          list = new CacheList<>();
        }
        if (ServiceLocator.get(GlobalConfig.class).getBoolean("local_cache", false)  &&brandAdFlag) {
          onRelease();
        }
        loadTime = System.currentTimeMillis();
        // The cache time is stored under a key for each slot; slot home, for example, uses
        // last_cpt_update_time_home.
        ServiceLocator.get(AdDatabase.class).putLong("last_cpt_update_time_" + slotId,
            System.currentTimeMillis());
        list.add(this);
        cacheManager.cptCache.putAdapters(list, slotId);
        AdUtils.pegGetCachePut(slotId, 1);
        // Images are preloaded with a callback that ignores the outcome.
        AdImageCache.getInstance().loadImages(this, new EmptyImageCacheCallback());
      }
    }
  }

  @Override
  protected final String getApiType() {
    // Same literal type that onAdData passes to NewbeeAd.
    return "1";
  }

  @Override
  protected final String getPlacementKey(){
    // For adId 42 this yields cpt_pst42.
    return "cpt_pst" + adId;
  }
}
