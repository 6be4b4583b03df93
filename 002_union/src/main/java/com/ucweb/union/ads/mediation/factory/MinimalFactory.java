/*
 * Lets a newbee request produce a MinimalAdapter. The union, facebook and google creators are
 * overridden to return null, and the CPT and Torrobex creators keep the base class's null.
 */
package com.ucweb.union.ads.mediation.factory;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.mediation.adapter.MinimalAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Only the newbee path yields an adapter; every other creator returns null.
 */
public final class MinimalFactory extends AdFactory {
    @Override
    public final Object createUnionAdapter(String slotId,
                                                AdConfig config,
                                                Params params) {
        return null;
    }

    @Override
    public final Object createNewbeeAdapter(String slotId, AdConfig config, Params params) {
        // Params are not passed on; the adapter gets only the slot id and config.
        return new MinimalAdapter(slotId, config);
    }

    @Override
    public final Object createFacebookAdapter(String slotId, AdConfig config, Params params) {
        return null;
    }

    @Override
    public final Object createGoogleAdapter(String slotId, AdConfig config, Params params) {
        return null;
    }
}
