/*
 * Receives each completed batch of chunks from BatchBuffer.
 */
package com.solrorex.stat.batch;

import com.solrorex.stat.container.ByteChunk;

import java.util.List;

public interface BatchListener {

	void onBatchReady(List<ByteChunk> records);
}
