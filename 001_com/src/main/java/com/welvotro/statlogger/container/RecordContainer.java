/*
 * The shared view the sender uses of any batch: bytes, size, type, compression mode and callback.
 */
package com.welvotro.statlogger.container;

import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

public interface RecordContainer<T> {
	byte[] takeContent();
	byte[] getContent();
	int getCompressMode();
    int getSize();
	LTOnSendCompletedCallback getCallback();
	int getType();
}
