/*
 * Decodes big-endian ints and UTF-8 strings from a byte array, given directly or taken as
 * BufferPool's current buffer, moving one cursor forward from 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.buffer;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.io.UnsupportedEncodingException;

public final class ByteReader {
	private byte[] data = null;
	private int position = 0;

	public ByteReader(BufferPool pool) {
		this.data = pool.getBuffer();
		position = 0;
	}

	public ByteReader(byte[] data) {
		this.data = data;
		position = 0;
	}

	public final int readInt() {
		int k = 0;
		// With fewer than 4 bytes left it returns 0 and does not move the cursor; bytes 00 00 01
		// 02 give 258.
		if (data.length - position >= 4) {
			int b1 = data[(position++)];
			int b2 = data[(position++)];
			int b3 = data[(position++)];
			int b4 = data[(position++)];
			k = b4 & 0xFF | (b1 << 24 & 0xFFFFFFFF | b2 << 16 & 0xFF0000 | b3 << 8 & 0xFF00);
		}
		return k;
	}

	public final String readString(int length) {
		String str = null;
		// A negative length or one past the end returns null without moving the cursor.
		if ((length < 0) || (data.length - position < length))
			return null;
		// The cursor moves before decoding, so the slice starts at position minus length.
		position += length;
		try {
			str = new String(data, position - length, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.logException("DecodeHelper", e);
			str = null;
		}
		return str;
	}

}
