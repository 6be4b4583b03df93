package com.ucweb.union.data;

import com.ucweb.union.base.event.events.BaseEvent;

/**
 * Posted by a FileStore: -100 loaded, -101 written, -102 has data waiting for a write.
 */
public class DataEvent extends BaseEvent {
    public final int eventId;

    public DataEvent(Object sender, int eventId) {
        super(sender, eventId);
        // eventId always equals message.
        this.eventId = eventId;
    }

    public final Object sender() {
        return sender;
    }
}
