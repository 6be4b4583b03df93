/*
 * Takes a container to keep; StatLogger sends it to the disk cache.
 */
package com.solrorex.stat.cache;

import com.solrorex.stat.container.StatContainer;

public interface RecordPersister{
	void persist(StatContainer<?> container);
}
