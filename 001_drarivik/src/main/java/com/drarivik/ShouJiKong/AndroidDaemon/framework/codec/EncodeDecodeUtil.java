/*
 * Converts long, int and short values to and from big-endian bytes at a given offset in a caller's
 * array. Each method first checks that the whole value fits after pos. If it does not, encoders
 * write nothing and decoders return 0, so a caller cannot tell a short buffer from a stored zero.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.codec;

public class EncodeDecodeUtil {
	public static void encode(long value, byte[] stream, int pos) {
		if (stream.length - pos >= 8) {
			// Most significant byte first, so 0x0102030405060708L is written as 01 02 03 04 05 06
			// 07 08.
			byte txt = (byte) ((value >> 56) & 0xff);
			stream[pos] = txt;
			
			txt = (byte) ((value >> 48) & 0xff);
			stream[pos + 1] = txt;
			
			txt = (byte) ((value >> 40) & 0xff);
			stream[pos + 2] = txt;
			
			txt = (byte) ((value >> 32) & 0xff);
			stream[pos + 3] = txt;
			
			txt = (byte) ((value >> 24) & 0xff);
			stream[pos + 4] = txt;
			
			txt = (byte) ((value >> 16) & 0xff);
			stream[pos + 5] = txt;
			
			txt = (byte) ((value >> 8) & 0xff);
			stream[pos + 6] = txt;
			
			txt = (byte) (value & 0xff);
			stream[pos + 7] = txt;
		}
	}
	
	public static void encode(int value, byte[] stream, int pos) {
		if (stream.length - pos >= 4) {
			byte txt = (byte) ((value >> 24) & 0xff);
			stream[pos] = txt;
			
			txt = (byte) ((value >> 16) & 0xff);
			stream[pos + 1] = txt;
			
			txt = (byte) ((value >> 8) & 0xff);
			stream[pos + 2] = txt;
			
			txt = (byte) (value & 0xff);
			stream[pos + 3] = txt;
		}
	}
	
	public static void encode(short value, byte[] stream, int pos) {
		if (stream.length - pos >= 2) {
			byte txt = (byte) ((value >> 8) & 0xff);
			stream[pos] = txt;
			
			txt = (byte) (value & 0xff);
			stream[pos + 1] = txt;
		}
	}

	public static long decodeLong(byte[] stream, int pos) {
		long ret = 0;
		if (stream.length - pos >= 8) {
			long valueH = 0;
			long valueL = 0;
			
			// The int mask 0xff000000 is negative, so valueH may be sign-extended when widened to
			// long; this is harmless because the shift by 32 below discards the upper half.
			valueH |= (stream[pos] << 24) & 0xff000000;
			valueH |= (stream[pos + 1] << 16) & 0x00ff0000;
			valueH |= (stream[pos + 2] << 8) & 0x0000ff00;
			valueH |= (stream[pos + 3]) & 0x000000ff;
			
			valueL |= (stream[pos + 4] << 24) & 0xff000000;
			valueL |= (stream[pos + 5] << 16) & 0x00ff0000;
			valueL |= (stream[pos + 6] << 8) & 0x0000ff00;
			valueL |= (stream[pos + 7]) & 0x000000ff;
			
			// the low word was sign-extended; make it unsigned
			if (valueL < 0) {
				valueL = (long) (valueL + Math.pow(2, 32));
			}
			
			// Example: bytes 00 00 00 01 80 00 00 00 give valueH 1 and, after the correction,
			// valueL 0x80000000, so the result is 0x180000000.
			ret = valueH << 32 | valueL;
		}
		return ret;
	}
	
	public static int decodeInt(byte[] stream, int pos) {
		int ret = 0;
		if (stream.length - pos < 4) {

		} else {
			ret |= (stream[pos] << 24) & 0xff000000;
			ret |= (stream[pos + 1] << 16) & 0x00ff0000;
			ret |= (stream[pos + 2] << 8) & 0x0000ff00;
			ret |= (stream[pos + 3]) & 0x000000ff;
		}
		return ret;
	}
	
	public static short decodeInt16(byte[] stream, int pos) {
		short ret = 0;
		if (stream.length - pos < 2) {

		} else {
			// The compound assignment narrows the int back to short, so bytes FF FE give -2.
			ret |= (stream[pos] << 8) & 0xff00;
			ret |= (stream[pos + 1]) & 0x00ff;
		}
		return ret;
	}
}
