package com.ucweb.union.base.event.events;

/**
 * An event from a sender, with a message code.
 */
public class BaseEvent {
    public final Object sender;
    public final int message;

    public BaseEvent(Object sender, int message) {
        this.sender = sender;
        this.message = message;
    }

    public final boolean isSameSender(Object o) {
        // Compares identity, not equals: only the very object that sent the event matches.
        return sender == o;
    }
}
