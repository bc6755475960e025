package com.drarivik.ShouJiKong.AndroidDaemon.framework.file;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * Takes items from the head one at a time, pausing 100 ms between them. It stops once a handled
 * item leaves the list empty and it is still empty after onQueueEmpty.
 */
final class QueueThread extends Thread {
	final BaseQueueManager owner;
	public boolean running = false;
	public Context context = null;

	public QueueThread(BaseQueueManager base, Context context) {
		this.owner = base;
		this.context = context;
	}

	@Override
	public final void run() {
		BaseQueue query = null;
		int queueSize = 0;
		Logger.info("QueueThread", "QueueThread run!");
		while (this.running) {
			query = null;
			synchronized (this.owner.queue) {
				if (this.owner.queue.size() > 0) {
					query = (BaseQueue) this.owner.queue.get(0);
					this.owner.queue.remove(0);
				}
			}
			if (query != null)
				this.owner.handleItem(query, context);
			synchronized (this.owner.queue) {
				queueSize = this.owner.getQueueSize();
			}
			// onQueueEmpty runs on this worker thread, not the caller's.
			if (queueSize == 0) {
				Logger.info("QueueThread", "QueueThread QUERY finish!");
				this.owner.onQueueEmpty();
				// Items added meanwhile are handled by this worker, which startThread saw running.
				synchronized (this.owner.queue) {
					if (this.owner.getQueueSize() == 0)
						this.running = false;
				}
			} else
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					Logger.logException("BaseQueueManager", e);
				}
		}
		Logger.info("QueueThread", "QueueThread over!");
	}
}
