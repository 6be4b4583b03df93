/*
 * Connects a NewbeeAd to the mediation NativeAdapter contract. show creates the ad, executes its
 * request and reports the send; load passes the current page number and starts it. When the ad's
 * item is ready, applyAssets turns it into NativeAdAssets and reports receipt, then listeners are
 * notified. onRelease saves the ad's raw JSON and extras to the ad_local table. onAdData(AdRecord)
 * rebuilds an ad from such a row while it is younger than the slot's cache duration, then hands
 * the adapter to AdCacheManager. bindView and unbindView load the cover and the ad-choices icon
 * into views through an image loader.
 */
package com.ucweb.union.ads.mediation.adapter.newbee;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvotro.sdk.IImgLoaderAdapter;
import com.welvotro.sdk.ImageBitmapListener;
import com.welvotro.sdk.SdkApplication;
import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.ads.CoverImageView;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.controller.AdManager;
import com.ucweb.union.ads.mediation.store.AdLocalStore;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.ads.newbee.NewbeeAdClickListener;
import com.ucweb.union.ads.newbee.NewbeeAdListener;
import com.ucweb.union.ads.newbee.model.AdData;
import com.ucweb.union.ads.newbee.model.NativeAdItem;
import com.ucweb.union.ads.response.AdResponse;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.thread.ThreadManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 原生广告适配器.
 */
public class NativeAdAdapter extends NativeAdapter implements NewbeeAdListener {
    /**
     * The empty nested class only supplies the simple name used as the log tag.
     */
    private static final String TAG = NewbeeFeedAdapter.class.getSimpleName();
    private static final class NewbeeFeedAdapter {
    }
    /**
     * Created by show or by onAdData; most methods null-check it, but load and onItemReady assume
     * it is set.
     */
    protected NewbeeAd nativeAd;
    protected final String adSlot;
    /**
     * Built by applyAssets and null until an item arrives; bindView and unbindView read it without
     * a check.
     */
    protected NativeAdAssets assets;
    private String pageNo = "d";

