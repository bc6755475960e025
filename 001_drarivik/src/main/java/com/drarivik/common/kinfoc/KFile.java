/*
 * Writes cache files under the app's private files directory while holding a non-blocking file
 * lock, and reads a file back in chunks of at most MAX_FILE_LEN bytes.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public class KFile {
	/**
	 * Limits only the chunk size in readBuffer, not the total returned.
	 */
	public static final int MAX_FILE_LEN = 1024;
	private Context context = null;
	
	public KFile(Context context) {
		this.context = context;
	}
	
	public boolean saveCacheFile(String dirName, String fileName, byte[] content) throws IOException {
		boolean bReturn = false;
		// dirName must already exist under getFilesDir(), or opening the stream throws
		// FileNotFoundException.
		final File file = new File(context.getFilesDir().getAbsolutePath()
								   + File.separatorChar + dirName, fileName);
		FileOutputStream outStream = new FileOutputStream(file);
		// tryLock returns null instead of waiting when another process holds an overlapping lock;
		// then nothing is written and false is returned.
		final FileLock fl = outStream.getChannel().tryLock();;
		if (fl != null) {
			outStream.write(content);
			fl.release();
			bReturn = true;
		}
		outStream.close();
		return bReturn;
	}
	
    public static byte[] readBuffer(File file) throws IOException {
    	FileInputStream fis = new FileInputStream(file);
    	int len = fis.available();
    	len = (len > MAX_FILE_LEN ? MAX_FILE_LEN : len);
    	// An empty file, where available() reports 0, gives null instead of an empty array.
    	if (len > 0) {
    		byte[] b = new byte[len];
    		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    		// Example: a 3000-byte file gets a 1024-byte buffer and reads of 1024, 1024 and 952
    		// bytes, so the whole file is returned.
    		while (true) {
    			int readLen = fis.read(b);
    			if (readLen == -1) {
    				break;
    			}
    			byteArrayOutputStream.write(b, 0, readLen);
    		}
    		fis.close();
    		byte[] byteReturn = byteArrayOutputStream.toByteArray();
    		byteArrayOutputStream.close();
    		return byteReturn;
    	}
		fis.close();
		return null;
    }
}
