/*
 * Keeps one process-wide byte array that readAvailable fills from a stream and that ByteReader and
 * ByteWriter start from, while expandBuffer is the shared growth step that copies an array into
 * one 512 bytes longer.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer;

import java.io.IOException;
import java.io.InputStream;

public final class BufferPool {
	private static BufferPool instance = null;
	private byte[] buffer = null;

	private BufferPool() {
		this.buffer = new byte[4096];
	}

	public static synchronized BufferPool getInstance() {
		if (instance == null) {
			instance = new BufferPool();
		}
		return instance;
	}

	public static byte[] expandBuffer(byte[] source) {
		byte[] expanded = new byte[source.length + 512];
		System.arraycopy(source, 0, expanded, 0,
				source.length);
		return expanded;
	}

	public final int readAvailable(InputStream stream)
			throws IOException {
		// Returns the available count, not what read reports; with nothing available it returns -1
		// and leaves the buffer untouched.
		int i = stream.available();
		if (i <= 0) {
			i = -1;
		} else {
			if (this.buffer.length < i) {
				// grow to the next multiple of 512 bytes
				int blocks = i / 512 + 1;
				this.buffer = new byte[(i % 512 == 0 ? blocks - 1 : blocks) * 512];
			}
			stream.read(this.buffer);
		}
		return i;
	}

	public final byte[] getBuffer() {
		return this.buffer;
	}

}
