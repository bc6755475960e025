/*
 * Gzip helpers for byte ranges and files, built on the java.util.zip streams. The array methods
 * work in memory: gZip writes one gzip stream for the slice, and unGZip reads a slice back in
 * 1024-byte steps until end of data. The file methods read their input in chunks and pass each
 * chunk separately through the array methods, appending each result to the output file.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GZipUtil {

	private final static int MAXBUFFERSIZE = 0x400;

	public static byte[] gZip(byte[] bContent, int offset, int len) throws IOException {
		byte[] bs = null;
		
		// Null or out-of-range input returns null rather than throwing; len is also used as the
		// compressor's buffer size.
		if (null != bContent && offset >= 0 && bContent.length >= offset + len) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			GZIPOutputStream gzipOut = new GZIPOutputStream(out, len);
			gzipOut.write(bContent, offset, len);
			
			gzipOut.finish();
			gzipOut.close();

			bs = out.toByteArray();
			out.close();
		}

		return bs;
	}

	public static void gZipFile(String srcFilePath, String gZipFilePath)
			throws Exception {
		File file = new File(srcFilePath);
		if (file.exists()) {
			File gZipFile = new File(gZipFilePath);
			// An existing target is kept, but the FileOutputStream below truncates it, so earlier
			// content is replaced.
			if (!gZipFile.exists()) {
				gZipFile.createNewFile();
			}
			FileOutputStream outGZip = new FileOutputStream(gZipFile);

			// The path is split into folder and name for the private overload, which joins them
			// again.
			gZipFile(file.getParent() + File.separator, file.getName(), outGZip);

			outGZip.close();
		}
	}

	private static void gZipFile(String folderPath, String filePath,
			FileOutputStream gZipOut) throws Exception {
		if (null == gZipOut) {
			return;
		}

		File file = new File(folderPath + filePath);
		if (file.isFile()) {
			FileInputStream inputStream = new FileInputStream(file);
			// The buffer is sized once from available(), and each read of at most that size
			// becomes its own gzip stream, so two chunks yield two concatenated streams; with
			// available() 0 the read returns 0 and nothing is written.
			int len = inputStream.available();
			byte[] buffer = new byte[len];
			for (;;) {
				len = inputStream.read(buffer);
				if (len <= 0) {
					break;
				}
				byte[] gZipStream = gZip(buffer, 0, len);
				if (null != gZipStream) {
					gZipOut.write(gZipStream, 0, gZipStream.length);
					gZipOut.flush();
				}
			}
			inputStream.close();
		}
	}

	public static byte[] unGZip(byte[] bContent, int offset, int len)
			throws IOException {

		if (null != bContent &&
				bContent.length > offset && bContent.length >= offset + len) {
			ByteArrayInputStream in = new ByteArrayInputStream(bContent,
					offset, len);
			GZIPInputStream gzipIn = new GZIPInputStream(in);
			DataInputStream dataIn = new DataInputStream(gzipIn);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[MAXBUFFERSIZE];
			int count = 0;
			for (;;) {
				count = dataIn.read(data, 0, MAXBUFFERSIZE);
				if (count == -1) {
					break;
				}
				out.write(data, 0, count);
			}

			out.flush();
			byte[] bs = out.toByteArray();
			out.close();

			dataIn.close();
			gzipIn.close();
			in.close();
			System.gc();

			return bs;
		}
		
		return null;
	}

	private static void unGZipFile(InputStream input, String outPathString)
			throws Exception {
		File file = new File(outPathString);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		int len = input.available();
		byte[] buffer = new byte[len];
		for (;;) {
			len = input.read(buffer);
			if (len <= 0) {
				break;
			}
			byte[] gZipStream = unGZip(buffer, 0, len);
			if (null != gZipStream) {
				out.write(gZipStream, 0, gZipStream.length);
				out.flush();
			}
		}
		out.close();
	}

	public static void unGZipFile(String gZipFileString, String outPathString)
			throws Exception {
		File file = new File(gZipFileString);
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			unGZipFile(in, outPathString);
			in.close();
		}
	}
}
