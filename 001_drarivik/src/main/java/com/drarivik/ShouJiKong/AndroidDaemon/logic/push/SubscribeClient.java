package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送订阅客户端
 */
public class SubscribeClient {

	private static final String TAG = "SubscribeClient";

	private List<String> mChannels = null;

	private PullMsgThread mTask = null;

	public SubscribeClient(Context ctx) {
		super();
		mChannels = new ArrayList<String>();
	}

	/**
	 * Drops null and blank ids, and returns false without starting anything when none remain. If
	 * the pull thread is still alive, only its cancel flag is cleared and the given handler is
	 * registered; its channels stay as first given.
	 */
	public boolean publishToTopics(String[] idParams, SimpleSubscribeCallback simpleHandler) {
		boolean nRet = false;
		mChannels.clear();
		for (String string : idParams) {
			if (string != null && string.trim().length() != 0) {
				mChannels.add(string);
			}
		}
		if (mChannels.size() > 0) {
			String[] channels = new String[mChannels.size()];
			mChannels.toArray(channels);
			if (mTask != null && mTask.isAlive()) {
				Log.debug(TAG, "thread exist!");
				mTask.setCancelled(false);
				mTask.registerSimpleHandler(simpleHandler);
				nRet = true;
			} else {
				mTask = new PullMsgThread(channels, SubscribeClient.this);
				mTask.setCancelled(false);
				mTask.registerSimpleHandler(simpleHandler);
				mTask.start();
				Log.info(TAG, "Push service start!");
				nRet = true;
			}

		}

		return nRet;
	}

	/**
	 * Only flags the thread and detaches its handler. It does not wait for the thread to stop, so
	 * a later publishToTopics may still find it alive.
	 */
	public void cancel() {
		if (mTask != null && !mTask.isCanceled()) {
			mTask.setCancelled(true);
		}
		mChannels.clear();
		if (mTask != null) {
			mTask.registerSimpleHandler(null);
		}
		Log.info(TAG, "Push service canceling...!");
	}

	public void canceled() {
		Log.info(TAG, "Push service canceled!");
	}

}
