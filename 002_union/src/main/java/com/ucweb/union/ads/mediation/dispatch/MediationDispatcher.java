package com.ucweb.union.ads.mediation.dispatch;

import android.util.Log;

import com.ucweb.union.base.thread.ThreadManager;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Response;
import com.ucweb.union.net.Callback;

/**
 * Shared dispatcher holding one HTTP client for all mediation requests.
 */
public class MediationDispatcher {

    final String tag = getClass().getSimpleName();

    private final HttpClient client;

    /**
     * Read outside the lock in getInstance without volatile, so the double check depends on how
     * the platform publishes the object.
     */
    private static MediationDispatcher instance = null;

    public static MediationDispatcher getInstance() {
        if (instance == null) {
            synchronized (MediationDispatcher.class) {
                if (instance == null) {
                    instance = new MediationDispatcher();
                }
            }
        }
        return instance;
    }

    public MediationDispatcher() {
        client = new HttpClient();
    }

    /**
     * Synchronized so one request at a time runs the validity, cache and send steps.
     */
    public final synchronized void requestMediation(BaseMediationRequest request) {

        if (!request.isParamsValid()) {

            request.reportInvalidParams();
            return;
        }
        if (request.hasCachedAd()) {

            // cached ads are reported right away; a new request is sent only when the config
            // request asks for it
            ThreadManager.post(ThreadManager.WORK, new DispatchTask(request));

            // With a cache hit the listener is notified first, and a refresh is sent only if the
            // config request asks for one.
            if (request.isReady()) {

                client.newCall(request.getConfigRequest().getRequest()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request httpRequest, NetException e) {

                        Log.i(tag, "requestMediation fail" + e.getMessage());
                        request.reportFail();
                    }

                    @Override
                    public void onResponse(Response response) {

                        Log.i(tag, "requestMediation success" + response.body);
                        // On this path the parse result is ignored and no ready or parse-fail
                        // report follows.
                        request.parseResponse(response);
                    }
                });
            }
        } else {

            // Without a cache the request is sent whatever needRequest returns.
            request.configRequest.needRequest();
            client.newCall(request.getConfigRequest().getRequest()).enqueue(new MediationCallback(this, request));
        }
    }

}
