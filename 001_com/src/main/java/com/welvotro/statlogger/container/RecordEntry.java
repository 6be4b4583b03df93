/*
 * Holds one record's bytes and its type, which the constructor always sets.
 */
package com.welvotro.statlogger.container;

final public class RecordEntry {
	public byte[] data;
	public int type = 2;

	public RecordEntry(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}
}
