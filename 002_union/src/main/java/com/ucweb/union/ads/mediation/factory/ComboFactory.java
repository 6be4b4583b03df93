/*
 * Builds native-ad adapters for each network. When the config's mode is 2, the union, newbee and
 * Torrobex creators first probe for the support library's LocalBroadcastManager and return null if
 * it cannot be loaded. The createFacebookAdapter and createGoogleAdapter creators depend on build
 * flags and availability checks instead. Params supply a string under key 105 to the union, newbee
 * and CPT adapters, and an extraInfo value under key 102 to the other two.
 */
package com.ucweb.union.ads.mediation.factory;

import android.support.v4.content.LocalBroadcastManager;

import com.welvotro.sdk.ISBuildConfig;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.TorroBexNativeAdapter;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.adapter.facebook.FacebookNativeAdapter;
import com.ucweb.union.ads.mediation.adapter.admob.AdMobHelper;
import com.ucweb.union.ads.mediation.adapter.google.GoogleNativeAdapter;
import com.ucweb.union.ads.mediation.adapter.newbee.CptAdapter;
import com.ucweb.union.ads.mediation.adapter.newbee.NativeAdAdapter;
import com.ucweb.union.ads.mediation.adapter.union.UnionNativeAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Extends the raw AdFactory type, so each override returns Object.
 */
public final class ComboFactory extends AdFactory {
    private static NativeAdapter createTorrobexNativeAdapter(String slotId, AdConfig config) {
        NativeAdapter torrobexAdapter = null;
        // With ENABLE_TORROBEX off, this returns null without reading the config.
        if (ISBuildConfig.ENABLE_TORROBEX) {
            // Mode 2 needs the support library's LocalBroadcastManager; without it no adapter is made
            try {
                switch (config.getInt("mode")) {
                    case 2:
                        // Using the class literal makes the runtime load LocalBroadcastManager,
                        // and a loaded class always has a name. The outcome therefore comes from
                        // the NoClassDefFoundError caught below.
                        if (LocalBroadcastManager.class.getName() == null) {
                            return null;
                        }
                        break;
                }
            } catch (NoClassDefFoundError e) {
                return null;
            }
            // Any mode other than 2 skips the probe and goes straight to construction.
            torrobexAdapter = new TorroBexNativeAdapter(slotId, config);
        }
        return torrobexAdapter;
    }

    private static NativeAdapter createUnionNativeAdapter(String slotId, AdConfig config, Params params) {
        NativeAdapter unionNativeAdapter = null;
        try {
            switch (config.getInt("mode")) {
                case 2:
                    if (LocalBroadcastManager.class.getName() == null) {
                        return null;
                    }
                    break;
            }
        } catch (NoClassDefFoundError e) {
            return null;
        }
        // get is called on params directly, so params must not be null; "" is the fallback passed
        // for key 105.
        unionNativeAdapter = new UnionNativeAdapter(slotId, config, params.get(105, ""));
        return unionNativeAdapter;
    }


    /**
     * Newbee native adapter (NativeAdAdapter), reached through createNewbeeAdapter.
     */
    private static NativeAdapter createNewbeeNativeAdapter(String slotId, AdConfig config, Params params) {
        NativeAdapter nativeAdapter = null;
        try {
            switch (config.getInt("mode")) {
                case 2:
                    if (LocalBroadcastManager.class.getName() == null) {
                        return null;
                    }
                    break;
            }
        } catch (NoClassDefFoundError e) {
            return null;
        }
        // Uses the same mode probe and key-105 argument as the union creator.
        nativeAdapter = new NativeAdAdapter(slotId, config, params.get(105, ""));
        return nativeAdapter;
    }

    @Override
    public final Object createTorrobexAdapter(String slotId, AdConfig config) {
        // Returns null when ENABLE_TORROBEX is off or the mode-2 probe fails.
        return createTorrobexNativeAdapter(slotId, config);
    }

    @Override
    public final Object createUnionAdapter(String slotId, AdConfig config, Params other) {
        return createUnionNativeAdapter(slotId, config, other);
    }

    @Override
    public final Object createNewbeeAdapter(String slotId, AdConfig config, Params params) {
        return createNewbeeNativeAdapter(slotId, config, params);
    }

    @Override
    public final Object createCptAdapter(String slotId, AdConfig config, Params params) {
        // There is no mode check, so a CPT adapter is always made; params must not be null.
        return new CptAdapter(slotId, config, params.get(105, ""));
    }

    @Override
    public final Object createFacebookAdapter(String slotId, AdConfig config, Params params) {
        FacebookNativeAdapter nativeAdapter = null;
        // isFacebookNativeAvailable depends on the config, unlike the other checks, which take no
        // arguments.
        if (ISBuildConfig.ENABLE_FACEBOOK && AdUtils.isFacebookNativeAvailable(config)) {
            nativeAdapter = new FacebookNativeAdapter(slotId, config);
            // Params.get is the static form that takes params as an argument, with null as its
            // fallback for key 102.
            nativeAdapter.extraInfo = Params.get(params, 102, null);
        }
        return nativeAdapter;
    }

    @Override
    public final Object createGoogleAdapter(String slotId, AdConfig config, Params params) {
        GoogleNativeAdapter nativeAdapter = null;
        // Made only when ENABLE_GOOGLE is on and AdMobHelper reports its ad loader available;
        // otherwise null is returned.
        if (ISBuildConfig.ENABLE_GOOGLE && AdMobHelper.isAdLoaderAvailable()) {
            nativeAdapter = new GoogleNativeAdapter(slotId, config);
            nativeAdapter.extraInfo = Params.get(params, 102, null);
        }
        return nativeAdapter;
    }
}
