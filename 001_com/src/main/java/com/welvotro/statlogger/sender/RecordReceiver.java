/*
 * Accepts record containers of any element type.
 */
package com.welvotro.statlogger.sender;

import com.welvotro.statlogger.container.RecordContainer;

public interface RecordReceiver {

	public void onAcceptStatRecords(RecordContainer<?> records);
}
