package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * Receives a finished image download from FaceManager on the UI thread, with the tag it was
 * queued under.
 */
public interface ImageCallback {

	void onResponse(String tag, Response response);
}
