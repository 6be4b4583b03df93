package com.ucweb.union.ads.newbee.track;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

/**
 * The result of a tracking url: a failure or an error status is reported as ad error 1000002.
 */
public final class TrackUrlCallback implements Callback {
    /**
     * Only url, extraType and creativeId are kept, for the log line and the error peg.
     */
    private final String url;
    private final String extraType;
    private final String creativeId;

    public TrackUrlCallback(String url, String extraType, String creativeId, Request request) {
        this.url = url;
        this.extraType = extraType;
        this.creativeId = creativeId;
    }

    @Override
    public void onFailure(Request request, NetException e) {
        // A network failure is pegged with the same code as an HTTP error status, so the report
        // cannot tell the two apart.
        AdUtils.pegAdError("1000002", url);
    }

    @Override
    public void onResponse(Response response) {
        AdUtils.log("Track", "[%s][%s] %s -> %d", extraType, creativeId, url, response.code);
        // Only 4xx and 5xx count as errors; any code under 400, 3xx included, is only logged.
        if (response.code >= 400) {
            AdUtils.pegAdError("1000002", url);
        }
    }
}
