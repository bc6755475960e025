/*
 * Computes MD5 digests of a file or an input stream, feeding 1024-byte chunks into a
 * MessageDigest. The two file variants return null when the path is not a regular file or when
 * hashing fails, and they log the exception. The stream variant returns an empty string for a null
 * stream and passes failures to the caller. Only getStreamMD5 closes a stream it did not open.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    
    private static final String TAG = "Md5Util";
    /**
     * 计算文件MD5
     */
    public static String getFileMD5(File file) throws IOException {
        // Directories, missing files and logged read or digest errors all give null, but an
        // IOException thrown by close() in the finally block still reaches the caller.
        String result = null;
        if (file.isFile()) {
            FileInputStream fis = null;
            byte[] buffer = new byte[1024];
            int len;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                
                // read returns -1 only at end of stream, so a zero-length file still gives a valid
                // digest of empty input.
                while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                    digest.update(buffer, 0, len);
                }
                // Signum 1 keeps the digest positive, and the format pads leading zero digits,
                // so the hex string is always 32 characters.
                BigInteger bigInt = new BigInteger(1, digest.digest());
                result = String.format("%032x", bigInt);
            } catch (Exception e) {
                Log.printStackTrace(TAG, e);
            } finally{
                if(fis != null){
                    fis.close();
                    fis = null;
                }
            }
        }
        return result;
    }
    
    /**
     * 计算文件MD5
     */
    public static byte[] getFileMD5Bytes(File file) {
        // Returns the raw 16-byte digest instead of hex, or null, and swallows close failures, so
        // unlike getFileMD5 it never throws a checked exception.
        byte[] result = null;
        if (file.isFile() && file.exists()) {
            FileInputStream fis = null;
            byte[] buffer = new byte[1024];
            int len;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } catch (Exception e) {
                Log.printStackTrace(TAG, e);
                // Nulling the digest on failure makes a partly read file return null rather than a
                // digest of the bytes read so far.
                digest = null;
            } finally{
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {}
                    fis = null;
                }
            }
            
            if (digest != null) {
                // The digest is taken only after the stream is closed; digest() also resets the
                // MessageDigest.
                result = digest.digest();
            }
        }
        return result;
    }
    
    public static String getStreamMD5(InputStream inputStream) throws NoSuchAlgorithmException, IOException {
        // An unavailable MD5 algorithm or a read error propagates, and in that case the stream is
        // left open.
        String result = "";
        if (inputStream != null) {
            byte[] buffer = new byte[1024];
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int len = inputStream.read(buffer);
            while (len > 0) {
                messagedigest.update(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            // Hex encoding goes through StringUtil.toHexString, not the String.format padding used
            // in getFileMD5.
            result = StringUtil.toHexString(messagedigest.digest());
            inputStream.close();
        }
        return result;
    }
}
