package com.ucweb.union.ads.mediation.adapter.newbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.controller.AdManager;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.newbee.NewbeeAd;
import com.ucweb.union.base.service.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The local ad cache (ad_local) with local_cache on: a cached ad's row is written on release, a CPT
 * ad keeps one row per slot that a newer CPT ad updates, and an ad taken from the cache loses its row.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAdCacheTest {

    @Test
    public void rowsAreWrittenUpdatedAndDeleted() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        ServiceLocator.get(GlobalConfig.class).putBoolean("local_cache", true);
        ServiceLocator.get(AdDatabase.class).putInt("cache_num_db1", 3);
        AdManager manager = AdManager.SingletonHolder.getInstance();

        NativeAdAdapter ad = adapter("a1", false, "[{\"id\":\"a1\"}]");
        AdCacheManager.getInstance().putAdapter(ad, true);
        NativeAdAdapter cpt = adapter("c1", true, "[{\"id\":\"c1\"}]");
        cpt.onRelease();
        adapter("c2", true, "[{\"id\":\"c2\"}]").onRelease();
        List<AdRecord> rows = manager.database.loadBySlot("db1");
        assertEquals(2, rows.size());
        assertEquals("[{\"id\":\"c2\"}]", manager.database.loadTopBySlot("db1").data);
        assertEquals("pst_N/a1", rows.get(1).id);
        assertEquals("[{\"id\":\"a1\"}]", rows.get(1).data);

        Params params = Params.create();
        Map<String, Object> extras = new ConcurrentHashMap<>();
        extras.put("pic", false);
        params.put(1, extras);
        assertSame(ad, AdCacheManager.getInstance().getAdapterWithCheck("db1", params, true));
        waitFor(() -> manager.database.loadBySlot("db1").size() == 1);
        assertEquals("[{\"id\":\"c2\"}]", manager.database.loadBySlot("db1").get(0).data);
    }

    private static NativeAdAdapter adapter(String id, boolean cpt, String json) {
        AdConfig entry = new AdConfig("{\"advertiser\":1,\"state\":1,\"slotId\":\"db1\",\"placement_id\":\"nb_db\",\"priority\":1}");
        entry.flagB = cpt;
        NativeAdAdapter adapter = new NativeAdAdapter("N/" + id, entry, "db1");
        adapter.nativeAd = new NewbeeAd(entry, adapter, "db1", null);
        adapter.nativeAd.adJson = json;
        return adapter;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
