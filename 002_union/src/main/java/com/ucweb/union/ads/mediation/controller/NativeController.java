/*
 * Native-ad controller built on AdController's per-slot adapters. Each registered slot gets a
 * broadcast receiver for its impression and click actions, registered by reflection on the support
 * library's LocalBroadcastManager. A received action is routed to that slot's adapter and switches
 * its local broadcast on or off. The other methods look up the slot's adapter and forward view
 * binding, page numbers and asset queries to it. They do nothing, or return null, when the slot
 * has no adapter; closeAd also reports a close event.
 */
package com.ucweb.union.ads.mediation.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.ads.Interface.INativeController;
import com.welvotro.sdk.ads.MediaViewConfig;
import com.welvotro.sdk.ads.NativeAdAssets;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.request.FetchStateMachine;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.factory.AdFactory;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.statistic.StatisticInfo;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class NativeController extends AdController<NativeAdapter> implements INativeController {
    /**
     * Holds one receiver per slot id; registerSlot adds it and unregisterSlot takes it out.
     */
    private final Map<String, AdActionReceiver> receivers = new HashMap<>();

    public NativeController(EventBus eventBus, FetchStateMachine stateMachine, AdFactory<NativeAdapter> factory) {
        super(factory);
    }

    @Override
    protected final void unregisterSlot(String slotId) {
        // The entry is removed even when no broadcast manager exists, so a later registerSlot can
        // create a fresh receiver.
        AdActionReceiver receiver = receivers.remove(slotId);
        if (receiver != null && receiver.broadcastManager != null) {
            try {
                // Called by reflection on the receiver's own manager instance; any failure is
                // swallowed so teardown continues.
                AdUtils.invoke(receiver.broadcastManager,
                        receiver.broadcastManager.getClass(),
                        "unregisterReceiver",
                        new Class[]{BroadcastReceiver.class},
                        receiver);
            } catch (Throwable ignored) {}
        }
    }

    @Override
    protected final void registerSlot(String slotId) {
        // Registering a slot that is already known does nothing, so no second receiver is added
        // for it.
        if (receivers.containsKey(slotId)) {
            return;
        }
        AdActionReceiver receiver = new AdActionReceiver(slotId, this);
        if (receiver.broadcastManager != null) {
            try {
                IntentFilter filter = new IntentFilter();
                // The slot id follows a colon; onReceive relies on exactly this shape to find the
                // slot again.
                filter.addAction("com.ucweb.union.ads.native.impression:" + receiver.adId);
                filter.addAction("com.ucweb.union.ads.native.click:" + receiver.adId);
                AdUtils.invoke(receiver.broadcastManager,
                        receiver.broadcastManager.getClass(),
                        "registerReceiver",
                        new Class[]{BroadcastReceiver.class, IntentFilter.class},
                        receiver, filter);
            } catch (Throwable ignored) {}
        }
        // Stored even when the manager is missing, so the slot is not retried on the next
        // registration.
        receivers.put(slotId, receiver);
    }

    @Override
    public void destroy(String unitId) {
        remove(unitId);
    }

    @Override
    public void closeAd(String slotId, String articleId) {
        // Nothing is reported when the slot has no adapter or the adapter has no adnEntry.
        NativeAdapter adapter = adapters.get(slotId);
        if (adapter != null) {
            NativeAdAssets assets = adapter.getAssets();
            AdConfig adnEntry = adapter.adnEntry;
            if (adnEntry != null) {
                String slot = adnEntry.getString("slotId");
                // The event is named "ad_close_log" and carries the configured slot id and
                // advertiser name.
                StatisticInfo statisticInfo = new StatisticInfo("ad_close_log", slot, adnEntry.getAdvertiserName());
                AdUtils.buildInfo(statisticInfo, adnEntry.extras);
                statisticInfo.put("fb_id", adapter.getName());
                statisticInfo.put("asid", adnEntry.getString("slotId"));
                statisticInfo.put("pid", adnEntry.getString("placement_id"));
                if (assets != null) {
                    statisticInfo.put("bid", assets.getTitle());
                    // Example: a loader version of 106 or 220 leaves ulinkId out, while 107 or 300
                    // includes it.
                    if (ISBuildConfig.LOADER_VERSION_CODE >= 107 && ISBuildConfig.LOADER_VERSION_CODE != 220) {
                        statisticInfo.put("ulinkId", assets.getSubTitle());
                    }
                    // Covers are recorded as their toString(), or as the literal "null" when there
                    // are none.
                    statisticInfo.put("keyword", assets.getCovers() == null ? "null" : assets.getCovers().toString());
                }
                // The caller's article id is added whether or not assets were available.
                statisticInfo.put("article_id", articleId);
                statisticInfo.forceRoll(true);
                AdUtils.pegProduct(statisticInfo);
            }
        }
    }

    @Override
    @Nullable
    public View getAdChoicesView(String slotId) {
        NativeAdapter adapter = adapters.get(slotId);
        return adapter != null ? adapter.getOverlayView() : null;
    }

    @Override
    @Nullable
    public View getMediaView(String slotId) {
        NativeAdapter adapter = adapters.get(slotId);
        return adapter != null ? adapter.getContentView() : null;
    }

    @Override
    public NativeAdAssets nativeAdAssets(String slotId) {
        NativeAdapter adapter = adapters.get(slotId);
        return adapter == null ? null : adapter.getAssets();
    }

    @Override
    public void registerViewForInteraction(String slotId, ViewGroup container, View... views) {
        NativeAdapter adapter = adapters.get(slotId);
        if (adapter != null) {
            adapter.registerView(container, views);
        }
    }

    @Override
    public void sendPageNo(String slotId, String pageNo) {
        NativeAdapter adapter = adapters.get(slotId);
        if (adapter != null) {
            adapter.onPageNoChanged(pageNo);
        }
    }

    @Override
    public void setNativeAdToChoiceView(View adChoiceView, String slotId) {
        NativeAdapter adapter = adapters.get(slotId);
        if (adapter != null) {
            adapter.unbindView(adChoiceView);
        }
    }

    @Override
    public void setNativeAdToMediaView(View mediaView, MediaViewConfig mediaViewConfig, String slotId) {
        NativeAdapter adapter = adapters.get(slotId);
        if (adapter != null) {
            adapter.bindView(mediaView);
        }
    }

    /**
     * Receives a slot's impression and click broadcasts and applies them to the owning
     * controller's adapter for that slot.
     */
    static final class AdActionReceiver extends BroadcastReceiver {

        /**
         * The slot id this receiver was created for; it is used in the receiver's action names.
         */
        final String adId;
        /**
         * Null when the support library is absent; registration and unregistration then both skip
         * their reflective calls.
         */
        final Object broadcastManager;

        private final NativeController owner;

        public AdActionReceiver(String adId, NativeController owner) {
            this.adId = adId;
            this.owner = owner;
            // The support library's LocalBroadcastManager is reached by reflection, it may be absent
            this.broadcastManager = AdUtils.invokeStatic(
                    "android.support.v4.content.LocalBroadcastManager",
                    "getInstance", new Class[]{Context.class}, AdUtils.context);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }
            // Actions have the form "<event>:<slot id>"
            String[] actionStrings = action.split(":");
            // Example: "<click action>:42" splits into two parts and looks up slot "42". A slot id
            // that contains its own colon gives more than two parts, and the intent is dropped.
            if (actionStrings.length != 2) {
                return;
            }
            NativeAdapter adapter = owner.adapters.get(actionStrings[1]);
            AdUtils.log("NativeController", "onReceive adapter:" + adapter);
            if (adapter == null) {
                // An action for a slot with no adapter is reported as error 500000 with the full
                // action text, then ignored.
                AdUtils.pegAdError("500000", "action/" + action, null, null);
                return;
            }
            // Any other event name is ignored.
            switch (actionStrings[0]) {
                case "com.ucweb.union.ads.native.impression":
                    adapter.enableLocalBroadcast();
                    break;
                case "com.ucweb.union.ads.native.click":
                    adapter.disableLocalBroadcast();
                    break;
            }
        }
    }
}
