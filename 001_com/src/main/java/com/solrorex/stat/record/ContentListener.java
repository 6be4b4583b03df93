/*
 * Receives content bytes; FileContainer calls onContent after each successful file read.
 */
package com.solrorex.stat.record;

public interface ContentListener {

	void onCompressed(byte[] content);
	void onContent(byte[] content);
}
