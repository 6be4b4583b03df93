/*
 * Collects byte chunks and hands them to a BatchListener as one list once their summed length
 * reaches the threshold; flushNonEmpty delivers whatever is pending without waiting for the
 * threshold.
 */
package com.solrorex.stat.batch;

import com.solrorex.stat.cache.RecordPersister;
import com.solrorex.stat.container.ByteChunk;

import java.util.LinkedList;

public class BatchBuffer {

	private int threshold;
	private BatchListener listener;
	private RecordPersister persister;
	private int currentSize;
	private LinkedList<ByteChunk> pending;


	public BatchBuffer(int threshold, BatchListener listener, RecordPersister persister) {
		this.threshold = threshold;
		this.listener = listener;
		this.persister = persister;
		this.currentSize = 0;
		this.pending = new LinkedList<ByteChunk>();
	}
	
	public void add(ByteChunk chunk) {
		currentSize += chunk.getSize();
		pending.add(chunk);
		// With threshold 100, adds of 40, 40 and 30 bytes flush on the third (110 >= 100); a
		// threshold of 0 or less flushes on every add.
		if(currentSize >= threshold) {
			flush();
		}
	}

	void flush() {
		LinkedList<ByteChunk> old = pending;
		pending = new LinkedList<ByteChunk>();
		currentSize = 0;
		listener.onBatchReady(old);
	}
	
	public void flushNonEmpty() {
		LinkedList<ByteChunk> old = pending;
		pending = new LinkedList<ByteChunk>();
		currentSize = 0;
		if(!old.isEmpty()) {
			listener.onBatchReady(old);
		}
	}
	
	public int getCurrentSize() {
		return currentSize;
	}

}
