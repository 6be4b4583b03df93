package com.ucweb.union.ads.mediation.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.welvotro.sdk.ads.NativeAdAssets;
import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.mediation.adapter.NativeAdapter;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.base.service.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache rules: the main cache's limit with overflow to the sub cache, best-first serving, and expiry with the
 * discarded ads reported to the log server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {
    /**
     * Report files older than this test are ignored.
     */
    private final long start = System.currentTimeMillis();
    /**
     * The singleton is shared by all tests; each test uses its own slot ids so their state does
     * not mix.
     */
    private final AdCacheManager cache = AdCacheManager.getInstance();
    private final Params noPic = Params.create();

    @Before
    public void setUp() {
        AdUtils.init(RuntimeEnvironment.getApplication());
        Map<String, Object> extras = new ConcurrentHashMap<>();
        extras.put("pic", false);
        noPic.put(1, extras);
    }

    @Test
    public void mainCacheOverflowsToSubAndServesBestFirst() {
        // The main cache holds 2 ads for slot limit1.
        ServiceLocator.get(AdDatabase.class).putInt("cache_num_limit1", 2);
        Ad low = new Ad("limit1", 1, "a1");
        Ad high = new Ad("limit1", 5, "a2");
        Ad third = new Ad("limit1", 9, "a3");
        cache.putAdapter(low, true);
        assertFalse(cache.isMainFull("limit1"));
        cache.putAdapter(high, true);
        assertTrue(cache.isMainFull("limit1"));
        // The third ad goes to the sub cache and is marked expired, though its priority is the
        // highest.
        cache.putAdapter(third, true);
        assertTrue(third.expired);

        // main first, best priority first, each taken once; then the sub cache
        assertSame(high, cache.getAdapterWithCheck("limit1", noPic, true));
        assertSame(low, cache.getAdapterWithCheck("limit1", noPic, true));
        // Priority 9 is still served after the main cache's ads.
        assertSame(third, cache.getAdapterWithCheck("limit1", noPic, true));
        // An empty slot yields null.
        assertNull(cache.getAdapterWithCheck("limit1", noPic, true));
        assertFalse(cache.hasCache("limit1"));
    }

    @Test
    public void expiredAdsAreDroppedAndReportedAsDiscarded() throws Exception {
        // A limit of 5 keeps both ads in the main cache.
        ServiceLocator.get(AdDatabase.class).putInt("cache_num_exp1", 5);
        Ad fresh = new Ad("exp1", 1, "keep-1");
        Ad old = new Ad("exp1", 2, "gone-7");
        cache.putAdapter(fresh, true);
        cache.putAdapter(old, true);
        // Expiry is set after the put, so it is judged when the slot is cleared, not when the ad
        // is added.
        old.lifetime = -1;
        // Drops only the expired ad.
        cache.clearSlot("exp1");
        // Peek leaves the ad in place; the get below removes it.
        assertSame(fresh, cache.peekAdapter("exp1"));
        assertSame(fresh, cache.getAdapterWithCheck("exp1", noPic, true));
        assertFalse(cache.hasCache("exp1"));

        String report = null;
        // The report is sent asynchronously; this polls for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end; ) {
            report = discardReport();
            Thread.sleep(50);
        }
        // Only the expired ad is listed, by the dsp id and ad id from its assets.
        assertEquals("{\"discard_ad_list\":[{\"dsp_id\":\"dsp-exp1\",\"ad_id\":\"gone-7\"}]}", report);
    }

    /** The body of this test's discarded-cache report that the stand-in log server received. */
    private String discardReport() throws Exception {
        File[] files = new File(System.getProperty("stubserver.data"), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            // The name suffix and the time select this run's reports; the dsp id selects this
            // test's.
            if (f.getName().endsWith("intl_discard_cache_ad.bin") && f.lastModified() >= start) {
                String body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (body.contains("dsp-exp1")) {
                    return body;
                }
            }
        }
        return null;
    }

    /** A loaded newbee ("union") native ad with its asset ids, kept for lifetime ms. */
    private static final class Ad extends NativeAdapter {
        /**
         * One hour, so the ads kept here do not expire during a test.
         */
        long lifetime = 3600000;
        private final NativeAdAssets assets;

        Ad(String slot, int priority, String adId) {
            super("N/" + adId, new AdConfig("{\"advertiser\":1,\"state\":1,\"slotId\":\"" + slot
                    + "\",\"placement_id\":\"p-" + slot + "\",\"priority\":" + priority + "}"));
            Params params = Params.create();
            // The discard report carries these two assets.
            params.put(NativeAdAssets.ASSET_DSP_ID, "dsp-" + slot);
            params.put(NativeAdAssets.ASSET_ID, adId);
            assets = new NativeAdAssets(params);
        }

        @Override
        public long getExpireTime() {
            return lifetime;
        }

        @Override
        public NativeAdAssets getAssets() {
            return assets;
        }

        @Override
        public View getOverlayView() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public void enableLocalBroadcast() {
        }

        @Override
        public void disableLocalBroadcast() {
        }

        @Override
        public void bindView(View containerView) {
        }

        @Override
        public void unbindView(View containerView) {
        }

        @Override
        public void registerView(ViewGroup containerView, View... clickableViews) {
        }

        @Override
        public void load() {
        }

        @Override
        public void show() {
        }
    }
}
