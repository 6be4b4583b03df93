/*
 * Reports whether a send succeeded, plus a compressed size.
 */
package com.solrorex.stat.sender;

public interface ResultCallback {

	void onResult(boolean success, int compressSize);
}
