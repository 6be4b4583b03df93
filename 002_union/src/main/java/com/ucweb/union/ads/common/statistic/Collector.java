/*
 * Buffers statistic strings per key and schedules when they are written to file. addData feeds a
 * loaded StatisticCache directly, or a pending list while the cache has not loaded, and starts
 * that cache's own event loop when it is not registered. Cache DataEvents drive the rest. Event
 * -102 arms a 60-second alarm whose tick posts a RegisterEvent, which restarts each awaiting cache
 * with needWrite set. Event -100 replays pending data, and -101 simply ends the wait. After -100
 * and -101, a CollectorEvent reports the key on the collector's bus.
 */
package com.ucweb.union.ads.common.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.data.DataEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Collector {

    /*
     * 数据先缓存，定时器1分钟后触发写入文件
     */
    private static final String
            tag = Collector.class.getSimpleName(),
            writeTickAction = Collector.class.getName() + ".WriteTick";

    final EventBus eventBus;

    /**
     * Maps keys to caches; addData drops data for a key with no cache, and the DataEvent handler
     * finds a sender's key here by identity.
     */
    final Map<String, StatisticCache>
            caches;

    /**
     * Data for caches that have not loaded yet; a key receives data here only if its list already
     * exists.
     */
    final Map<String, List<String>> pendingData;

    /**
     * Keys whose cache asked for a delayed write (event -102) and that the alarm, -100 or -101 has
     * not yet cleared.
     */
    private final Set<String> keysAwaitingWrite;

    private final AlarmTicker.AbstractAlarmReceiver tickReceiver = new CollectorTickReceiver(this, writeTickAction);

    public Collector(EventBus eventBus) {
        this.eventBus = eventBus;
        this.eventBus.register(this);

        caches = new HashMap<>();

        pendingData = new HashMap<>();
        keysAwaitingWrite = new HashSet<>();
    }

    public final void addData(String key, String data, boolean writeFile) {

        StatisticCache cache = caches.get(key);
        if (cache == null) {
            return;
        }

        if (cache.loaded) {
            cache.dataQueue.add(data);
            // needWrite is only raised here, so one call with writeFile true keeps it set even if
            // later calls pass false.
            if (!cache.needWrite) {
                cache.needWrite = writeFile;
            }
            EventBus eb = cache.getEventBus();
            if (!eb.isRegistered(cache)) {
                eb.register(cache);
                // State 4 starts the cache's loop on its loaded queue; while the cache stays
                // registered, further data only queues.
                eb.post(new LoopEvent(cache, 4, 0));
            }
        } else {
            List<String> pending = pendingData.get(key);
            if (pending != null) {
                pending.add(data);
                EventBus eb = cache.getEventBus();
                if (!cache.loaded && !eb.isRegistered(cache)) {
                    eb.register(cache);
                    // State 1 starts loading the cache; the data stays in pendingData until event
                    // -100 replays it.
                    eb.post(new LoopEvent(cache, 1, 0));
                }
            }
        }
    }

    public void onEventBackgroundThread(Collector.RegisterEvent event) {
        for (String key : this.keysAwaitingWrite) {
            if (this.caches.containsKey(key)) {
                final StatisticCache cache = this.caches.get(key);
                // Each awaiting cache is marked for writing and, if idle, restarted at state 8;
                // keys without a cache are dropped when the set is cleared.
                cache.needWrite = true;
                EventBus eb = cache.getEventBus();
                if (!eb.isRegistered(cache)) {
                    eb.register(cache);
                    eb.post(new LoopEvent(cache, 8, 0));
                }
            }
        }
        this.keysAwaitingWrite.clear();
    }

    public void onEventBackgroundThread(DataEvent event) {

        StatisticCache cache = null;
        if (event.sender() instanceof StatisticCache) {
            cache = (StatisticCache) event.sender();
        }
        if (cache == null) {
            return;
        }

        String key = null;
        // This reverse lookup matches the sender by identity; a cache not in caches is
        // ignored.
        for (Map.Entry<String, StatisticCache> e : this.caches.entrySet()) {
            if (e.getValue() == cache) {
                key = e.getKey();
                break;
            }
        }
        //找不到key 退出
        if (StringUtil.isEmpty(key)) {
            return;
        }

        switch (event.eventId) {
            case -102:
                this.keysAwaitingWrite.add(key);
                //注册定时器
                Intent i = new Intent();
                i.setAction(writeTickAction);
                Context context = AdUtils.context;
                // The same action, request code 0 and FLAG_UPDATE_CURRENT give a matching
                // PendingIntent each time, so the cancel below replaces any earlier alarm: events
                // at 0 s and 40 s lead to a single tick at about 100 s.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                context.registerReceiver(this.tickReceiver, this.tickReceiver.intentFilter);

                AlarmManager am = (AlarmManager) AdUtils.context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
                long writeDelayMs = 60000;
                // ELAPSED_REALTIME counts from boot and does not wake the device, so the tick can
                // arrive later than 60 s if the device sleeps.
                am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + writeDelayMs, pendingIntent);
                return;
            case -101:
                // -101 has nothing to replay but still clears the wait and reports the key below.
                break;
            case -100:
                if (this.pendingData.containsKey(key) && !this.pendingData.get(key).isEmpty()) {
                    List<String> pendingCacheData = this.pendingData.get(key);
                    StringBuilder cacheBuilder = new StringBuilder();

                    // Entries are joined with no separator, e.g. ["a", "b"] becomes "ab", and
                    // added with writeFile false, so the replay alone does not request a write.
                    for (String logData : pendingCacheData) {
                        cacheBuilder.append(logData);
                    }
                    this.addData(key, cacheBuilder.toString(), false);
                }
                break;
            default:
                return;
        }
        // Reached only for -100 and -101: the key no longer waits for the alarm.
        this.keysAwaitingWrite.remove(key);
        // Listeners on the collector's bus receive both the key and the cache that sent the event.
        this.eventBus.post(new Collector.CollectorEvent(key, cache));
    }

    public static class RegisterEvent {
        /*
         * 定时器时间到了，准备开始将数据保存在文件里
         */
    }

    public static class CollectorEvent {
        public final String key;
        public final StatisticCache source;

        public CollectorEvent(String key, StatisticCache source) {
            this.key = key;
            this.source = source;
        }
    }
}
