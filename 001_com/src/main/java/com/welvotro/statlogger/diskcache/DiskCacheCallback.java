/*
 * Callbacks for record containers whose send failed or that were flushed out, so the implementer
 * can store them.
 */
package com.welvotro.statlogger.diskcache;

import com.welvotro.statlogger.container.RecordContainer;

public interface DiskCacheCallback {
	public void onAcceptSendFailureRecords(RecordContainer<?> container);
	public void onAcceptFlushRecords(RecordContainer<?> container);
}
