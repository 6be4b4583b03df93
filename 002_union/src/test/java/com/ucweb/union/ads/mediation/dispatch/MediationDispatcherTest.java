package com.ucweb.union.ads.mediation.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.context.AdRequestContext;
import com.ucweb.union.ads.mediation.request.AdLoader;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.settings.IpProvider;
import com.ucweb.union.base.service.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mediation config: fetched from the config server once, then served from its cache, fetched
 * again in the background once it has expired; an unknown placement fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationDispatcherTest {
    /**
     * A distinct app id for each run, so fetches() counts only this test's config requests among
     * everything the stub server has kept.
     */
    private final String appId = "cfg-test-" + System.nanoTime();
    private final List<String> events = new ArrayList<>();

    @Test
    public void configIsCachedAndRefreshedWhenExpired() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        String pid = "YOUR_PUB_ID";
        request(pid);
        assertEquals("ready", events.get(0));
        assertEquals(1, fetches());
        AdDatabase database = ServiceLocator.get(AdDatabase.class);
        assertEquals(1, database.queryByPlacement(pid).size());
        assertEquals(2, database.getLoadType(pid));
        assertEquals("http://dsp.example/newbee/ads?slot=" + pid, ServiceLocator.get(IpProvider.class).getRequestUrl(pid));

        // the fresh config is served without a fetch, the expired one is fetched again: the second fetch is the last
        request(pid);
        // A stored time of zero makes the cached config count as expired, so the next request
        // fetches it again.
        database.putLong("tm_" + pid, 0L);
        request(pid);
        // The fetch runs in the background after the request is answered. Wait up to 100 × 50 ms =
        // 5 s for it to store a new time before counting.
        for (int i = 0; i < 100 && database.getLong("tm_" + pid, 0L) == 0L; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, fetches());

        request("NO_SUCH_PUB");
        assertEquals("failed [parase mediation fail]", events.get(events.size() - 1));
    }

    private void request(String placementId) throws InterruptedException {
        Params params = Params.create();
        params.put(1, new ConcurrentHashMap<String, Object>());
        params.put(101, placementId);
        params.put(104, true);
        // The request has finished once the listener adds an event. Wait up to 500 × 20 ms = 10 s,
        // running the main looper each round so work posted there runs.
        int before = events.size();
        MediationDispatcher.getInstance().requestMediation(new DefaultMediationRequest(
                new AdRequestContext(params, "N/test", appId, ""), new BaseMediationRequest.RequestListener() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onFailed(AdLoader task, String tip) {
                events.add("failed " + tip);
            }
        }, null));
        for (int i = 0; i < 500 && events.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The config fetches of this test that reached the config server. */
    private int fetches() throws Exception {
        int n = 0;
        // A missing directory gives null from listFiles, which counts as no fetches.
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        for (File file : files == null ? new File[0] : files) {
            // A request is matched by the file name and by this run's app id in its body.
            if (file.getName().endsWith("config.example-_sdkserver_fetch_config.bin")
                    && new String(Files.readAllBytes(file.toPath())).contains("\"app_id\":\"" + appId + "\"")) {
                n++;
            }
        }
        return n;
    }
}
