package com.solrorex.stat.record;

import com.solrorex.stat.sender.CompressListener;

/**
 * The statistics settings: batch byte threshold, cache directory, its size cap, retry interval and handlers.
 */
public interface StatRecord {

	ContentListener getContentListener();
	CompressListener getUploader();
	int getBatchThreshold();
	String getCacheDir();
	long getMaxCacheDirSize();
	long getRetryInterval();
}
