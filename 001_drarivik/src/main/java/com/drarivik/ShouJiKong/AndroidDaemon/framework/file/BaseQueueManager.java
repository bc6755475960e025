package com.drarivik.ShouJiKong.AndroidDaemon.framework.file;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedList;

/**
 * All access to the item list locks the list itself. A single QueueThread drains it and exits once
 * the list is empty.
 */
public abstract class BaseQueueManager {
	private QueueThread queueThread = null;

	protected LinkedList<BaseQueue> queue = new LinkedList<BaseQueue>();

	/**
	 * A new worker starts only if there is none or the last one has ended or is stopping, so
	 * adding items restarts draining. Under the queue lock, where the worker decides to stop.
	 */
	private void startThread(Context context) {
		synchronized (this.queue) {
			if ((this.queueThread == null) || (!this.queueThread.isAlive()) || (!this.queueThread.running)) {
				this.queueThread = new QueueThread(this, context);
				this.queueThread.running = true;
				this.queueThread.start();
			}
		}
	}

	/**
	 * Null items are dropped. Callers hold the queue lock.
	 */
	private void addLocal(BaseQueue item) {
		if (item != null)
			this.queue.add(item);
	}

	protected final int getQueueSize() {
		int i = 0;
		i = this.queue.size();
		return i;
	}

	/**
	 * Inserts at the head so this item is handled next.
	 */
	public final void addFirst(BaseQueue baseQueue, Context context) {
		synchronized (this.queue) {
			if (baseQueue != null) {
				this.queue.add(0, baseQueue);
			}
		}
		startThread(context);
	}

	public void addAll(Collection<BaseQueue> queues, Context context) {
		synchronized (this.queue) {
			for (BaseQueue localIterator : queues)
				addLocal(localIterator);
		}
		startThread(context);
	}

	public boolean handleItem(Object item, Context context) {
		return false;
	}

	public void onQueueEmpty() {

	}

	public final void enqueue(BaseQueue query, Context context) {
		synchronized (this.queue) {
			addLocal(query);
		}
		startThread(context);
	}

	/**
	 * Asks the worker to stop after its current item and does not wait for it.
	 */
	public void clear() {
		synchronized (this.queue) {
			this.queue.clear();
		}
		if (this.queueThread != null)
			this.queueThread.running = false;
	}
}
