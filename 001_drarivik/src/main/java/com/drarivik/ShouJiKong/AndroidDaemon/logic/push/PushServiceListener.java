package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.ArrayList;

/**
 * Subscribes to push channels by running one MessagePullThread.
 */
public final class PushServiceListener {

	private MessagePullThread task = null;

	/**
	 * Starts polling the given channels, blanks dropped. False when none remain. A poll thread
	 * still alive keeps its channels and only takes the listener and has its cancel flag cleared.
	 */
	public boolean connect(String[] params, PushMessageListener listener) {
		ArrayList<String> channels = new ArrayList<String>();
		for (String param : params) {
			if (param != null && param.trim().length() != 0) {
				channels.add(param);
			}
		}
		if (channels.size() == 0) {
			return false;
		}
		if (task != null && task.isAlive()) {
			task.setListener(listener);
			task.setCancelled(false);
		} else {
			task = new MessagePullThread(channels.toArray(new String[channels.size()]), this);
			task.setListener(listener);
			task.start();
			Logger.info("PushServiceListener", "Push service start!");
		}
		return true;
	}

	/**
	 * Flags the poll thread to stop and detaches its listener; it does not wait for the thread.
	 */
	public void disconnect() {
		if (task != null) {
			task.setCancelled(true);
			task.setListener(null);
		}
	}
}
