package com.solrorex.stat.record;

import com.solrorex.stat.sender.CompressListener;

/**
 * A single statistics record with its tag, timing and handlers.
 */
public interface StatRecord {

	ContentListener getContentListener();
	CompressListener getCompressor();
	int getType();
	String getTag();
	long getTimestamp();
	long getDuration();
}
