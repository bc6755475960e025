/*
 * Queues image downloads, runs at most three at a time, and writes each one to a target file
 * through ImageDownloadRequest. enqueue drops a request whose tag and URL match a queued task;
 * otherwise it sends the request at once or parks it. onResult frees a slot, removes the finished
 * task and starts one waiting task. It then posts the result to the UI side through FaceHandler.
 * The task list and sentCount are the shared state, and most reads and writes of them happen while
 * holding the list's monitor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class FaceManager implements ResponseListener {

	/**
	 * Holds both running tasks (request set) and waiting ones (request null). Running tasks are
	 * appended at the tail and waiting ones are inserted at the head.
	 */
	private LinkedList<ImageTask> pendingTasks;

	private FaceHandler uiHandler;

	/**
	 * Number of requests sent and not yet finished or cancelled. Wherever it is lowered it is
	 * clamped at zero.
	 */
	private int sentCount;

	/**
	 * Grows by one for each accepted task and is passed as the sequence to send2, so onResult and
	 * onStateChange can find the task by id.
	 */
	private int nextId;

	/**
	 * While true, neither enqueue nor dispatchNext starts a new request.
	 */
	private boolean paused;

	private static FaceManager instance = null;

	/**
	 * Creates the single instance lazily. The method is already synchronized, so the inner lock
	 * repeats the same guard.
	 */
	public synchronized static FaceManager getInstance() {
		if (instance == null) {
			synchronized (FaceManager.class) {
				if (instance == null) {
					instance = new FaceManager();
				}
			}
		}

		return instance;
	}

	private FaceManager() {
		this.pendingTasks = new LinkedList<ImageTask>();
		this.uiHandler = new FaceHandler(this, (byte) 0);

		this.sentCount = 0;
		this.nextId = 0;
		this.paused = false;
	}

	// Helpers ======================================================================

	private ImageTask takeTask(int id, boolean remove) {
		// Linear search by id. With remove false the task stays queued, as onStateChange needs.
		// Returns null for an unknown id.
		if (pendingTasks == null) {
			return null;
		}

		ImageTask task = null;

		Iterator<ImageTask> iterator = pendingTasks.iterator();
		while (iterator.hasNext()) {
			task = iterator.next();
			if (task == null) {
				continue;
			}

			if (id == task.id) {
				if (remove) {
					iterator.remove();
				}
				return task;
			}
		}

		return null;
	}

	/**
	 * Starts at most one task per call: the first task from the head that has no request. Because
	 * waiting tasks are inserted at the head, the most recently queued waiting task runs first.
	 * Both callers hold the list's lock.
	 */
	private void dispatchNext() {
		if (paused) {
			return;
		}

		Iterator<ImageTask> iterator = pendingTasks.iterator();
		while (iterator.hasNext()) {
			ImageTask task = iterator.next();

			// A non-null request marks a task already sent; pause clears it so a cancelled task
			// can be sent again.
			if ((null == task) || (task.request != null)) {
				continue;
			}

			task.request = new ImageDownloadRequest();
			task.request.setTargetFile(task.targetFile);

			task.request.setCallback(task.callback);
			task.request.setUrl(task.key);
			task.request.send2(this, task.id, null);

			sentCount++;
			break;
		}
	}

	// Actions ======================================================================

	public void enqueue(ImageCallback listener, String tag, String url, File targetFile, CacheCallback callback) {
		// A blank URL is ignored, with no callback of any kind.
		if (StringUtil.isBlank(url)) {
			return;
		}
		
		synchronized (pendingTasks) {

			// 添加队列前判断队列里面有没有正在执行的同样网络请求的任务,如果有的话不添加执行
			boolean temp = false;
			// A new task is dropped when a queued task has the same non-empty tag and the same
			// URL. For example, with tag "icon1" and URL u already queued, a second enqueue of
			// "icon1" and u does nothing. An empty tag never counts as a duplicate.
			for (ImageTask imageTask : pendingTasks) {
                if (imageTask != null) {
					String tempTag = imageTask.tag;
					if (!tag.equals("") && !"".equals(tempTag) && tempTag.equals(tag)
							&& imageTask.key.compareTo(url) == 0) {
						Logger.debug("FaceManager", tempTag + "," + imageTask.key);
						temp = true;
						break;
					}
				}
			}
			if (!temp) {
				Logger.info("FaceManager","task count is:" + pendingTasks.size() + ", sendedNum is:" + sentCount);
			ImageTask task = new ImageTask(this, (byte) 0);
			task.id = nextId++;
			task.tag = tag;
			task.key = url;
			task.targetFile = targetFile;
			task.callback = callback;
			task.listener = listener;

			// At most 3 downloads run at once; the rest wait at the head of the queue.
			if (sentCount < 3 && !paused) {
				// 开始网络请求
				task.request = new ImageDownloadRequest();
				task.request.setUrl(url);
				task.request.setCallback(callback);
				Logger.info("imageSaveFile", targetFile != null ? targetFile.getPath() : null);
				task.request.setTargetFile(targetFile);
				task.request.send2(this, task.id, null);

				sentCount++;

				pendingTasks.add(task);
			} else {
				// Otherwise the task waits at the head. For example, with sentCount already at 3,
				// a fourth task lands here and dispatchNext starts it when one of the three
				// finishes.
				pendingTasks.add(0, task);
			}
			Logger.debug("FaceManager", task.tag + "," + task.key);
			}
		}
	}

	/**
	 * Sets paused, then cancels every running request, frees its slot and clears the request so
	 * the task can be dispatched again later.
	 */
	public void pause() {
		// Set first so that dispatchNext, reached through onResult, starts nothing from now on.
		paused = true;

		if (sentCount > 0) {
			// Cancel all.
			synchronized (pendingTasks) {
				LinkedList<ImageTask> list = pendingTasks;
				int i = 0;
				while (i < list.size()) {
					ImageTask task = list.get(i);
					if (task != null && task.request != null) {
						// When cancel(false) returns false, the task keeps running and stays
						// counted. When it succeeds, the same index is visited again, now with a
						// null request, and passes through the else branch.
						if (!task.request.cancel(false)) {
							i++;
						} else {
							task.request = null;
							Logger.info("FaceManager","cancel get image request!");
							sentCount--;
							if (sentCount < 0) {
								sentCount = 0;
							}
						}
					} else {
						i++;
					}
				}
			}
			Logger.info("FaceManager","iamge get pause!");
		}
	}

	/**
	 * Clears paused, but restarts dispatching only when no request is counted as in flight, and
	 * then starts a single task. The rest follow one per result in onResult.
	 */
	public void resume() {
		paused = false;
		Logger.info("FaceManager","iamge get resume!, sendedNum is:" + sentCount);
		if (sentCount <= 0) {
			Logger.info("FaceManager","iamge get resume!");
			synchronized (pendingTasks) {
				dispatchNext();
			}
		}
	}

	/**
	 * Drops waiting tasks and cancels running ones; a task whose request has already finished
	 * stays so its result can still be matched.
	 */
	public void cancelAll() {
		synchronized (pendingTasks) {
			LinkedList<ImageTask> list = pendingTasks;
			int i = 0;
			// Removing at i shifts the next task into i, so i advances only when a task is kept.
			while (i < list.size()) {
				ImageTask task = list.get(i);
				if (task != null && task.request != null) {
					if (task.request.cancel(false)) {
						list.remove(i);
						Logger.info("FaceManager","cancel get image request!");
						sentCount--;
						if (sentCount < 0) {
							sentCount = 0;
						}
					} else {
						i++;
					}
				} else {
					// Waiting tasks have no request, so they are dropped without any callback.
					list.remove(i);
					Logger.info("FaceManager","cancel get image request!");
				}
			}
		}
	}

	// Responses ======================================================================

	@Override
	public void onResult(int task_id, Response response) {
		// A null response is ignored entirely: no slot is freed and nothing is dispatched.
		if (response == null) {
			return;
		}

		ImageTask task = null;

		synchronized (pendingTasks) {

			// A cancelled response is not counted down here, because pause and cancelAll already
			// lower sentCount when cancel(false) succeeds. The task is also not removed here.
			if (ResponseCode.Canced != response.getResponseCode()) {

				// Update counter.
				sentCount--;
				if (sentCount < 0) {
					sentCount = 0;
				}

				task = takeTask(task_id, true);

				// Dispatch next.
				dispatchNext();
			} else {
				dispatchNext();
			}
		}

		// The UI notification happens outside the lock and is posted only when the task was found
		// and has a listener.
		if (task != null) {
			// Notify UI.
			if (task.listener != null) {
				Message msg = new Message();
				msg.what = 0;
				UpgradeResultMessage result = new UpgradeResultMessage(this, (byte) 0);
				result.listener = task.listener;
				result.tag = task.tag;
				result.response = response;
				msg.obj = result;
				UiManager.getInstance().sendMessage(msg, uiHandler);
			}
		} else {
			if (ResponseCode.Canced != response.getResponseCode()) {

				Logger.info("FaceManager","error, Unexpected!");
			}
		}
	}

	@Override
	public void onStateChange(int state, int task_id, long received, long total) {
		ImageTask task = null;

		synchronized (pendingTasks) {
			// Looks the task up without removing it, because the download is still in progress.
			task = takeTask(task_id, false);
		}

		if (task != null) {
			// Notify UI.
			if (task.listener != null) {
				Message msg = new Message();
				msg.what = 0;
				ImageStateMessage result = new ImageStateMessage(this, (byte) 0);
				result.listener = task.listener;

				result.tag = task.tag;
				result.state = state;
				result.downloaded = received;
				result.total = total;
				msg.obj = result;

				UiManager.getInstance().sendMessage(msg, uiHandler);
			}
		} else {
			Logger.info("FaceManager", "error, Unexpected!");
		}
	}

}
