package com.ucweb.union.ads.response;

import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;
import com.welvotro.sdk.ads.AdError;

/**
 * Sends one ad request and hands the first ad of the answer on; no ad is a no-fill.
 */
public final class AdFetch implements Callback {
    public interface Listener {
        void onAd(AdResponse response);

        void onError(AdError error);
    }

    /**
     * One client, shared by every fetch in the process.
     */
    private static final HttpClient client = new HttpClient();
    private final Request request;
    private final Listener listener;

    public AdFetch(Request request, Listener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void execute() {
        // The listener hears back through this object's onFailure or onResponse, which gives
        // exactly one onAd or onError per request.
        client.newCall(request).enqueue(this);
    }

    @Override
    public void onFailure(Request request, NetException e) {
        listener.onError(AdError.NETWORK_ERROR);
    }

    @Override
    public void onResponse(Response response) {
        // A non-success status stops here with SERVER_ERROR, and the body is never read.
        if (!response.isSuccessful()) {
            listener.onError(AdError.SERVER_ERROR);
            return;
        }
        AdResponse ads = AdResponse.parse(response);
        // An unparsable body, a missing "ads" array and an empty array all end as NO_FILL, not
        // SERVER_ERROR.
        if (ads == null || ads.firstAd() == null) {
            listener.onError(AdError.NO_FILL);
        } else {
            listener.onAd(ads);
        }
    }
}
