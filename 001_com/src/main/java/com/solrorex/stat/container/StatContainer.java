/*
 * A payload source for StatSender: content, a type code, a size and an optional result callback.
 */
package com.solrorex.stat.container;

import com.solrorex.stat.sender.ResultCallback;

public interface StatContainer<T> {
    public byte[] takeContent();
    public byte[] getContent();
    public int getType();
    public int getSize();
    public ResultCallback getCallback();

}
