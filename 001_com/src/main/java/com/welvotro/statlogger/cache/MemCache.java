/*
 * Buffers record entries in memory and keeps a running total of their byte lengths. Each mutating
 * method is synchronized and first swaps in a fresh list, so the batch handed out is no longer
 * referenced by the cache. add passes the batch to the listener once the total reaches capacity,
 * and flushToListener does the same on demand. flush instead splits the batch by type into two
 * containers for the disk callback.
 */
package com.welvotro.statlogger.cache;

import android.content.Context;

import com.welvotro.statlogger.container.MemRecordContainer;
import com.welvotro.statlogger.container.RecordEntry;
import com.welvotro.statlogger.diskcache.DiskCacheCallback;

import java.util.LinkedList;

final public class MemCache {
	private int capacity;
	private MemCacheListener listener;
	private DiskCacheCallback diskCacheCallback;
	private LinkedList<RecordEntry> mRecordList;

	/**
	 * Sum of data.length over mRecordList; reset to 0 on every swap.
	 */
	private int currentSize;

	public MemCache(int maxSize, MemCacheListener listener, DiskCacheCallback diskCacheCallback) {
		this.capacity = maxSize;
		this.listener = listener;
		this.diskCacheCallback = diskCacheCallback;
		currentSize = 0;
		mRecordList = new LinkedList<RecordEntry>();
	}

	public final int getSize() {
		return currentSize;
	}

	/**
	 * Both containers are passed on even when one is empty, for example when every entry has type
	 * 1.
	 */
	public final synchronized void flush(Context context) {
		LinkedList<RecordEntry> list = mRecordList;
		mRecordList = new LinkedList<RecordEntry>();
		currentSize = 0;
		if (!list.isEmpty()) {
			// type 1 records go to the svr container, all others to the wa container
			final MemRecordContainer svrContainer = new MemRecordContainer(1);
			final MemRecordContainer waContainer = new MemRecordContainer(2);
			for (RecordEntry entry : list) {
				if(entry.type == 1) {
					svrContainer.add(entry);
				} else {
					waContainer.add(entry);
				}
			}
			diskCacheCallback.onAcceptFlushRecords(svrContainer);
			diskCacheCallback.onAcceptFlushRecords(waContainer);
		}
	}

	/**
	 * The check runs after the entry is counted, so a batch can exceed capacity: with capacity
	 * 100, entries of 60 and then 50 bytes give 110, and both go to the listener together.
	 */
	public final synchronized void add(Context context, RecordEntry entry) {
		currentSize += entry.data.length;
		mRecordList.add(entry);
		if (currentSize >= capacity) {
			final LinkedList<RecordEntry> list = mRecordList;
			mRecordList = new LinkedList<RecordEntry>();
			currentSize = 0;
			listener.onMemCacheFull(context, list);
		}
	}

	/**
	 * Unlike add, this ignores capacity, but it skips the listener when nothing is buffered.
	 */
	public final synchronized void flushToListener(Context context) {
		final LinkedList<RecordEntry> list = mRecordList;
		mRecordList = new LinkedList<RecordEntry>();
		currentSize = 0;
		if (!list.isEmpty()) {
			listener.onMemCacheFull(context, list);
		}
	}

}
