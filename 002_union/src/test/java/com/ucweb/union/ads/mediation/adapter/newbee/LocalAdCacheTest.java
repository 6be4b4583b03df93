package com.ucweb.union.ads.mediation.adapter.newbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.ads.mediation.cache.AdCacheManager;
import com.ucweb.union.ads.mediation.cache.LocalCacheManager;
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
 * slot keeps one row that a newer CPT ad updates, an ad taken from the cache loses the row it was
 * saved or restored under, and the rows are read back into the cache at start.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAdCacheTest {
    /**
     * Other slots are made by replacing "db1" in this text. "nb_db" does not contain it, so the
     * placement stays the same.
     */
    private static final String ENTRY = "{\"advertiser\":1,\"state\":1,\"mode\":1,\"slotId\":\"db1\",\"placement_id\":\"nb_db\",\"priority\":1}";

    @Test
    public void rowsAreWrittenUpdatedAndDeleted() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        ServiceLocator.get(GlobalConfig.class).putBoolean("local_cache", true);
        // The cache limit for slot db1 is read from "cache_num_" plus the slot id.
        ServiceLocator.get(AdDatabase.class).putInt("cache_num_db1", 3);
        AdManager manager = AdManager.SingletonHolder.getInstance();

        NativeAdAdapter ad = adapter("a1", false, "[{\"id\":\"a1\"}]");
        // a1 gets its row by being put into the cache. The CPT ads c1 and c2 get theirs on
        // release.
        AdCacheManager.getInstance().putAdapter(ad, true);
        adapter("cp1", "c1", true, "[{\"id\":\"c1\"}]").onRelease();
        adapter("cp1", "c2", true, "[{\"id\":\"c2\"}]").onRelease();
        List<AdRecord> rows = manager.database.loadBySlot("db1");
        assertEquals(1, rows.size());
        // The row id is "pst_" followed by the adapter's adId.
        assertEquals("pst_N/a1", rows.get(0).id);
        assertEquals("[{\"id\":\"a1\"}]", rows.get(0).data);
        // The CPT slot keeps a single row, now holding the newer ad c2.
        assertEquals(1, manager.database.loadBySlot("cp1").size());
        assertEquals("[{\"id\":\"c2\"}]", manager.database.loadCptBySlot("cp1").data);

        // Changed after saving, the adId must not stop the row from being deleted.
        ad.adId = "N/other"; // a controller maps the cached ad to its own unit
        assertSame(ad, AdCacheManager.getInstance().getAdapterWithCheck("db1", noPic(), true));
        // The row is deleted off the calling thread, hence the wait.
        waitFor(() -> manager.database.loadBySlot("db1").isEmpty());
        // Taking a db1 ad leaves the cp1 row alone.
        assertEquals(1, manager.database.loadBySlot("cp1").size());
    }

    @Test
    public void rowsAreReadBackAtStart() throws Exception {
        AdUtils.init(RuntimeEnvironment.getApplication());
        ServiceLocator.get(GlobalConfig.class).putBoolean("local_cache", true);
        // The slot's config is stored under its id, so restore can rebuild the ad.
        ServiceLocator.get(AdDatabase.class).putString("rs1", "[" + ENTRY.replace("db1", "rs1") + "]");
        adapter("rs1", "r1", false, "[{\"id\":\"r1\",\"title\":\"Kept Lamp\"}]").onRelease();
        // Release writes the row but does not put the ad into the cache.
        assertFalse(AdCacheManager.getInstance().hasCache("rs1"));

        // Rows are read back asynchronously.
        LocalCacheManager.restore();
        waitFor(() -> AdCacheManager.getInstance().hasCache("rs1"));
        NativeAdAdapter restored = (NativeAdAdapter) AdCacheManager.getInstance().getAdapterWithCheck("rs1", noPic(), true);
        // The title comes only from the saved JSON, which shows the ad was rebuilt from its row.
        assertEquals("Kept Lamp", restored.getAssets().getTitle());
        // taken from the cache, the restored ad's row goes too, so the next start does not restore it again
        waitFor(() -> AdManager.SingletonHolder.getInstance().database.loadBySlot("rs1").isEmpty());
    }

    private static Params noPic() {
        Params params = Params.create();
        Map<String, Object> extras = new ConcurrentHashMap<>();
        extras.put("pic", false);
        params.put(1, extras);
        return params;
    }

    private static NativeAdAdapter adapter(String id, boolean cpt, String json) {
        return adapter("db1", id, cpt, json);
    }

    private static NativeAdAdapter adapter(String slot, String id, boolean cpt, String json) {
        AdConfig entry = new AdConfig(ENTRY.replace("db1", slot));
        entry.isCpt = cpt;
        // Gives an adId of "N/" plus the id.
        NativeAdAdapter adapter = new NativeAdAdapter("N/" + id, entry, slot);
        adapter.nativeAd = new NewbeeAd(entry, adapter, slot, null);
        // This JSON is what the row's data holds.
        adapter.nativeAd.adJson = json;
        return adapter;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
