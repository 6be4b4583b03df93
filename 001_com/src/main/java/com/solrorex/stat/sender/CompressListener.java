package com.solrorex.stat.sender;

/**
 * Uploads content and reports the result through the callback, maybe on another thread.
 */
public interface CompressListener {

	void upload(byte[] content, ResultCallback callback);
}
