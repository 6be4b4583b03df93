/*
 * Keeps process-wide ad bookkeeping in one instance, reached through SingletonHolder.getInstance:
 * a local ad store and a table of adapter creators keyed by an integer adn id. parseExtras turns a
 * "key=value;key=value" string into a map. removeAdFromDatabase queues its deletes on a background
 * executor. There, in one transaction, it drops the given ad's row and any rows of the same slot
 * that have outlived their cache interval.
 */
package com.ucweb.union.ads.mediation.controller;

import android.text.TextUtils;

import com.ucweb.union.ads.mediation.adapter.AdAdapter;
import com.ucweb.union.ads.mediation.settings.AdDatabase;
import com.ucweb.union.ads.mediation.settings.AdConfig;
import com.ucweb.union.ads.mediation.store.AdLocalStore;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.service.ServiceLocator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdManager {

    public AdLocalStore database = new AdLocalStore();

    /**
     * Keyed by adn id; putAdapterCreator replaces any earlier creator for the same id.
     */
    public Map<Integer, AdapterCreator> adapterCreators = new HashMap<>();

    private AdManager() {
    }

    /**
     * Pairs are split on ';' and each pair on '='. A pair with no value is skipped, and text after
     * a second '=' is lost. For example "a=1;b=;c=2=3" gives {a=1, c=2}: "b=" splits to one part,
     * and "c=2=3" keeps only its second part. A later duplicate key overwrites an earlier one.
     */
    public static Map<String, Object> parseExtras(String s) {
        Map<String, Object> result = new ConcurrentHashMap<>();
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        String[] split = s.split(";");
        if (split != null && split.length > 0) {
            for (String e : split) {
                String[] splits = e.split("=");
                if (splits != null && splits.length > 1) {
                    result.put(splits[0], splits[1]);
                }
            }
        }
        return result;
    }

    public final void putAdapterCreator(int adnId, AdapterCreator creator) {
        adapterCreators.put(adnId, creator);
    }

    // Deletes the ad from the local cache and purges expired cached ads of its slot
    public final void removeAdFromDatabase(AdAdapter adapter) {
        final String rowKey = adapter.rowKey;
        final String slotId = adapter.adnEntry.getString("slotId");
        SerialExecutor.defaultExecutor.submit(new Runnable() {
            @Override
            public final void run() {
                AdLocalStore store = database;
                try {
                    List<AdRecord> records = store.loadBySlot(slotId);
                    // The transaction starts only after the slot's records are loaded, and every
                    // delete below joins it. If anything throws before setTransactionSuccessful,
                    // endTransaction in the finally block rolls all of them back.
                    store.writeDb.beginTransaction();
                    AdDatabase cacheConfig = ServiceLocator.get(AdDatabase.class);
                    long currentTimeMillis = System.currentTimeMillis();
                    Iterator<AdRecord> iterator = records.iterator();
                    long expireInterval = currentTimeMillis;
                    while (iterator.hasNext()) {
                        AdRecord record = iterator.next();
                        switch (record.adn) {
                            case "union":
                                expireInterval = cacheConfig.getCacheDuration(slotId);
                                break;
                            default:
                                break;
                        }
                        long time = record.time;
                        // Example: with a cache duration of 3600000 ms, a record saved 4000000 ms
                        // ago gives 4000000 > 3600000, so the record is purged.
                        if (currentTimeMillis - time > expireInterval) {
                            // Rows are matched by timestamp and slot; rows with a nonzero cpt are
                            // kept.
                            store.writeDb.execSQL("delete from ad_local where time=? and slotId=? and cpt= 0",
                                    new Object[]{time, slotId});
                        }
                    }
                    // The ad's own row is removed by id, whatever its age or cpt value.
                    store.writeDb.execSQL("delete from ad_local where id=?", new Object[]{rowKey});
                    store.writeDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    store.writeDb.endTransaction();
                }
            }
        });
    }

    public interface AdapterCreator {
        AdAdapter createAdapter(String slotId, AdConfig entry);
    }

    public static final class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();

        public static AdManager getInstance() {
            return INSTANCE;
        }
    }
}
