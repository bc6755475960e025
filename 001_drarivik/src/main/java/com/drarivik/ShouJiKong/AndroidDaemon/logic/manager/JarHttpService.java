/*
 * Configures a GET download of a jar URL as raw stream bytes, with caching off, data reporting on
 * and timeouts of 30 * 1000 and 60 * 1000, and writes the returned bytes to the file given to
 * setJarSaveFile. handleData returns Boolean true only when that write succeeded. It returns false
 * when the write fails, when no save file is set, or when the response carries no bytes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbPath;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class JarHttpService extends HttpManager {
	
	private String mJarUrl = null;
	private File mJarSaveFile = null;
	
	private static final String TAG = "JarHttpService";
	
	@Override
	public boolean isNeedByte() {
		return true;
	}
	
	@Override
	public Request.RequestMethod getRequestMethod() {
		return Request.RequestMethod.GET;
	}

	@Override
	public Request.ContentType getContentType() {
		return Request.ContentType.STREAM;
	}

	@Override
	public String getUrl() {
		return mJarUrl;
	}

	@Override
	public String getBody() {
		return null;
	}
	
	@Override
	public boolean getIsUseCache() {
		return false;
	}

	@Override
	public Object handleData(Response response, boolean isSuccess) {
		// Nothing is written unless the caller reports success and a save file was set.
		if (isSuccess && mJarSaveFile != null) {
			byte[] jarData = response.getByteData();
			if (jarData != null) {
				return saveFile(mJarSaveFile.getPath(),jarData);
			}
		}
		return false;
	}
	
	/**
	 * An empty path or empty data returns false before any stream is opened; isSuccess becomes
	 * true only after both write and flush return, and the finally block closes the stream either
	 * way.
	 */
	private boolean saveFile(String path, byte[] data) {
		if(path == null || path.length() <= 0 || data == null || data.length <= 0)
			return false;
		
		OutputStream outputStream = null;
		boolean isSuccess = false;
		try {
			outputStream = DbPath.GetFileOutputStream(path, false);
			outputStream.write(data);
			outputStream.flush();
			isSuccess = true;
		} catch (IOException e) {
            Log.printStackTrace(TAG, e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
	                Log.printStackTrace(TAG, e);
	            }
			}
		}
		return isSuccess;
	}

	public void setJarUrl(String jarUrl) {
		mJarUrl = jarUrl;
	}

	public void setJarSaveFile(File jarSaveFile) {
		mJarSaveFile = jarSaveFile;
	}
	
	@Override
	public int getConnectTimeoutTime() {
		return 30 * 1000;
	}

	@Override
	public int getReadDataTimeoutTime() {
		return 60 * 1000;
	}

	@Override
	public boolean getIsReportData() {
		return true;
	}

}
