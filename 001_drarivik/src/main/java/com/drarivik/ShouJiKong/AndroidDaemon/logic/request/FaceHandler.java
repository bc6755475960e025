package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;

/**
 * what 0 delivers a finished download to ImageCallback.onResponse with the task's tag;
 * FaceManager posts it only when a listener is set.
 */
final class FaceHandler implements MessageCallback {

	final FaceManager manager;

	private FaceHandler(FaceManager manager) {
		this.manager = manager;
	}

	FaceHandler(FaceManager manager, byte unused) {
		this(manager);
	}

	@Override
	public void handle(Message msg) {
		switch (msg.what) {
		case 0: {
			if (msg.obj != null) {
				if (msg.obj instanceof UpgradeResultMessage) {
					UpgradeResultMessage result = (UpgradeResultMessage) msg.obj;
					result.listener.onResponse(result.tag, result.response);
				}
			}
		}
			break;
		case 1: {
			// State updates are read but not forwarded.
			if (msg.obj != null) {
				if (msg.obj instanceof ImageStateMessage) {
					ImageStateMessage result = (ImageStateMessage) msg.obj;
					ImageCallback listener = result.listener;
					int state = result.state;
					String tag = result.tag;
					long downloaded = result.downloaded;
					long total = result.total;
				}
			}
		}
			break;
		}
	}
}
