/*
 * Immutable holder for one ad outcome: a result code, the AdConfig entry, a unit id, an optional
 * AdError and the adapter. The four-argument constructor leaves error null, for outcomes that
 * carry no error.
 */
package com.ucweb.union.ads.mediation.request;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;

public final class AdResult
{
    public final int code;
    public final AdConfig config;
    public final String unitId;
    public final AdError error;
    public final AdAdapter adapter;

    public AdResult(
        int code,
        AdConfig config,
        String unitId,
        AdError error,
        AdAdapter adapter
    ) {
        this.code = code;
        this.config = config;
        this.unitId = unitId;
        this.error = error;
        this.adapter = adapter;
    }

    public AdResult(
        int code,
        AdConfig config,
        String unitId,
        AdAdapter adapter
    ) {
        this(code, config, unitId, null, adapter);
    }
}
