/*
 * Background decoder that turns queued CacheItem requests into scaled bitmaps and hands them to
 * the UI side in batches. submitRequest validates and de-duplicates a request, inserts it into
 * pendingRequests under lock and wakes the worker thread. That thread runs ImageConvertRunnable,
 * decodes outside the lock and passes each ImageResult to dispatchResults. dispatchResults groups
 * results and sends them as one Message to ImageResultHandler through UiManager. pendingRequests,
 * running and notEmpty are shared with the worker; readyResults and lastSendTime change only
 * through dispatchResults.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageConvertEngine {
	
	private static ImageConvertEngine instance = null;
	
	ArrayList<CacheItem> pendingRequests = new ArrayList<CacheItem>();
	
	Lock lock = new ReentrantLock();
	
	final Condition notEmpty = lock.newCondition();
	
	private Thread workerThread = null;
	
	boolean running = false;
	
	private ImageResultHandler messageHandler = new ImageResultHandler(this);
	
	private ArrayList<ImageResult> readyResults = new ArrayList<ImageResult>();
	
	/**
	 * Time of the last throttled send. Starting at 0 means the first result is sent at once.
	 */
	private long lastSendTime = 0;
	
	private ImageConvertEngine() {
		//启动工作线程进行图片缓冲处理
		if (!running) {
			running = true;
			workerThread = new Thread(new ImageConvertRunnable(this));
			workerThread.start();
		}
	}

	public static synchronized ImageConvertEngine getInstance() {
		if (null == instance) {
			instance = new ImageConvertEngine();
		}
		return instance;
	}
	
	/**
	 * Unless flushAll is set, results are held while less than 500 ms has passed since the last
	 * send. After a send at time T, results at T+200 and T+400 are held, and one at T+600 sends
	 * all three in one message. A fresh list is sent, so clearing readyResults leaves the message
	 * payload intact.
	 */
	void dispatchResults(boolean flushAll, ImageResult oneResult) {
		//尝试把结果加入结果缓存队列
		if (null != oneResult) {
			readyResults.add(oneResult);
		}
		
		if (readyResults.size() > 0) {
			ArrayList<ImageResult> sResults = new ArrayList<ImageResult>();
			
			if (flushAll) {
				sResults.addAll(readyResults);
			} else {
				//检查时间间隔，如果间隔时间相差大于一定时间，则全部更新
				long currentTime = System.currentTimeMillis();
				long diffTime = Math.abs(currentTime - lastSendTime);
				if (diffTime >= 500) {
					
					sResults.addAll(readyResults);
					lastSendTime = currentTime;
				}
			}
			
			if (sResults.size() > 0) {
				Logger.logDebug("ConvertImageEngine", "update ui bitmap size:" + sResults.size());
				//主线程UI更新
				Message message = new Message();
				message.what = 0;
				message.obj = sResults;
				UiManager.getInstance().sendMessage(message, messageHandler);
				readyResults.clear();
			}
		}
	}
	
	/**
	 * Drops queued requests whose status equals position and ignores negative positions. The head
	 * entry stays queued but loses its callback, so its decoded bitmap yields no result.
	 */
	public final void cancelRequests(int position) {
		if (position >= 0) {
			lock.lock();
			int index = 0;
			while (index < this.pendingRequests.size()) {
				CacheItem item = this.pendingRequests.get(index);
				if (null != item) {
					if (item.status == position) {
						if (index != 0) {
							// continue skips the increment because the removal shifts the next
							// entry into index.
							this.pendingRequests.remove(index);
							continue;
						} else {
							item.callback = null;
						}
					}
					index ++;
				}
			}
			lock.unlock();
		}
	}
	
	public final void submitRequest(CacheItem item) {
		if (null != item) {
			//判断是否已经在队列中
			boolean needRemove = false;
			// Rejected without queueing: negative status, empty url, missing callback,
			// non-positive size, priority -1, priority 0 without a path, or priority 1 without
			// byte data. ImageConvertRunnable decodes priority 0 from path and priority 1 from
			// data.
			if (item.status < 0 || 
					(null == item.url || item.url.equals("")) || 
					null == item.callback || item.width <= 0 || item.height <= 0 || 
					-1 == item.priority || (0 == item.priority 
							&& (null == item.path || item.path.length() <= 0)) ||
					(1 == item.priority && (null == item.data || item.data.length <= 0))
					) {
				needRemove = true;
			} else {
				lock.lock();
				// The index advances only when nothing is removed at it.
				for (int i = 0; i < pendingRequests.size(); ) {
					CacheItem oldItem = pendingRequests.get(i);
					if (null != oldItem) {
						boolean same = false;
						// A request for the same path (ignoring case), or for the very same data
						// array, is a duplicate, and the new request is dropped. Otherwise, an
						// older request whose callback holds the same data is removed when the new
						// callback reports isLoaded().
						if (0 == item.priority && 0 == oldItem.priority
								&& null != oldItem.path && 
								item.path.equalsIgnoreCase(oldItem.path)) {
							same = true;
						} else if (1 == item.priority && 1 == oldItem.priority 
								&& item.data == oldItem.data) {
							same = true;
						}
						
						if (same) {
							needRemove = true;
							break;
						} else if (null != oldItem.callback
								&& oldItem.callback.getData() == item.callback.getData()) {
							if (item.callback.isLoaded()) {
								this.pendingRequests.remove(i);
								Logger.logDebug("ConvertImageEngine", "Sample image request!");
							} else {
								i += 1;
							}
						} else {
							i += 1;
						}
					} else {
						i += 1;
					}
				}
				lock.unlock();
			}
			
			if (!needRemove) {
				if (null == workerThread) {
					workerThread = new Thread(new ImageConvertRunnable(this));
					workerThread.start();
				}
				
				lock.lock();
				// Once 10 or more requests are waiting, a new one goes to index 9 instead of the
				// tail. With 12 queued, it lands tenth, ahead of the last 3.
				if (pendingRequests.size() >= 10) {
					pendingRequests.add(9, item);
				} else {
					pendingRequests.add(item);
				}
				
				if (running) {
					notEmpty.signal();
				}
				lock.unlock();
			}
		}
	}
}
