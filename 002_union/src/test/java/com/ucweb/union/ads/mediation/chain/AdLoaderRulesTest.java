package com.ucweb.union.ads.mediation.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvotro.sdk.ads.AdError;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.request.BundleParams;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.thread.ThreadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The load strategies' rules: the waterfall's success, failover and timeout, the parallel round's
 * first win, no-fill and timeout, and the preload's cache hit.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderRulesTest {
    /**
     * As these tests observe, 0 means an ad loaded, and 2 means no fill or a timeout.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<AdAdapter> results = new ArrayList<>();
    private final AdRequestProcessor.AdRequestListener listener = new AdRequestProcessor.AdRequestListener() {
        @Override
        public void onResult(int result, AdAdapter adapter) {
            codes.add(result);
            results.add(adapter);
        }

        @Override
        public void onRequestStart() {
        }
    };

    @Before
    public void setUp() {
        AdUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sequentialFailsOverInOrderAndTimesOut() throws Exception {
        // Priorities count down in the order given: 3, 2, 1.
        Source source = new Source("seq1", "fail", "ok", "ok");
        run(new SequentialAdLoader(listener, source));
        await();
        assertEquals(List.of(0), codes);
        assertEquals("ok", results.get(0).adnEntry.getString("result"));
        // The waterfall stops at the first success, leaving the last entry unused.
        assertEquals(1, source.queue.size());

        codes.clear();
        Source silent = new Source("seq2", "silent", "ok");
        run(new SequentialAdLoader(listener, silent));
        awaitCreated(silent, 1);
        // 100 ms before the 5000 ms timeout there is still no result; 200 ms more passes it, and
        // the next entry loads.
        idle(Duration.ofMillis(silent.getSequentialTimeout() - 100));
        assertTrue(codes.isEmpty());
        idle(Duration.ofMillis(200));
        await();
        assertEquals(List.of(0), codes);
        // The silent ad and the ad that loaded.
        assertEquals(2, silent.created.size());

        codes.clear();
        run(new SequentialAdLoader(listener, new Source("seq3", "fail")));
        await();
        // When every entry fails, the result is no fill.
        assertEquals(List.of(2), codes);

        // the first ad answers only after its timeout: the next ad's timeout still ends the request
        codes.clear();
        Source late = new Source("seq4", "silent", "silent");
        run(new SequentialAdLoader(listener, late));
        awaitCreated(late, 1);
        idle(Duration.ofMillis(late.getSequentialTimeout() + 100));
        awaitCreated(late, 2);
        // Arrives after its timeout and must not count as a success.
        late.created.get(0).notifyLoaded();
        // Lets the work thread handle the late load before time moves on.
        awaitWork();
        idle(Duration.ofMillis(late.getSequentialTimeout() + 100));
        await();
        // The late success was ignored, so the second timeout gives 2.
        assertEquals(List.of(2), codes);
    }

    @Test
    public void parallelTakesTheFirstEntryOrReportsNoFill() throws Exception {
        Source source = new Source("par1", "ok", "fail");
        run(new ParallelAdLoader(listener, source));
        await();
        assertEquals(List.of(0), codes);
        // Both entries load at once, and the success comes from the first one created.
        assertSame(source.created.get(0), results.get(0));
        assertEquals(2, source.created.size());

        codes.clear();
        run(new ParallelAdLoader(listener, new Source("par2", "fail", "fail")));
        await();
        assertEquals(List.of(2), codes);

        codes.clear();
        Source silent = new Source("par3", "silent");
        run(new ParallelAdLoader(listener, silent));
        awaitCreated(silent, 1);
        // Checked against the 3000 ms parallel timeout, not the sequential one.
        idle(Duration.ofMillis(silent.getParallelTimeout() - 100));
        assertTrue(codes.isEmpty());
        idle(Duration.ofMillis(200));
        await();
        assertEquals(List.of(2), codes);
    }

    @Test
    public void preloadServesTheCacheWhenItIsFull() throws Exception {
        // One ad fills the main cache for pre1.
        ServiceLocator.get(AdDatabase.class).putInt("cache_num_pre1", 1);
        Source first = new Source("pre1", "ok");
        run(new PriorityAdLoader(listener, first));
        await();
        assertEquals(List.of(0), codes);
        assertTrue(AdCacheManager.getInstance().isMainFull("pre1"));

        codes.clear();
        results.clear();
        Source second = new Source("pre1", "ok");
        run(new PriorityAdLoader(listener, second));
        await();
        assertEquals(List.of(0), codes);
        // The second request is served from the cache: it returns the first ad, and the second
        // source creates nothing.
        assertSame(first.created.get(0), results.get(0));
        assertTrue(second.created.isEmpty());
    }

    /** Runs the strategy on the work thread, where the mediation runs it and where the loads end. */
    private static void run(final AdRequestProcessor processor) {
        ThreadManager.post(ThreadManager.WORK, new Runnable() {
            @Override
            public void run() {
                processor.process();
            }
        });
    }

    /** Waits until the source has made that many ads, then until the work thread has finished their loads. */
    private static void awaitCreated(Source source, int count) throws InterruptedException {
        // Waits up to 500 × 10 ms, about 5 s.
        for (int i = 0; i < 500 && source.created.size() < count; i++) {
            Thread.sleep(10);
        }
        awaitWork();
    }

    /** Waits until the work thread has run what was posted to it before, such as a load under way. */
    private static void awaitWork() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Posted behind earlier tasks, the latch counts down once they have run.
        ThreadManager.post(ThreadManager.WORK, done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private void idle(Duration duration) {
        // Moves the main looper's clock forward and runs what falls due, so the timeouts fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the result that the work thread posts. */
    private void await() throws InterruptedException {
        // Waits up to 200 × 20 ms. Each pass runs the main looper so posted results are delivered;
        // the assertion after this call reports a timeout.
        for (int i = 0; i < 200 && codes.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Entries of one placement, each with the outcome its adapter's load ends in. */
    private static final class Source implements AdRequestProcessor.AdRequestSource {
        final Queue<AdConfig> queue = new LinkedList<>();
        final List<AdAdapter> created = new ArrayList<>();
        private final String placementId;
        private final Params params = Params.create();

        Source(String placementId, String... outcomes) {
            this.placementId = placementId;
            // Key 1 holds an empty extras map.
            params.put(1, new ConcurrentHashMap<String, Object>());
            // The first outcome gets the highest priority, the last gets 1.
            int priority = outcomes.length;
            for (String outcome : outcomes) {
                queue.add(new AdConfig("{\"advertiser\":1,\"state\":1,\"slotId\":\"" + placementId
                        + "\",\"priority\":" + priority-- + ",\"result\":\"" + outcome + "\"}"));
            }
        }

        @Override
        public String getName() {
            return "N/" + placementId;
        }

        @Override
        public String getPlacementId() {
            return placementId;
        }

        @Override
        public Params getParams() {
            return params;
        }

        @Override
        public boolean isWaterfall() {
            // The source is a waterfall while entries remain. getAdList empties the queue, which
            // turns this false.
            return !queue.isEmpty();
        }

        @Override
        public long getTimeout() {
            return 0;
        }

        @Override
        public long getParallelTimeout() {
            return 3000;
        }

        @Override
        public long getSequentialTimeout() {
            return 5000;
        }

        @Override
        public ArrayList<AdConfig> getAdList() {
            ArrayList<AdConfig> list = new ArrayList<>(queue);
            queue.clear();
            return list;
        }

        @Override
        public Queue<AdConfig> getQueue() {
            return queue;
        }

        @Override
        public AdConfig getCurrentAd() {
            // Yields null once the queue is empty.
            return queue.poll();
        }

        @Override
        public AdAdapter createAdapter(AdConfig config) {
            return null;
        }

        @Override
        public AdAdapter createAdapter(AdConfig config, AdAdapter.ShowListener showListener, BundleParams bundle) {
            TestAdapter adapter = new TestAdapter(config);
            adapter.listener = showListener;
            // Only adapters made with a show listener are counted in created.
            if (showListener != null) {
                created.add(adapter);
            }
            return adapter;
        }
    }

    /** An ad whose load ends as its entry says: loaded, failed with no fill, or never. */
    private static final class TestAdapter extends AdAdapter {
        TestAdapter(AdConfig config) {
            super("N/test", config);
        }

        @Override
        public void load() {
        }

        @Override
        public void show() {
            // load does nothing; the outcome comes when show runs.
            switch (adnEntry.getString("result")) {
                case "ok":
                    notifyLoaded();
                    break;
                case "fail":
                    notifyError(AdError.NO_FILL);
                    break;
                // "silent", or any other value, never notifies, so only a timeout ends the load.
                default:
                    break;
            }
        }

        @Override
        public long getExpireTime() {
            return 60000;
        }
    }
}
