package com.welvotro.statlogger.interfaces;

import com.welvotro.controller.LTStatCodecTool;
import com.welvotro.statlogger.sender.StatSendHandler;

/**
 * Supplies LTStatLogger's settings: cache directory per record type, roll interval, cache limits,
 * the sender and the disk codec.
 */
public interface LTIStatController {
	/**
	 * Called per record type, so different types can keep their caches in different directories.
	 */
	String getDiskCacheDir(int type);

	long getIntervalTime();

	long getMaxDiskCacheFileSize();

	int getMaxMemCacheSize();

	StatSendHandler getLoggerSender();

	LTStatCodecTool getLoggerCodecTool();
}
