package com.ucweb.union.ads.mediation.cache;

import com.welvotro.sdk.base.Params;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.controller.AdManager;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.base.service.ServiceLocator;

/**
 * 本地缓存恢复: with local_cache on, the ads kept in ad_local are read back at start. Each row goes to
 * the adapter creator of its advertiser entry (newbee: advertiser 1), whose onAdData puts the ad into
 * the sub cache.
 */
public final class LocalCacheManager {

    private LocalCacheManager() {
    }

    public static void restore() {
        // Off by default: nothing is restored unless the global config turns local_cache on.
        if (!ServiceLocator.get(GlobalConfig.class).getBoolean("local_cache", false)) {
            return;
        }
        AdManager manager = AdManager.SingletonHolder.getInstance();
        // Registered before the loop so that rows whose entry names advertiser 1 find a creator.
        manager.putAdapterCreator(1, new AdManager.AdapterCreator() {
            @Override
            public AdAdapter createAdapter(String slotId, AdConfig entry) {
                return (AdAdapter) AdUtils.createNativeFactory().createNewbeeAdapter(slotId, entry, Params.create());
            }
        });
        AdDatabase adDatabase = ServiceLocator.get(AdDatabase.class);
        for (AdRecord record : manager.database.loadAll()) {
            for (AdConfig entry : adDatabase.queryByPlacement(record.slotId)) {
                // A row is restored only through entries whose advertiser has a creator and whose
                // placement_id equals the row's. Each matching entry builds its own adapter.
                AdManager.AdapterCreator creator = manager.adapterCreators.get(entry.getInt("advertiser"));
                if (creator != null && entry.getString("placement_id").equals(record.placement)) {
                    AdUtils.log("LocalCacheManager", "restore local ad :" + record);
                    AdAdapter adapter = creator.createAdapter(record.slotId, entry);
                    if (adapter != null) {
                        adapter.onAdData(record);
                    }
                }
            }
        }
    }
}
