/*
 * Network callback for the cache list upload that only logs which outcome occurred; it neither
 * reads the response nor retries after a failure.
 */
package com.ucweb.union.ads.mediation.cache;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

public final class CacheUploadCallback implements Callback {

    @Override
    public final void onFailure(Request request, NetException iOException) {
        AdUtils.log("CacheManagerHelper", "uploadeCacheList onFailure: ");

    }

    @Override
    public final void onResponse(Response response) {
        AdUtils.log("CacheManagerHelper", "uploadeCacheList onResponse: ");

    }
}
