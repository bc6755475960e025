/*
 * Static gzip compress and decompress over a slice of an array, delegating to GZipUtil and
 * returning null when it throws IOException or rejects the bounds.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.compression;

import java.io.IOException;

public final class CompressMgr {
	public static byte[] CompressStream(byte[] bContent, int offset, int len) {
		byte[] bs = null;
		try {
			bs = GZipUtil.gZip(bContent, offset, len);
		} catch (IOException e) {
		}
		return bs;
	}

	public static byte[] UnCompressStream(byte[] bContent, int offset, int len) {
		byte[] ret = null;
		try {
			ret = GZipUtil.unGZip(bContent, offset, len);
		} catch (IOException e) {
		}
		return ret;
	}

}
