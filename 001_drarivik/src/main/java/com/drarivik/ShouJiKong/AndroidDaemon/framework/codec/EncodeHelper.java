/*
 * Writes values one after another into a fixed-size byte array, advancing pos by each value's
 * width. Numeric values use EncodeDecodeUtil's big-endian layout. A value that does not fully fit
 * is dropped with no error and pos stays put, so getPos() after encoding shows how many bytes were
 * actually written.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.codec;

public class EncodeHelper {
	private byte[] stream = null;
	private int pos = 0;
	
	public EncodeHelper(byte[] stream) {
		this.stream = stream;
		this.pos = 0;
	}
	
	public byte[] getStream() {
		return stream;
	}
	
	public void setStream(byte[] stream) {
		this.stream = stream;
	}
	
	public int getPos() {
		return pos;
	}
	
	public void setPos(int pos) {
		this.pos = pos;
	}

	public void encode(long value) {
		if (stream.length - pos < 8) {
			return;
		}
		EncodeDecodeUtil.encode(value, stream, pos);
		pos += 8;
	}

	public void encode(int value) {
		if (stream.length - pos < 4) {
			return;
		}
		EncodeDecodeUtil.encode(value, stream, pos);
		pos += 4;
	}
	
	public void encode(short value) {
		if (stream.length - pos < 2) {
			return;
		}
		EncodeDecodeUtil.encode(value, stream, pos);
		pos += 2;
	}

	public void encode(byte value) {
		if (stream.length - pos < 1) {
			return;
		}
		stream[pos] = value;
		++pos;
	}

	public void encode(String str) {
		// getBytes() uses the platform default charset, and the room check counts encoded bytes,
		// not characters.
		byte[] strStream = str.getBytes();
		if (stream.length - pos < strStream.length) {
			return;
		}
		System.arraycopy(strStream, 0, stream, pos, strStream.length);
		pos += strStream.length;
	}

	public void encode(byte[] bytes) {
		if (stream.length - pos < bytes.length) {
			return;
		}
		System.arraycopy(bytes, 0, stream, pos, bytes.length);
		pos += bytes.length;
	}
}
