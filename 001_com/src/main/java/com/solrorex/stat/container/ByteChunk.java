/*
 * Wraps a byte array whose length is its batch size.
 */
package com.solrorex.stat.container;

public class ByteChunk {

	public byte[] data;

	public ByteChunk(byte[] data) {
		this.data = data;
	}

	public int getSize() {
		return data.length;
	}
}
