package com.ucweb.union.base.component;

/**
 * The SDK declares no components of its own: alarm receivers register themselves when their alarm
 * is set (AlarmTicker).
 */
public final class ComponentRegistry {

    /**
     * Nothing to do: each receiver registers itself when its alarm is set.
     */
    public static void init() {
    }
}
