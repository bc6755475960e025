/*
 * Reads big-endian values, UTF-8 strings and raw byte runs in order from a byte array. A cursor
 * advances by the bytes each successful read consumes. Fixed-width reads hand the byte assembly to
 * EncodeDecodeUtil at the position just passed. The StreamMgr constructor takes that manager's
 * current buffer, so it must be built after the buffer is filled.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.codec;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;

import java.io.UnsupportedEncodingException;

public class DecodeHelper {
	private final static String TAG = "DecodeHelper";
	
	private byte[] stream = null;
	private int pos = 0;
	
	public DecodeHelper(byte[] stream) {
		this.stream = stream;
		this.pos = 0;
	}
	
	public DecodeHelper(StreamMgr streamMgr) {
		stream = streamMgr.getStream();
		pos = 0;
	}
	
	public byte[] getStream() {
		return stream;
	}
	
	public long decodeLong() {
		long ret = 0;
		// When too few bytes are left, this returns 0 and leaves pos alone: with 10 bytes and pos
		// 8 it returns 0, and a following decodeInt16 still reads bytes 8 and 9.
		if (stream.length - pos < 8) {

		} else {
			pos += 8;
			ret = EncodeDecodeUtil.decodeLong(stream, pos - 8);
		}
		return ret;
	}

	public int decodeInt() {
		int ret = 0;
		if (stream.length - pos < 4) {

		} else {
			pos += 4;
			ret = EncodeDecodeUtil.decodeInt(stream, pos - 4);
		}
		return ret;
	}
	
	public short decodeInt16() {
		short ret = 0;
		if (stream.length - pos < 2) {

		} else {
			pos += 2;
			ret = EncodeDecodeUtil.decodeInt16(stream, pos - 2);
		}
		return ret;
	}

	public byte decodeInt8() {
		byte ret = 0;
		if (stream.length - pos < 1) {

		} else {
			++pos;
			ret = stream[pos - 1];
		}
		return ret;
	}

	public String decodeStr(int size) {
		String ret = null;
		if (size >= 0 && stream.length - pos >= size) {
			pos += size;
			try {
				ret = new String(stream, pos - size, size, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.printStackTrace(TAG, e);
			}
		}
		return ret;
	}

	public byte[] decodeByteArray(int size) {
		byte[] ret = null;
		if (size >= 0 && stream.length - pos >= size) {
			ret = new byte[size];
			System.arraycopy(stream, pos, ret, 0, size);
			pos += size;
		}
		return ret;
	}

}
