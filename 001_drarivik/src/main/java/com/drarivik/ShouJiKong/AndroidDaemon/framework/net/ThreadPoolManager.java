/*
 * Holds two executors sharing one thread factory that names threads "MoreAsyncTask #n": one queues
 * at most 4 waiting tasks, the other has no queue limit. executeBounded and executeUnbounded
 * rebuild their executor if shutdownAll has run, reusing the same queue object.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
	private static ThreadPoolManager instance = null;
	private ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		@Override
		public final Thread newThread(Runnable runnable) {
			return new Thread(runnable, "MoreAsyncTask #"
					+ this.counter.getAndIncrement());
		}
	};
	private BlockingQueue<Runnable> boundedQueue = null;
	public ThreadPoolExecutor boundedExecutor = null;
	private BlockingQueue<Runnable> unboundedQueue = null;
	public ThreadPoolExecutor unboundedExecutor = null;

	public ThreadPoolManager() {
		// With 4 core threads and a 4-slot queue, tasks five to eight wait, later ones start extra
		// threads up to 64, and beyond 64 running plus 4 waiting ThreadPoolExecutor's default
		// policy rejects the task with RejectedExecutionException.
		this.boundedQueue = new LinkedBlockingQueue(4);
		this.boundedExecutor = new ThreadPoolExecutor(4, 64, 1L,
				TimeUnit.SECONDS, this.boundedQueue, this.threadFactory);
		// An unlimited queue never fills, so this executor keeps at most its 4 core threads and
		// further tasks wait in order.
		this.unboundedQueue = new LinkedBlockingQueue();
		this.unboundedExecutor = new ThreadPoolExecutor(4, 64, 1L,
				TimeUnit.SECONDS, this.unboundedQueue, this.threadFactory);
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null)
			instance = new ThreadPoolManager();
		return instance;
	}

	public final synchronized void executeBounded(Runnable runnable) {
		if ((this.boundedExecutor == null)
				|| (this.boundedExecutor.isShutdown()))
			this.boundedExecutor = new ThreadPoolExecutor(4, 64, 1L,
					TimeUnit.SECONDS, this.boundedQueue, this.threadFactory);
		this.boundedExecutor.execute(runnable);
	}

	/**
	 * Interrupts running tasks and drops queued ones; the next execute call builds a fresh
	 * executor over the same, now empty, queue.
	 */
	public final void shutdownAll() {
		if (this.boundedExecutor != null) {
			this.boundedExecutor.shutdownNow();
			this.boundedExecutor = null;
		}
		if (this.boundedQueue != null) {
			this.boundedQueue.clear();
		}

		if (this.unboundedExecutor != null) {
			this.unboundedExecutor.shutdownNow();
			this.unboundedExecutor = null;
		}
		if (this.unboundedQueue != null) {
			this.unboundedQueue.clear();
		}
	}

	public final synchronized void executeUnbounded(Runnable runnable) {
		if ((this.unboundedExecutor == null)
				|| (this.unboundedExecutor.isShutdown()))
			this.unboundedExecutor = new ThreadPoolExecutor(4, 64, 1L,
					TimeUnit.SECONDS, this.unboundedQueue, this.threadFactory);
		this.unboundedExecutor.execute(runnable);
	}
}
