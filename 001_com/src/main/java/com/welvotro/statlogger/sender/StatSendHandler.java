/*
 * Carries out sends: container bytes with a completion callback, or text to a path.
 */
package com.welvotro.statlogger.sender;

import android.content.Context;

public interface StatSendHandler {
	public void onStatSend(Context context, byte[] contents, int type,
                           LTOnSendCompletedCallback callback);

	public void onStatCommonSend(String path, String content, boolean gzip);
}
