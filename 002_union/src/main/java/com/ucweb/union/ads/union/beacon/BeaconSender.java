/*
 * Fires ad tracking beacons without waiting for results. Each URL becomes its own asynchronous
 * request on one shared HttpClient, and HTML beacon snippets are joined into a single body that is
 * loaded through WebViewHelper.
 */
package com.ucweb.union.ads.union.beacon;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.web.WebViewHelper;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

import java.util.List;

public class BeaconSender {
    private static final String TAG = BeaconSender.class.getSimpleName();

    /**
     * One client is shared by every beacon call in the process.
     */
    private static final HttpClient client = new HttpClient();

    public static void sendBeacons(List<String> beaconUrls) {
        if (beaconUrls == null || beaconUrls.isEmpty()) {
            return;
        }

        for (String url : beaconUrls) {
            // Errors building or enqueuing one URL are caught here, so the remaining URLs in the
            // list are still sent.
            try{
                Request request = Request.builder().url(url).build();

                AdUtils.log("Beacon", "Ad Beacon Url[%s]", url);

                // Fire-and-forget: the response and failures are ignored.
                client.newCall( request ).enqueue(new Callback() {
                    @Override public void onFailure(Request request, NetException ex) {
                    }

                    @Override public void onResponse(Response response) {
                    }
                } );

            }catch (Exception e){
                e.getMessage();
            }

        }
    }

    public static void sendHtmlBeacons(List<String> htmlCodes) {
        if (htmlCodes == null || htmlCodes.isEmpty()) {
            return;
        }

        // Snippets are appended with no separator, so [a, b] becomes the body ab, and only one
        // WebViewHelper call is made per list.
        StringBuilder builder = new StringBuilder();
        for (String code : htmlCodes) {
            builder.append(code);
        }
        String html = builder.toString();

        AdUtils.log("Beacon", "Ad Beacon Html[%s]", html);

        WebViewHelper.createForHtmlBody(html);
    }
}
