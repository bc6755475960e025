package com.drarivik.ShouJiKong.AndroidDaemon.framework.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide singleton. Everyone who calls getStream shares the same array, which starts at 4096
 * bytes.
 */
public class StreamMgr {
	private static StreamMgr instance = null;
	
	private final static int DEFAULT_CAPACITY = 4096;

	private byte[] stream = null;
	
	
	private StreamMgr() {
		stream = new byte[DEFAULT_CAPACITY];
	}
	
	public static synchronized StreamMgr getInstance() {
		if (instance == null) {
			instance = new StreamMgr();
		}
		return instance;
	}
	
	public byte[] getStream() {
		return stream;
	}

	private final static int CAPACITY = 512;
	/**
	 * Returns a copy 512 bytes longer. The old array is not changed.
	 */
	public byte[] allocationByte(byte[] oldStream) {
		byte[] newStream = new byte[oldStream.length + CAPACITY];
		System.arraycopy(oldStream, 0, newStream, 0, oldStream.length);
		return newStream;
	}
	
	public byte[] allocationByte(byte[] oldStream, int size) {
		byte[] newStream = new byte[oldStream.length + size];
		System.arraycopy(oldStream, 0, newStream, 0, oldStream.length);
		return newStream;
	}
	
	/**
	 * Returns -1 when available() reports nothing; otherwise it returns the number of bytes read. The
	 * buffer is replaced only when too small and never shrinks.
	 */
	public int read(InputStream is) throws IOException {
		int available = 0;
		if ((available = is.available()) <= 0) {
			return -1;
		}
		// grow the buffer to the next multiple of CAPACITY
		if (stream.length < available) {
			// 1000 available gives size 2, so 1024 bytes. 1024 available gives 3, reduced to 2, so
			// also 1024.
			int size = available / CAPACITY + 1;
			if (available % CAPACITY == 0) {
				--size;
			}
			stream = new byte[CAPACITY * size];
		}
		return is.read(stream);
	}

}
