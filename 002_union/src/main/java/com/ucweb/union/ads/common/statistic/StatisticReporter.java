package com.ucweb.union.ads.common.statistic;

import com.ucweb.union.ads.common.statistic.cache.StatisticCache;
import com.ucweb.union.ads.common.statistic.item.StatisticItem;
import com.ucweb.union.ads.common.statistic.log.StatEvent;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The statistics pipeline: each registered event id has a file cache (a StatisticCache, filled by
 * the Collector) and an upload item; once a cache has rolled its files, the Uploader sends them.
 */
public enum StatisticReporter {
    /**
     * An enum singleton, so there is one bus, collector and uploader per process.
     */
    INSTANCE;

    final EventBus eventBus = new EventBus();
    final Collector collector = new Collector(eventBus);
    final Uploader uploader = new Uploader(eventBus);
    private final Map<String, StatisticItem> items = new HashMap<>();

    StatisticReporter() {
        // Registered at construction so the handlers below receive what is posted on this bus.
        eventBus.register(this);
    }

    /**
     * cls is a StatisticCache with a no-arg constructor.
     */
    public void registerClass(String eventId, Class<?> cls) {
        try {
            // A missing or failing no-arg constructor is rethrown unchecked to the caller.
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            registerInstance(eventId, constructor.newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void registerInstance(String eventId, Object instance) {
        // The cast fails here, in the caller, when instance is not a StatisticCache. The rest of
        // the registration runs on the bus's background thread.
        eventBus.post(new Registration(eventId, (StatisticCache) instance));
    }

    public void report(String eventId, StatEvent event) {
        // The event is turned into its JSON line now, so later puts to it are not reported.
        eventBus.post(new Report(eventId, event.toString(), event.isForceRoll()));
    }

    public void onEventBackgroundThread(Registration registration) {
        StatisticCache cache = registration.cache;
        // The cache posts its collector events on this same bus.
        cache.eventBus = eventBus;
        collector.caches.put(registration.eventId, cache);
        // Registering an id again replaces its cache and its pending data.
        collector.pendingData.put(registration.eventId, new ArrayList<String>());
        Class<? extends StatisticItem> itemClass = cache.getItemClass();
        // If the item cannot be built, the cache still collects, but its files never reach the
        // uploader because the lookup below finds no item.
        try {
            Constructor<? extends StatisticItem> constructor = itemClass.getDeclaredConstructor(StatisticCache.class);
            constructor.setAccessible(true);
            items.put(registration.eventId, constructor.newInstance(cache));
            uploader.itemTypes.put(registration.eventId, itemClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventBackgroundThread(Report report) {
        collector.addData(report.eventId, report.data, report.writeFile);
    }

    /**
     * A cache has loaded or rolled files: they go to the uploader.
     */
    public void onEventBackgroundThread(Collector.CollectorEvent event) {
        StatisticItem item = items.get(event.key);
        if (item == null) {
            return;
        }
        // An item is queued once, however often its cache rolls.
        if (!uploader.pendingItems.contains(item)) {
            uploader.pendingItems.add(item);
        }
        // A run starts only when the uploader is not registered. During a run, a rolled cache only
        // adds its item to the queue.
        if (!eventBus.isRegistered(uploader)) {
            eventBus.register(uploader);
            eventBus.post(new LoopEvent(uploader, 1, 0));
        }
    }

    static final class Registration {
        final String eventId;
        final StatisticCache cache;

        Registration(String eventId, StatisticCache cache) {
            this.eventId = eventId;
            this.cache = cache;
        }
    }

    static final class Report {
        final String eventId;
        final String data;
        final boolean writeFile;

        Report(String eventId, String data, boolean writeFile) {
            this.eventId = eventId;
            this.data = data;
            this.writeFile = writeFile;
        }
    }
}
