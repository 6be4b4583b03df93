/*
 * Base for adapter factories, with one creator per ad network. Each creator returns null by
 * default, so a subclass overrides only the networks it supports, and null tells the caller that
 * no adapter was made.
 */
package com.ucweb.union.ads.mediation.factory;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.mediation.settings.AdConfig;

public abstract class AdFactory<T> {

    public T createNewbeeAdapter(final String slotId, final AdConfig config, Params params) {
        return null;
    }

    public T createCptAdapter(String slotId, AdConfig config, Params params) {
        return null;
    }

    public T createFacebookAdapter(final String slotId, final AdConfig config, Params attach) {
        return null;
    }

    public T createGoogleAdapter(final String slotId, final AdConfig config, Params attachments) {
        return null;
    }

    /**
     * Unlike the other creators, this one takes no Params.
     */
    public T createTorrobexAdapter(final String slotId, final AdConfig config) {
        return null;
    }

    public T createUnionAdapter(final String slotId, final AdConfig config, Params other) {
        return null;
    }
}
