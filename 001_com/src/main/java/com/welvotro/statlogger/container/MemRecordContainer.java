/*
 * Collects entries meant to share one type and joins their bytes into a single array in insertion
 * order. add skips null entries, and it still keeps an entry whose type differs after logging an
 * error. getContent leaves the entries in place. takeContent moves them out, so the container is
 * empty afterwards. Size is recomputed from the entries on every call, and no completion callback
 * is ever returned.
 */
package com.welvotro.statlogger.container;

import android.util.Log;

import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final public class MemRecordContainer implements RecordContainer<RecordEntry> {
	private int type;
	private LinkedList<RecordEntry> records = new LinkedList<>();

    public MemRecordContainer(int type) {
		this.type = type;
    }

    final public void add(RecordEntry entry) {
        if (entry != null) {
        	if (entry.type != this.type) {
        		Log.e("LTMemContainer", "error type! warning! warning!");
        	}
            records.add(entry);
        }
    }

    @Override
    final public byte[] takeContent() {
        // The buffer is sized before the swap, so it fits exactly: entries of 3 and 5 bytes give
        // an 8-byte array, with the first entry's bytes first.
        ByteBuffer buffer = ByteBuffer.allocate(getSize());
        LinkedList<RecordEntry> records = this.records;
        this.records = new LinkedList<>();
        while (records.size() > 0) {
            RecordEntry record = records.poll();
            buffer.put(record.data, 0, record.data.length);
        }
        return buffer.array();
    }

    @Override
    final public byte[] getContent() {
        ByteBuffer buffer = ByteBuffer.allocate(getSize());
        for (int i = 0; i < records.size(); ++i) {
            RecordEntry record = records.get(i);
            buffer.put(record.data, 0, record.data.length);
        }
        return buffer.array();
    }

	@Override
	final public int getCompressMode() {
		return 1;
	}

	@Override
	public int getSize() {
		int result = 0;
		for (int i = 0; i < records.size(); ++i) {
			result += records.get(i).data.length;
		}
		return result;
	}

	@Override
	final public LTOnSendCompletedCallback getCallback() {
		return null;
	}

	@Override
	public int getType() {
		return this.type;
	}

}