    public NativeAdAdapter(String adId, AdConfig adnEntry, String adSlot) {
        super(adId, adnEntry);
        this.adSlot = adSlot;
    }
    @Override
    public final void bindView(View view) {
        if (!(view instanceof CoverImageView)) {
            return;
        }
        final NativeAdAdapter self = this;
        final View coverView = view;
        // Uses the payload as the image loader when it implements IImgLoaderAdapter, otherwise the
        // loader from the SDK's init parameters.
        IImgLoaderAdapter iImgLoaderAdapter = self.payload instanceof IImgLoaderAdapter ? (IImgLoaderAdapter) self.payload : SdkApplication.getInitParam().getImgLoaderAdapter();
        String url = null;
        if (self.assets.getCover() != null) {
            url = self.assets.getCover().getUrl();
        }
        // No request is made without a loader or a cover URL, so the view is left as it was.
        if (!(iImgLoaderAdapter == null || TextUtils.isEmpty(url))) {
            iImgLoaderAdapter.lodImageBitmap(url, (ImageView) view, self.getScaleType(), new ImageBitmapListener() {
                public final void onImageFinish(String str, boolean z, Bitmap bitmap) {
                    // A null bitmap passes this check and clears the cover; only a recycled bitmap
                    // is skipped.
                    if (bitmap == null || !bitmap.isRecycled()) {
                        CoverImageView coverImageView = (CoverImageView) coverView;
                        coverImageView.setScaleType(self.getScaleType());
                        coverImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
    @Override
    public final void registerView(ViewGroup viewGroup, View... viewArr) {
        // Every non-null view gets its own NewbeeAdClickListener for the same ad; before an ad
        // exists nothing is wired.
        if (this.nativeAd != null) {
            for (View view : viewArr) {
                NewbeeAd ad = this.nativeAd;
                if (view != null) {
                    view.setOnClickListener(new NewbeeAdClickListener(ad));
                }
            }
        }
    }
    @Override
    public final long getExpireTime() {
        // The same per-slot cache duration bounds how old a restored record may be in onAdData.
        return ServiceLocator.get(AdDatabase.class).getCacheDuration(this.adnEntry.getString("slotId"));
    }
    @Override
    public final NativeAdAssets getAssets() {
        return this.assets;
    }
    @Override
    public final View getOverlayView() {
        return new ImageView(this.context);
    }
    @Override
    public final View getContentView() {
        return new CoverImageView(this.context);
    }
    @Override
    public final void enableLocalBroadcast() {
        // Only mode 2 starts the ad; other modes, or no ad yet, do nothing.
        switch (this.adnEntry.getInt("mode")) {
            case 2:
                if (this.nativeAd != null) {
                    this.nativeAd.start();
                    return;
                }
                return;
            default:
                return;
        }
    }
    @Override
    public final void disableLocalBroadcast() {
        // Stops the ad in mode 2 only, matching enableLocalBroadcast.
        switch (this.adnEntry.getInt("mode")) {
            case 2:
                if (this.nativeAd != null) {
                    this.nativeAd.stop();
                    return;
                }
                return;
            default:
                return;
        }
    }
    @Override
    public void onAdData(AdRecord record) {
        try {
            if (record != null) {
                // Math.abs keeps the age non-negative even if the record's time lies ahead of the
                // clock; for example, a record whose time is 1000 below now is used only while
                // getCacheDuration returns more than 1000.
                long age = Math.abs(System.currentTimeMillis() - record.time);
                AdDatabase adDatabase = ServiceLocator.get(AdDatabase.class);
                if (age < adDatabase.getCacheDuration(record.slotId)) {
                    // A fresh NewbeeAd replaces any current one, and the extras that onRelease
                    // saved as a string are parsed back onto the config before the item is
                    // rebuilt.
                    this.nativeAd = new NewbeeAd(this.adnEntry, this, this.adSlot, getApiType());
                    Map<String, Object> parseExtras = AdManager.parseExtras(record.map);
                    this.adnEntry.extras = parseExtras;
                    // The adapter is marked showing and keyed by the record id, which onRelease
                    // sets to getPlacementKey().
                    this.showing = true;
                    this.rowKey = record.id;
                    if (!TextUtils.isEmpty(record.data)) {
                        try {
                            // Only the first object of the stored JSON array becomes the item;
                            // onItemReady then builds assets and notifies, as a fresh load would.
                            NativeAdItem item = AdData.createNativeAd(new JSONArray(record.data).optJSONObject(0));
                            this.nativeAd.item = item;
                            onItemReady();
                            AdUtils.log(TAG, "load Acme ads local cache ");
                            final NativeAdAdapter self = this;
                            // Registering with the cache manager is posted to the work thread
                            // rather than done inline.
                            ThreadManager.post(ThreadManager.WORK, new Runnable() {
                                @Override
                                public final void run() {
                                    AdCacheManager.getInstance().putAdapter(self, false);
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed payload is only logged; the ad keeps no item and the
                            // adapter is not handed to the cache manager.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception is swallowed, so a bad record does not reach the caller.
            e.printStackTrace();
        }
    }
    protected final void applyAssets(NativeAdItem ad) {
        int position;
        // Each value read from the item is stored under a numeric key, and NativeAdAssets is built
        // from these entries; the ad-choices icon URL is wrapped in an Image.
        Params params = Params.create();
        params.put(201, ad.getIcon());
        params.put(301, ad.getImageList());
        params.put(101, ad.getDescription());
        params.put(100, ad.getTitle());
        params.put(106, ad.getSdkAdStyleId());
        params.put(102, ad.getCtaText());
        params.put(104, ad.getStarRating());
        params.put(1001, this.adnEntry.getInt("refresh_interval"));
        params.put(108, ad.getUlinkId());
        params.put(109, ad.getDspId());
        params.put(110, ad.getId());
        params.put(504, ad.getAdTypeId());
        params.put(503, ad.getIsJstag());
        params.put(505, ad.getSchemeUrl());
        params.put(506, ad.getPkgName());
        params.put(509, ad.getAdSign());
        params.put(502, ad.getChoiceClickUrl());
        params.put(514, ad.getChoiceWidthDp());
        params.put(515, ad.getChoiceHeightDp());
        params.put(501, new NativeAdAssets.Image(ad.getChoiceImageUrl()));
        params.put(510, ad.getStartTime());
        params.put(511, ad.getEndTime());
        params.put(512, ad.getScreenNum());
        params.put(513, ad.getChannel());
        int posId = ad.getPosId();
        // A zero posId falls back to the slot's stored value under "position" + slotId, with 4 as
        // the default; e.g. posId 0 with nothing stored gives 4, while posId 7 gives 7.
        if (posId == 0) {
            AdDatabase adDatabase = ServiceLocator.get(AdDatabase.class);
            position = adDatabase.getInt("position" + adnEntry.getString("slotId"), 4);
        } else {
            position = posId;
        }
        params.put(508, position);
        this.assets = new NativeAdAssets(params);
        if (this.adnEntry != null) {
            reportReceive();
        }
    }
    @Override
    public final void onAdImpression() {
        notifyImpressed();
    }
    @Override
    public final void onAdClicked() {
    }
    @Override
    public final void onAdClosed() {
        notifyClicked();
    }
    @Override
    public final void onAdError(AdError adError) {
        if (!(this.adnEntry == null || adError == null)) {
            // The error code is stored as text and the message is copied onto the config before
            // reportError runs; listeners are notified even when adError or adnEntry is null.
            this.adnEntry.errorCode = "" + adError.getErrorCode();
            this.adnEntry.errorMessage = adError.getErrorMessage();
            reportError();
        }
        notifyError(adError);
    }
    @Override
    public void onAdData(AdResponse response) {
    }
    @Override
    public void onAdLoaded() {
    }
    @Override
    public final void onAdShown() {
    }
    @Override
    public final void onAdOpened() {
    }
    @Override
    public final void onAdFailed(AdError error) {
    }
    @Override
    public final void show() {
        // Each call replaces nativeAd, sends a new request, then records the send.
        this.nativeAd = new NewbeeAd(this.adnEntry, this, this.adSlot, getApiType());
        this.nativeAd.request.execute();
        reportSend();
    }
    @Override
    public final void load() {
        // Needs nativeAd from show or onAdData; the page number is copied in before starting.
        this.nativeAd.pageNo = this.pageNo;
        this.nativeAd.start();
    }
    protected String getApiType() {
        // Advertiser 1 sends no api type; any other advertiser sends "3".
        return this.adnEntry.getInt("advertiser") == 1 ? null : "3";
    }
    protected String getPlacementKey() {
        // E.g. adId "42" gives "pst_42", the row id under which onRelease saves this adapter's ad.
        return "pst_" + this.adId;
    }
    @Override
    public final void onRelease() {
        if (this.nativeAd != null) {
            // Only an ad that kept its raw JSON is saved; otherwise release stores nothing.
            String adJson = this.nativeAd.adJson;
            if (!TextUtils.isEmpty(adJson)) {
                AdRecord record = new AdRecord();
                record.id = getPlacementKey();
                this.rowKey = record.id;
                record.slotId = this.adnEntry.getString("slotId");
                record.adn = this.adnEntry.getAdvertiserName();
                record.placement = this.adnEntry.getString("placement_id");
                record.data = adJson;
                record.time = System.currentTimeMillis();
                Map<String, Object> map = this.adnEntry.extras;
                // Extras become key=value pairs joined by ';' with the trailing separator removed:
                // {a=1, b=2} gives "a=1;b=2" in the map's key order, and no extras give an empty
                // string.
                StringBuilder sb = new StringBuilder();
                if (map != null) {
                    for (String next : map.keySet()) {
                        sb.append(next).append("=").append(map.get(next)).append(";");
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }
                record.map = sb.toString();
                if (this.adnEntry.isCpt) {
                    record.cpt = true;
                }
                AdLocalStore store = AdManager.SingletonHolder.getInstance().database;
                AdUtils.log("LocalCacheManager", "save local ad :" + record);
                ContentValues values = new ContentValues();
                values.put("id", record.id);
                values.put("slotId", record.slotId);
                values.put("adn", record.adn);
                values.put("placement", record.placement);
                values.put("data", record.data);
                values.put("time", Long.valueOf(System.currentTimeMillis()));
                values.put("map", record.map);
                values.put("extend", record.extend);
                values.put("cpt", Integer.valueOf(record.cpt ? 1 : 0));
                try {
                    // The write runs in a transaction. setTransactionSuccessful is reached only
                    // without an exception, so endTransaction in finally either commits the write
                    // or rolls it back.
                    store.writeDb.beginTransaction();
                    if (record.cpt) {
                        // a cpt ad keeps a single row per slot
                        if (store.loadCptBySlot(record.slotId) == null) {
                            // The first cpt ad for a slot is inserted; later ones overwrite that
                            // row by slotId.
                            store.writeDb.insert("ad_local", null, values);
                        } else {
                            store.writeDb.update("ad_local", values, "slotId=?", new String[]{record.slotId});
                        }
                    } else {
                        // Other ads go through replace, which inserts the row or replaces one it
                        // conflicts with.
                        store.writeDb.replace("ad_local", null, values);
                    }
                    store.writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        store.writeDb.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    @Override
    public void onItemReady() {
        NativeAdItem ad = this.nativeAd.item;
        if (ad != null) {
            applyAssets(ad);
            // onItemReady signals the item through notifyLoaded once assets are set.
            notifyLoaded();
        }
    }
    @Override
    public final void onPageNoChanged(String pageNo) {
        super.onPageNoChanged(pageNo);
        // The new page number is given to the ad on the next load.
        this.pageNo = pageNo;
    }
    @Override
    public final void unbindView(View view) {
        if (view instanceof ImageView) {
            ImageBitmapListener adChoicesListener;
            IImgLoaderAdapter iImgLoaderAdapter = this.payload instanceof IImgLoaderAdapter ? (IImgLoaderAdapter) this.payload : SdkApplication.getInitParam().getImgLoaderAdapter();
            // The icon is loaded only when there is a loader, an icon URL and a click URL; a
            // missing icon maps to an empty URL and so skips the load.
            String adChoicesClickUrl = this.assets.getAdChoicesClickUrl();
            String url = this.assets.getAdChoicesIcon() != null ? this.assets.getAdChoicesIcon().getUrl() : "";
            if (iImgLoaderAdapter != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(adChoicesClickUrl)) {
                float density = this.context.getResources().getDisplayMetrics().density;
                // Sizes are given in dp, scaled by screen density and then truncated: 15 dp at
                // density 2.75 gives 41 px.
                int adChoicesWidth = (int) (this.assets.getAdChoicesWidth() * density);
                int adChoicesHeight = (int) (density * this.assets.getAdChoicesHeight());
                // AdChoicesListener applies the size and click handling once the bitmap arrives.
                adChoicesListener = new AdChoicesListener(this, view, adChoicesWidth, adChoicesHeight, adChoicesClickUrl);
                iImgLoaderAdapter.lodImageBitmap(url, (ImageView) view, getScaleType(), adChoicesListener);
            }
        }
    }
    @Override
    public final String getName() {
        // Before assets exist, the literal string "null" is returned.
        return this.assets != null ? this.assets.getAssetId() : "null";
    }
}
