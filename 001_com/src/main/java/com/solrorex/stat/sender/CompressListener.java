package com.solrorex.stat.sender;

/**
 * Compresses content and reports through the callback, maybe on another thread.
 */
public interface CompressListener {

	void compress(byte[] content, ResultCallback callback);
}
