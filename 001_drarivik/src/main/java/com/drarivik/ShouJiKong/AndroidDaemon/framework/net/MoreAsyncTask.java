/*
 * Wraps doInBackground in a FutureTask that a ThreadPoolManager pool runs, then hands the outcome
 * to the main thread. When the task completes, done() collects the result and posts one runnable
 * through a lazily created main-looper Handler. That runnable calls onCancelled or onPostExecute.
 * Nothing runs until executeOnPool is called. Because the FutureTask is a single final field, each
 * instance can run at most once.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground on a ThreadPoolManager pool and delivers onPostExecute, or onCancelled after
 * a successful cancel, on the main thread.
 */
public abstract class MoreAsyncTask {
	/**
	 * Shared by every task and created on first use by getMainHandler rather than at class load.
	 */
	private static Handler mainHandler = null;

	/**
	 * The same FutureTask is both handed to the pool and used for cancel and isCancelled, so those
	 * calls act on the running work.
	 */
	private final FutureTask<Object> future = new FutureTask<Object>(
			new Callable<Object>() {
				@Override
				public Object call() {
					return doInBackground();
				}
			}) {
		@Override
		protected void done() {
			// Stays null when get() fails, so a cancelled or interrupted task passes null onward.
			Object result = null;
			try {
				result = get();
			} catch (CancellationException e) {
				// onCancelled follows
			} catch (InterruptedException e) {
				// Restores the interrupt flag that get() cleared, so the pool thread still sees
				// it.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// The throw leaves done() on the pool thread before anything is posted, so neither
				// callback runs for a failed doInBackground.
				throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
			}
			final Object output = result;
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					// Decides on the main thread, so a task cancelled before it completed gets
					// onCancelled and never sees the null result.
					if (isCancelled()) {
						onCancelled();
					} else {
						onPostExecute(output);
					}
				}
			});
		}
	};

	/**
	 * Synchronized so two tasks completing together cannot each create a Handler.
	 */
	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return future.isCancelled();
	}

	/**
	 * Returns false when the task has already finished; a task still waiting in its pool never
	 * runs.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * Pool 0 is ThreadPoolManager's bounded pool, 1 its unbounded pool.
	 */
	public final void executeOnPool(int pool, Void... params) {
		// Only 0 selects the bounded pool; every other value, negative ones included, goes to the
		// unbounded pool.
		if (pool == 0) {
			ThreadPoolManager.getInstance().executeBounded(future);
		} else {
			ThreadPoolManager.getInstance().executeUnbounded(future);
		}
	}
}
