/*
 * Reports whether a container's send attempt succeeded.
 */
package com.welvotro.statlogger.sender;

public interface LTOnSendCompletedCallback {
	/**
	 * 
	 * @param size 记录发送后的数据大小，包括压缩
	 */
	public void onSendCompleted(boolean result, int size);
}
