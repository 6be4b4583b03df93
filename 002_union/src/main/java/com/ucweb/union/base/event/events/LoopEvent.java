package com.ucweb.union.base.event.events;

/**
 * Drives a state machine: the sender's next state and the previous step's result (rv).
 */
public class LoopEvent extends BaseEvent {
    public int nextState;
    public int rv;

    public LoopEvent(Object sender, int nextState, int rv) {
        // The next state also serves as the base message code.
        super(sender, nextState);
        this.nextState = nextState;
        this.rv = rv;
    }
}
