// Stand-in for the third-party ad SDK's (com.torrobex.sdk) ad request: the placement, its local extras and stream-helper
// part, which InternalRequestInfo copies.
package com.torrobex.sdk;

import org.json.JSONObject;

public class RequestInfo {
    private final String placement;
    private final JSONObject localExtra;
    private final StreamHelperRequestInfo streamHelperRequestInfo;

    public RequestInfo(String placement, JSONObject localExtra, StreamHelperRequestInfo streamHelperRequestInfo) {
        this.placement = placement;
        this.localExtra = localExtra;
        this.streamHelperRequestInfo = streamHelperRequestInfo;
    }

    public String getPlacement() {
        return placement;
    }

    public JSONObject getLocalExtra() {
        return localExtra;
    }

    public StreamHelperRequestInfo getStreamHelperRequestInfo() {
        return streamHelperRequestInfo;
    }
}
