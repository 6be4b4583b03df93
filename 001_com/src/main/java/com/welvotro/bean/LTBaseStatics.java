package com.welvotro.bean;

import android.content.Context;

/**
 * One statistics record of the ad SDK; type 1 goes to the "svr" cache, any other type to "wa".
 */
public abstract class LTBaseStatics {
	/**
	 * Defaults to 2, so records go to "wa" unless a subclass or a copy sets 1.
	 */
	public int type = 2;

	/** Fills the fields that are only known when the record is logged. */
	public abstract void asyncInitial(Context context);

	/** One record: backtick-separated key=value pairs, ending in a newline. */
	public abstract String serialize();

	public abstract String printLog();
}
