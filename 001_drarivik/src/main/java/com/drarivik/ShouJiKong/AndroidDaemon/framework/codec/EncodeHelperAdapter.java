/*
 * Writes values one after another like EncodeHelper, but starts on the StreamMgr buffer and grows
 * it instead of dropping values that do not fit. Growth goes through allocationByte, which returns
 * a larger copy. After any growth this class writes into its own array while the manager still
 * holds the old one. Callers must therefore take the result from getStream() and the length from
 * getPos().
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.codec;

public class EncodeHelperAdapter {
	private byte[] stream = null;
	private int pos = 0;
	private StreamMgr streamMgr = null;
	
	public EncodeHelperAdapter(StreamMgr streamMgr) {
		this.streamMgr = streamMgr;
		stream = streamMgr.getStream();
		pos = 0;
	}
	
	public byte[] getStream() {
		return stream;
	}
	
	// 在encode时检查容量，不够时预先分配。
	public void setStream(byte[] stream) {
		this.stream = stream;
	}
	
	public int getPos() {
		return pos;
	}

	public void encode(long value) {
		// Grows by 512 bytes per pass until the value fits: with 4096 bytes and pos 4094, an int
		// needs one pass to 4608 and is written at 4094.
		while (stream.length - pos < 8) {
			setStream(streamMgr.allocationByte(stream));
		}
		if (stream.length - pos >= 8) {
			EncodeDecodeUtil.encode(value, stream, pos);
			pos += 8;
		}
	}

	public void encode(int value) {
		while (stream.length - pos < 4) {
			setStream(streamMgr.allocationByte(stream));
		}
		if (stream.length - pos >= 4) {
			EncodeDecodeUtil.encode(value, stream, pos);
			pos += 4;
		}
	}
	
	public void encode(short value) {
		while (stream.length - pos < 2) {
			setStream(streamMgr.allocationByte(stream));
		}
		if (stream.length - pos >= 2) {
			EncodeDecodeUtil.encode(value, stream, pos);
			pos += 2;
		}
	}

	public void encode(byte value) {
		while (stream.length - pos < 1) {
			setStream(streamMgr.allocationByte(stream));
		}
		if (stream.length - pos >= 1) {
			stream[pos] = value;
			++pos;
		}
	}

	public void encode(String str) {
		byte[] strStream = str.getBytes();
		while (stream.length - pos < strStream.length) {
			setStream(streamMgr.allocationByte(stream));
		}
		if (stream.length - pos >= strStream.length) {
			System.arraycopy(strStream, 0, stream, pos, strStream.length);
			pos += strStream.length;
		}
	}

	public void encode(byte[] stream) {
		while (this.stream.length - pos < stream.length) {
			setStream(streamMgr.allocationByte(this.stream));
		}
		if (this.stream.length - pos >= stream.length) {
			System.arraycopy(stream, 0, this.stream, pos, stream.length);
			pos += stream.length;
		}
	}
}
