/*
 * Downloads one image with a GET request and writes the raw bytes to a chosen file through
 * FileCache. The caller must set the URL, the target file and the callback before the request is
 * sent, because the base class reads them back through getUrl and handleData.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.FileCache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;

import java.io.File;

public class FaceHttpService extends HttpManager {
    private static final String TAG = "FaceHttpService";

    private String mFaceUrl = null; // the user face image url
    private File mImageSaveFile = null; // the user face image save file
    private ImageLoader.ImageCallback mCallback = null; // return the user face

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
        return mFaceUrl;
    }

    @Override
    public String getBody() {
        return null;
    }

    /**
     * is use cache file
     */
    @Override
    public boolean getIsUseCache() {
        return false;
    }

    /**
     * operate the user face data
     */
    @Override
    public Object handleData(Response response, boolean isSuccess) {
        // Nothing is written when the request fails, no save file was set, or no bytes came back.
        if (isSuccess && mImageSaveFile != null) {
            byte[] imageByteData = response.getByteData();
            if (imageByteData != null) {
                FileCache.getFileCache().saveFile(mImageSaveFile.getPath(),
                        imageByteData);
            }
        }
        // The callback is returned even on failure, so the receiver always gets it and must check
        // the file itself.
        return mCallback;
    }

    /**
     * set the user face url
     * @param faceUrl the user face url
     */
    public void setFaceUrl(String faceUrl) {
        mFaceUrl = faceUrl;
    }

    /**
     * the user face image save file
     * @param file
     */
    public void setImageSaveFile(File file) {
        mImageSaveFile = file;
    }

    public void setImageCallback(ImageLoader.ImageCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getConnectTimeoutTime() {
        // Connect waits 30 seconds and the read waits 60, to leave room for slow image transfers.
        return 30 * 1000;
    }

    @Override
    public int getReadDataTimeoutTime() {
        return 60 * 1000;
    }
    
    @Override
	public boolean getIsReportData() {
		return false;
	}
}
