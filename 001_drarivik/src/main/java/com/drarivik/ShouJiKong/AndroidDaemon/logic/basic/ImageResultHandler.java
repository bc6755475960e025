/*
 * Receives batches of ImageResult from ImageConvertEngine. For message code 0, it stores each
 * bitmap in Cache and passes it to the waiting callback; other codes are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;

import java.util.ArrayList;

final class ImageResultHandler implements MessageCallback {

	final ImageConvertEngine owner;

	ImageResultHandler(ImageConvertEngine owner) {
		this.owner = owner;
	}

	@Override
	public final void handle(Message message) {
		switch (message.what) {
		case 0: {
			// for bitmap
			if (null != message.obj && message.obj instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<ImageResult> results = (ArrayList<ImageResult>) message.obj;
				for (ImageResult oneResult : results) {
					// Results without a cache key are skipped: neither cached nor delivered. A
					// result is still cached under its picType and key when its callback has been
					// cleared, for example by cancelRequests.
					if (null != oneResult && null != oneResult.cacheKey) {
						CachedBitmap cBitmap = new CachedBitmap(oneResult.bitmap,
								oneResult.position, oneResult.cacheKey, oneResult.picType);

						Cache.put(oneResult.picType, oneResult.cacheKey, cBitmap);
						// update ui img
						if (null != oneResult.callback) {
							Logger.logInfo("CONVERT_IMG_COMPLETE", "id:"
									+ oneResult.cacheKey + "type:"
									+ oneResult.picType + " bitmap:"
									+ cBitmap);
							oneResult.callback.setListener(cBitmap);
						}
					}
				}
			}
		}
			break;

		default:
			break;
		}
	}
}
