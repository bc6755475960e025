/*
 * Worker loop of ImageConvertEngine. It waits on notEmpty while the queue is empty and takes the
 * head request under lock. It then decodes without the lock so submitRequest is not blocked. Each
 * decoded bitmap becomes an ImageResult passed to dispatchResults, followed by an 80 ms pause.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.graphics.Bitmap;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;

final class ImageConvertRunnable implements Runnable {

	final ImageConvertEngine owner;

	ImageConvertRunnable(ImageConvertEngine owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		while (owner.running) {
			owner.lock.lock();
			boolean locked = true;
			try {
				CacheItem item = null;

				// Before waiting on an empty queue, results still held by the throttle are
				// flushed. The queue is checked again after the wait because a wake-up does not
				// guarantee an item.
				if (owner.pendingRequests.size() <= 0) {
					owner.dispatchResults(true, null);
					owner.notEmpty.await();
				}

				if (owner.pendingRequests.size() > 0) {
					item = owner.pendingRequests.get(0);
					owner.pendingRequests.remove(0);
				}

				// 解锁
				owner.lock.unlock();
				locked = false;

				// start loaded
				if (null != item) {
					Bitmap bitmap = null;
					// item.loaded selects the Fit decoders, which also take fromNetwork. Otherwise
					// the plain scaled decoders are used.
					if (0 == item.priority) {
						if (item.loaded) {
							bitmap = BitmapUtil.loadScaledBitmapFit(item.path
									, item.width
									, item.height
									, item.fromNetwork
									);
						}else {
							bitmap = BitmapUtil.loadScaledBitmap(item.path, item.width,
									item.height);
						}
					}

					if (1 == item.priority) {
						if (item.loaded) {
							bitmap = BitmapUtil.decodeBytesScaledFit(item.data
									, item.width
									, item.height
									, item.fromNetwork);
						}else {
							bitmap = BitmapUtil.decodeBytesScaled(item.data,
									item.width, item.height);
						}
					}

					// 转换完成
					if (null != bitmap) {
						if (null != item.callback) {
							ImageResult result = new ImageResult(owner);
							result.callback = item.callback;
							result.bitmap = bitmap;
							result.position = item.status;
							result.cacheKey = item.url;
							result.picType = item.picType;
							// Passing !running keeps these results throttled while the engine
							// runs.
							owner.dispatchResults(!owner.running, result);
						} else {
							owner.dispatchResults(!owner.running, null);
						}
					} else {
						owner.dispatchResults(!owner.running, null);
					}
				} else {
					owner.dispatchResults(true, null);
				}

				// 休眠80毫秒
				Thread.sleep(80);

			} catch (InterruptedException e) {
				// locked shows whether the interrupt came from await, which returns holding the
				// lock, or from sleep, which runs after unlock.
				if (locked) {
					owner.lock.unlock();
				}
			}
		}
	}

}
