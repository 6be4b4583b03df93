package com.ucweb.union.ads.mediation.request;

import com.welvotro.sdk.ads.AdError;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;

/**
 * Immutable outcome of one ad request: a result code, the config that produced it, an optional
 * error and the adapter, if any.
 */
public final class AdResult
{
    public final int code;
    public final AdConfig adRequest;
    public final String message;
    public final AdError error;
    public final AdAdapter adapter;

    public AdResult(
        int code,
        AdConfig adRequest,
        String message,
        AdError error,
        AdAdapter adapter
    ) {
        this.code = code;
        this.adRequest = adRequest;
        this.message = message;
        this.error = error;
        this.adapter = adapter;
    }

    /**
     * Same as the full constructor, with error left null.
     */
    public AdResult(
        int code,
        AdConfig adRequest,
        String message,
        AdAdapter adapter
    ) {
        this(code, adRequest, message, null, adapter);
    }
}
