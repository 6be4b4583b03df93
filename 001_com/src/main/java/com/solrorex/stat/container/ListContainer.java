/*
 * Gathers byte chunks into one upload payload of type 1 by concatenating them in insertion order;
 * getContent copies without clearing, while takeContent drains the list.
 */
package com.solrorex.stat.container;

import com.solrorex.stat.sender.ResultCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class ListContainer implements StatContainer<ByteChunk> {

	private LinkedList<ByteChunk> chunks;
	public ResultCallback callback;

	public ListContainer() {
		chunks = new LinkedList<ByteChunk>();
	}

	/**
	 * Null or empty lists are ignored.
	 */
	public void addChunks(List<ByteChunk> records) {
		if (records != null && !records.isEmpty()) {
			chunks.addAll(records);
		}
	}

	@Override
	public byte[] takeContent() {
		// Chunks of 3 and 5 bytes yield an 8-byte array with the 3-byte chunk first; the list is
		// swapped before draining so later adds land in a fresh list.
		ByteBuffer byteBuffer = ByteBuffer.allocate(getSize());
		LinkedList<ByteChunk> old = chunks;
		chunks = new LinkedList<ByteChunk>();
		while (old.size() > 0) {
			ByteChunk record = old.poll();
			byteBuffer.put(record.data, 0, record.getSize());
		}
		return byteBuffer.array();
	}

	@Override
	public byte[] getContent() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(getSize());
		for (int i = 0; i < chunks.size(); i++) {
			ByteChunk chunk = chunks.get(i);
			byteBuffer.put(chunk.data, 0, chunk.getSize());
		}
		return byteBuffer.array();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getSize() {
		int size = 0;
		for (int i = 0; i < chunks.size(); i++) {
			size += chunks.get(i).getSize();
		}
		return size;
	}

	@Override
	public ResultCallback getCallback() {
		return callback;
	}

}
