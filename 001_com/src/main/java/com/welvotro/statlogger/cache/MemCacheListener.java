/*
 * Receives a batch of entries a MemCache has released.
 */
package com.welvotro.statlogger.cache;

import android.content.Context;

import com.welvotro.statlogger.container.RecordEntry;

import java.util.List;

public interface MemCacheListener {

	public void onMemCacheFull(Context context, List<RecordEntry> records);
}
