package com.ucweb.union.base.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.ucweb.union.base.event.events.BaseEvent;
import com.ucweb.union.base.event.events.LoopEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    public static class Subscriber {
        final List<Object> received = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Thread thread;

        public void onEventBackgroundThread(LoopEvent event) {
            thread = Thread.currentThread();
            received.add(event);
            if (event.nextState == 9) {
                done.countDown();
            }
        }
    }

    @Test
    public void deliversByExactEventClassOnABackgroundThreadInOrderUntilUnregistered() throws Exception {
        EventBus bus = new EventBus();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        assertTrue(bus.isRegistered(subscriber));

        LoopEvent first = new LoopEvent(subscriber, 1, 0);
        bus.post(first);
        bus.post(new BaseEvent(subscriber, 2));
        // exact class only: a LoopEvent subclass (like the Uploader's LogLoopEvent) has its own method
        bus.post(new LoopEvent(subscriber, 4, 0) {
        });
        bus.post("no subscriber method for this");
        bus.post(new LoopEvent(subscriber, 9, 0));
        assertTrue(subscriber.done.await(5, TimeUnit.SECONDS));

        assertEquals(2, subscriber.received.size());
        assertEquals(first, subscriber.received.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), subscriber.thread);
        assertNotSame(Thread.currentThread(), subscriber.thread);

        bus.unregister(subscriber);
        assertFalse(bus.isRegistered(subscriber));
        bus.post(new LoopEvent(subscriber, 3, 0));
        Subscriber probe = new Subscriber();
        bus.register(probe);
        bus.post(new LoopEvent(probe, 9, 0));
        assertTrue(probe.done.await(5, TimeUnit.SECONDS));
        assertEquals(2, subscriber.received.size());
    }
}
