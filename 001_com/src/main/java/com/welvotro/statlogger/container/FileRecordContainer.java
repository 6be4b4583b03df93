/*
 * Supplies the bytes of a file at path, which setPath must set before the first getContent.
 * getContent reads the file once and caches the bytes. takeContent hands over and clears only that
 * cache. getSize reports 0 until the bytes are loaded. The completion callback is a public field
 * the caller assigns.
 */
package com.welvotro.statlogger.container;

import com.welvotro.controller.LTStatCodecTool;
import com.welvotro.statlogger.sender.LTOnSendCompletedCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

final public class FileRecordContainer implements RecordContainer<String> {
	private int type;
	private byte[] data;
	private String path;

	private LTStatCodecTool codec;
	public LTOnSendCompletedCallback callback;

	public FileRecordContainer(LTStatCodecTool codec, int type) {
		this.codec = codec;
		this.type = type;
	}

	/**
	 * Reads the file in 1024-byte chunks into a buffer sized from File.length(). If a codec is
	 * set, it is given the array, and that same array is returned. Any exception is printed and
	 * yields null, and the stream is closed in every case.
	 */
	private byte[] readFile() {
		byte[] result = null;
		File file = new File(path);
		long fileSize = file.length();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			ByteBuffer buffer = ByteBuffer.allocate((int) fileSize);
			int n = 0;
			byte[] tmpbuf = new byte[1024];
			while ((n = stream.read(tmpbuf)) != -1) {
				buffer.put(tmpbuf, 0, n);
			}
			result = buffer.array();

			if (codec != null) {
				codec.decode(result);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Never reads the file itself, so this returns null unless getContent has loaded the bytes
	 * first.
	 */
	@Override
	public byte[] takeContent() {
		byte[] result = data;
		data = null;
		return result;
	}

	@Override
	public byte[] getContent() {
		byte[] result = null;
		if (data == null) {
			result = readFile();
			data = result;
		} else {
			result = data;
		}
		return result;
	}

	@Override
	public int getCompressMode() {
		return 2;
	}

	@Override
	public int getSize() {
		return data == null ? 0 : data.length;
	}

	@Override
	public LTOnSendCompletedCallback getCallback() {
		return callback;
	}

	@Override
	public int getType() {
		return type;
	}

	public String getPath() {
		return path;
	}
}
