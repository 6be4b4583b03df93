/*
 * A Handler bound to a given Looper that behaves like a plain Handler except in toString, which
 * reports the name it was built with.
 */
package com.ucweb.union.base.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class NamedHandler extends Handler {
    /**
     * Used only by toString.
     */
    private String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.name = name;
    }

    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    public final String toString() {
        return "HandlerEx (" + name + ") {}";
    }
}
