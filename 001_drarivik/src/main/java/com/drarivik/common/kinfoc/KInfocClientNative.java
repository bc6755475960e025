/*
 * getData builds a post with one record by passing getOneData's line to getAllData with a count of
 * 1. getAllData writes the count it is given without counting the records. A batch is built by
 * joining several getOneData outputs and passing how many there are.
 */
package com.drarivik.common.kinfoc;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Encodes report records for upload. No native library exists, so this is done here in Java, as
 * UTF-8 text: a record is one line "table TAB data", and a post is a header line
 * "productId TAB count TAB public data" followed by its records. filePath is not needed by this
 * encoding.
 */
class KInfocClientNative {

	/**
	 * Shared by every client instance. Nothing is reported or cached while it is false.
	 */
	static boolean mInited = false;

	byte[] getOneData(String tableName, String dataString, String filePath) {
		// Example: table "t" and data "a=1" give the bytes of "t\ta=1\n".
		return toBytes(tableName + "\t" + dataString + "\n");
	}

	byte[] getAllData(byte[] records, int count, String dataPublic, int productId,
			String filePath) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: productId 1, count 2 and public data "p" give the header "1\t2\tp\n", which
		// comes before the record bytes.
		byte[] header = toBytes(productId + "\t" + count + "\t" + dataPublic + "\n");
		out.write(header, 0, header.length);
		// records is written whole; a null array throws NullPointerException at records.length.
		out.write(records, 0, records.length);
		return out.toByteArray();
	}

	/**
	 * One record as a post of its own.
	 */
	byte[] getData(String tableName, String dataString, String dataPublic, int productId,
			String filePath) {
		return getAllData(getOneData(tableName, dataString, filePath), 1, dataPublic, productId,
				filePath);
	}

	private static byte[] toBytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this fallback to the default charset does not
			// run in practice.
			return text.getBytes();
		}
	}
}
