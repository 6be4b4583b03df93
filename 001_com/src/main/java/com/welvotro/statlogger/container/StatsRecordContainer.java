/*
 * Turns statistics objects into byte entries as they are added and joins those entries, in order,
 * into one array. A null argument is ignored. takeContent polls every entry out, leaving the
 * container empty, while getContent leaves them in place. The completion callback is a public
 * field set by the caller.
 */
package com.welvotro.statlogger.container;

import android.content.Context;

import com.welvotro.bean.LTBaseStatics;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;

final public class StatsRecordContainer implements RecordContainer<LTBaseStatics> {
	private LinkedList<RecordEntry> records = new LinkedList<>();
	private int type;
	public LTOnSendCompletedCallback callback;

    public StatsRecordContainer(int type) {
    	this.type = type;
    }
    
	/**
	 * asyncInitial runs before serialize, and the bytes are captured right away. Later changes to
	 * the statistics object therefore do not reach the stored entry. getBytes uses the platform
	 * default charset.
	 */
	final public void add(Context context, LTBaseStatics statistics) {
		if (statistics != null) {
			statistics.asyncInitial(context);
			records.add(new RecordEntry(statistics.serialize().getBytes(), statistics.type));
		}
	}

	@Override
	final public byte[] takeContent() {
		ByteBuffer buffer = ByteBuffer.allocate(getSize());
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
		return 0;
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
		return callback;
	}

	@Override
	public int getType() {
		return type;
	}
}
