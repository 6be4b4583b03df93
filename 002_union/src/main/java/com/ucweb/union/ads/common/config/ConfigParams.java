/*
 * Wraps one shared Params instance and reads two of its entries: slot 1 with an empty-string
 * default and slot 3 with a null default.
 */
package com.ucweb.union.ads.common.config;

import com.welvotro.sdk.base.Params;

public class ConfigParams {

    private static final String tag = ConfigParams.class.getSimpleName();

    public final Params params = Params.create();

    public final String getPrimaryValue() {
        return params.get(1, "");
    }

    public final String getSecondaryValue() {
        // Unlike getPrimaryValue, this can return null, so callers must handle it.
        return params.get(3, null);
    }
}
