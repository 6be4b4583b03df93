package com.ucweb.union.base.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Delivers each posted event, one after another on the bus's own background thread, to the
 * registered subscribers' onEventBackgroundThread method whose parameter is the event's class.
 */
public class EventBus {
    /**
     * Copy-on-write, so register and unregister may run on any thread while a delivery is going
     * through the list.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    private final ExecutorService backgroundThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon, so a pending delivery does not keep the process alive.
            Thread t = new Thread(r, "EventBus");
            t.setDaemon(true);
            return t;
        }
    });

    public void register(Object subscriber) {
        // Registering the same subscriber twice still gives it only one delivery per event.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(final Object event) {
        // Events are delivered in post order on a single thread, so two handlers never run at the
        // same time.
        backgroundThread.execute(new Runnable() {
            @Override
            public void run() {
                // Snapshot taken at delivery time: a subscriber registered later does not get this
                // event.
                List<Object> targets = new ArrayList<>(subscribers);
                for (Object subscriber : targets) {
                    // Skips a subscriber that was unregistered while this event was going round.
                    if (!subscribers.contains(subscriber)) {
                        continue;
                    }
                    Method method;
                    try {
                        // getMethod finds only a public method whose parameter type is exactly the
                        // event's class; a handler taking BaseEvent never receives a DataEvent.
                        method = subscriber.getClass().getMethod("onEventBackgroundThread", event.getClass());
                    } catch (NoSuchMethodException e) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
