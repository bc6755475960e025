/*
 * Resolves an image for an id in up to three steps: an in-memory Cache lookup, a local cache file
 * named from the image URL, and a download queued through FaceManager. The public load methods
 * work out a target size, either from dimension resources per PIC_TYPE or from screen width and an
 * ImageScaleType, and pass it to loadImageSingle or loadImageWithFallback. A local file path or
 * downloaded bytes are packed into a CacheItem with the caller's callback and size, then submitted
 * to ImageConvertEngine. Load methods return a bitmap only on a cache hit and null otherwise; the
 * instance methods all synchronize on the shared singleton.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageSize;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheFileManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

import java.io.File;
import java.util.HashMap;

public class ImageLoader {

	static final String TAG = ImageLoader.class.getSimpleName();

	private static ImageLoader instance;

	/**
	 * Lazily creates the shared instance; the second null check inside the lock keeps two threads
	 * that both saw null from each constructing one.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Target size comes from getSizeForType; enableSupport becomes needLoadNet, so with false and
	 * no local file nothing is downloaded and FaceManager is paused instead.
	 */
	public final synchronized CachedBitmap loadImageById(final int MessageId, String faceUrl, int id, PIC_TYPE type,
			CacheCallback cb, boolean enableSupport) {
		ImageSize outResSize = getSizeForType(type);
		return loadImageSingle(MessageId, faceUrl, String.valueOf(id), type, cb, enableSupport, outResSize);
	}

	/**
	 * 按屏幕宽度和缩放类型计算目标尺寸后加载图片
	 */
	public final synchronized CachedBitmap loadImageScaled(final int MessageId, String faceUrl, int id, PIC_TYPE type,
			CacheCallback cb, ImageScaleType scaleType) {
		String iconId = String.valueOf(id);
		int width = -1;
		// Scale type A spans the screen width less one padding on each side; B and C take half of
		// the width left after three paddings, as for two columns. Example: on a 720 px screen
		// with 10 px padding, A gives 700, and B and C give (720 - 30) / 2 = 345.
		int padding = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.scaled_image_side_padding);
		if (scaleType == ImageScaleType.A) {
			width = ScreenUtil.getScreenWidth() - padding * 2;
		} else if (scaleType == ImageScaleType.B) {
			width = (ScreenUtil.getScreenWidth() - padding * 3) / 2;
		} else if (scaleType == ImageScaleType.C) {
			width = (ScreenUtil.getScreenWidth() - padding * 3) / 2;
		}
		// Height comes from width through the screen-bucket divisor: A at 700 on a 720 px screen
		// gives 700 / 2.22 = 315.3, truncated to 315, while B keeps 345 because its divisor is
		// 1.00. Network loading is always enabled here.
		int height = scaleByType(width, scaleType);
		return loadImageSingle(MessageId, faceUrl, iconId, type, cb, true, new ImageSize(width, height));
	}

	/**
	 * 有备用图片时先显示本地已有的备用图片，否则只加载主图片
	 */
	public final synchronized CachedBitmap loadImageWithSecond(final int MessageId, String faceUrl, int id, PIC_TYPE type,
			CacheCallback cb, int secondId, PIC_TYPE secondType, String secondFaceUrl) {

		// If any part of the second image is missing (id -1, null type or null URL), this falls
		// back to a plain single load with network enabled; both branches size the image by the
		// primary type.
		if (-1 == secondId || null == secondType || null == secondFaceUrl) {
			return loadImageSingle(MessageId, faceUrl, String.valueOf(id), type, cb, true, getSizeForType(type));
		} else {
			return loadImageWithFallback(MessageId, faceUrl, String.valueOf(id), type, getSizeForType(type), cb, true,
					String.valueOf(secondId), secondFaceUrl, secondType);
		}
	}

	private synchronized CachedBitmap loadImageWithFallback(final int MessageId, String faceUrl, String id, PIC_TYPE type,
			ImageSize outRequiredSize, final CacheCallback cb, boolean enableSupport, String fallbackId,
			String fallbackUrl, PIC_TYPE fallbackType) {

		long lstartTime = System.currentTimeMillis();

		// Only the primary id is looked up in memory; the fallback id is not checked in Cache
		// here.
		CachedBitmap result = Cache.get(type, id);
		if (result != null) {
			Logger.debug(TAG, "return cache image!");
			return result;
		}

		// An empty primary URL ends the load with null even when a fallback URL is present.
		if (faceUrl == null || faceUrl.equals("")) {
			return null;
		}

		// Without a fallback URL only the primary image is loaded.
		if (fallbackUrl == null || fallbackUrl.equals("")) {
			return loadImageSingle(MessageId, faceUrl, id, type, cb, enableSupport, outRequiredSize);
		}

		Logger.debug("ImageLoader", "load image , type=" + type + ", faceUrl=" + faceUrl);

		File filePa = getImageFile(type, faceUrl);
		File fileSe = getImageFile(fallbackType, fallbackUrl);

		// A local primary file wins outright: it is converted, and no fallback or network work
		// follows.
		if ((filePa != null) && filePa.exists()) {

			// APP_DETAIL sends the flag pair (true, false), APP_ORIGINAL sends (true, true), and
			// every other type sends (false, false); these land in CacheItem.loaded and
			// fromNetwork.
			if (type == PIC_TYPE.APP_DETAIL) {
				deliverImage(MessageId, id, cb, filePa.getAbsolutePath(), outRequiredSize.width, outRequiredSize.height,
						type, true, false);
			} else if (type == PIC_TYPE.APP_ORIGINAL) {
				deliverImage(MessageId, id, cb, filePa.getAbsolutePath(), outRequiredSize.width, outRequiredSize.height,
						type, true, true);
			} else {
				deliverImage(MessageId, id, cb, filePa.getAbsolutePath(), outRequiredSize.width, outRequiredSize.height,
						type, false, false);
			}
			// Elapsed time from entry to the local-file submit is logged at error level.
			long lendTime = System.currentTimeMillis();
			long lstamp = lendTime - lstartTime;
			Logger.error("ImageLoader", "time convert is______________________:" + lstamp);
			return null;
		} else {
			// The fallback image is keyed by fallbackId and fallbackType but sized with the
			// primary's required size.
			if ((fileSe != null) && fileSe.exists()) {
				// 先用本地的备用图片显示，随后再从网络请求主图片
				if (fallbackType == PIC_TYPE.APP_DETAIL) {
					deliverImage(MessageId, fallbackId, cb, fileSe.getAbsolutePath(), outRequiredSize.width,
							outRequiredSize.height, fallbackType, true, false);
				} else if (fallbackType == PIC_TYPE.APP_ORIGINAL) {
					deliverImage(MessageId, fallbackId, cb, fileSe.getAbsolutePath(), outRequiredSize.width,
							outRequiredSize.height, fallbackType, true, true);
				} else {
					deliverImage(MessageId, fallbackId, cb, fileSe.getAbsolutePath(), outRequiredSize.width,
							outRequiredSize.height, fallbackType, false, false);
				}
				long lendTime = System.currentTimeMillis();
				long lstamp = lendTime - lstartTime;
				Logger.error("ImageLoader", "time convert is______________________:" + lstamp);
			}
			// Whether or not a fallback file was shown, the primary is always downloaded with
			// filePa as its target file, and FaceManager is resumed before the request is
			// enqueued.
			FaceManager.getInstance().resume();
			requestImage(MessageId, id, faceUrl, cb, filePa, outRequiredSize.width, outRequiredSize.height, type);
		}
		return null;
	}

	private synchronized CachedBitmap loadImageSingle(final int MessageId, String faceUrl, String iconId, PIC_TYPE type,
			final CacheCallback cb, boolean needLoadNet, ImageSize outRequiredSize) {

		long lstartTime = System.currentTimeMillis();

		// Returns the memory-cached bitmap directly; every other path returns null and hands the
		// work to ImageConvertEngine or the download queue.
		CachedBitmap result = Cache.get(type, iconId);
		if (result != null) {
			Logger.debug(TAG, "return cache image! id" + iconId);
			return result;
		}

		if (faceUrl == null || faceUrl.equals("")) {
			return null;
		}

		Logger.debug("ImageLoader", "load image , type=" + type + ", faceUrl=" + faceUrl + " id=" + iconId);

		File filePath = getImageFile(type, faceUrl);

		// If filePath is null because no cache directory exists for the type, control goes to the
		// network branch with a null target file.
		if ((filePath != null) && filePath.exists()) {

			if (type == PIC_TYPE.APP_DETAIL) {
				deliverImage(MessageId, iconId, cb, filePath.getAbsolutePath(), outRequiredSize.width,
						outRequiredSize.height, type, true, false);
			} else if (type == PIC_TYPE.APP_ORIGINAL) {
				deliverImage(MessageId, iconId, cb, filePath.getAbsolutePath(), outRequiredSize.width,
						outRequiredSize.height, type, true, true);
			} else {
				deliverImage(MessageId, iconId, cb, filePath.getAbsolutePath(), outRequiredSize.width,
						outRequiredSize.height, type, false, false);
			}
			long lendTime = System.currentTimeMillis();
			long lstamp = lendTime - lstartTime;
			Logger.error("ImageLoader", "time convert is:" + lstamp);
			return null;
		} else {

			// Without network loading the queue is paused rather than left running; among the
			// callers here, only loadImageById with enableSupport false reaches this.
			if (needLoadNet) {
				FaceManager.getInstance().resume();
				requestImage(MessageId, iconId, faceUrl, cb, filePath, outRequiredSize.width, outRequiredSize.height,
						type);
			}else{
				FaceManager.getInstance().pause();
			}
		}
		return null;
	}

	public final synchronized CachedBitmap loadImageByUrl(final String faceUrl, String iconUrl, PIC_TYPE type,
			final CacheCallback cb) {
		// iconUrl serves as both the cache key and the element id in place of a numeric id; the
		// message id is fixed.
		return loadImageSingle(4132, faceUrl, iconUrl, type, cb, true, getSizeForType(type));
	}

	/**
	 * 根据图片地址得到本地缓存文件：文件名取地址最后一段，扩展名不是常见图片格式时按 .png 处理
	 */
	public final synchronized File getImageFile(PIC_TYPE type, String faceUrl) {
		File filePath = null;
		String dir = CacheFileManager.getPicCacheDir(type);
		if (dir != null) {
			String ext = ".png";
			// The extension is taken from the last dot anywhere in the URL, so a dot in the host
			// can be picked up; such a suffix fails the image check below and becomes .png.
			int i = faceUrl.lastIndexOf(".");
			if (i >= 0) {
				ext = faceUrl.substring(i);
			}
			// Only these exact spellings count; a mixed-case suffix such as .Jpg is treated as
			// unknown and replaced by .png.
			if (!ext.equals(".png") && !ext.equals(".jpg") && !ext.equals(".jpeg") && !ext.equals(".bmp")
					&& !ext.equals(".gif") && !ext.equals(".PNG") && !ext.equals(".JPG") && !ext.equals(".JPEG")
					&& !ext.equals(".BMP") && !ext.equals(".GIF")) {
				ext = ".png";
			}
			// The dot becomes an underscore, so the extension is folded into the file name, for
			// example .jpg becomes _jpg.
			ext = ext.replace('.', '_');
			String fileName = faceUrl;
			int i1 = faceUrl.lastIndexOf("/");
			// A backslash is tried only when no forward slash exists.
			if (i1 < 0) {
				i1 = faceUrl.lastIndexOf("\\");
			}
			if (i1 < 0) {
				// With no separator at all, everything before the last dot is the name, or the
				// whole string if there is no dot.
				if (i >= 0) {
					fileName = faceUrl.substring(0, i);
				}
			} else {
				if (i >= 0) {
					if (i1 < i) {
						fileName = faceUrl.substring(i1 + 1, i);
					} else {
						fileName = faceUrl.substring(i1 + 1);
					}
				} else {
					fileName = faceUrl.substring(i1 + 1);
				}
			}
			FileCache.getInstance();
			filePath = FileCache.getFileAndTouch(dir, fileName + ext);
		}
		// Returns null when CacheFileManager gives no directory for the type; the load methods
		// check for that.
		return filePath;
	}

	/**
	 * Maps each scale type to width-to-height divisors keyed by the screen bucket from
	 * scaleByType; B's divisors of 1.00 keep height equal to width.
	 */
	static private HashMap<ImageScaleType, HashMap<Integer, Double>> scaleFactors = new HashMap<ImageScaleType, HashMap<Integer, Double>>(
			3);
	static {
		HashMap<Integer, Double> map1 = new HashMap<Integer, Double>(3);
		map1.put(3, 2.22);
		map1.put(2, 2.23);
		map1.put(1, 2.22);

		HashMap<Integer, Double> map2 = new HashMap<Integer, Double>(3);
		map2.put(3, 1.00);
		map2.put(2, 1.00);
		map2.put(1, 1.00);

		HashMap<Integer, Double> map3 = new HashMap<Integer, Double>(3);
		map3.put(3, 2.04);
		map3.put(2, 2.03);
		map3.put(1, 2.05);

		scaleFactors.put(ImageScaleType.A, map1);
		scaleFactors.put(ImageScaleType.B, map2);
		scaleFactors.put(ImageScaleType.C, map3);
	}

	static public enum ImageScaleType {
		A, B, C
	}

	/**
	 * 按屏幕宽度档位取缩放系数，返回 size 除以该系数的结果
	 */
	public static int scaleByType(int size, ImageScaleType type) {
		int id = 0;
		// Traced through this expression, widths above 480 select key 3 and every other width
		// selects key 2; for example, 720 gives 3 and 320 gives 2.
		switch ((ScreenUtil.getScreenWidth() > 480) ? 3
				: 320 >= ScreenUtil.getScreenWidth() && ScreenUtil.getScreenWidth() > 480
						? ScreenUtil.getScreenWidth() <= 320 ? 1 : 0 : 2) {

		case 1:
			id = 1;
			break;
		case 2:
			id = 2;
			break;
		case 3:
			id = 3;
			break;

		}

		HashMap<Integer, Double> map = scaleFactors.get(type);
		// Dividing by the double and casting truncates toward zero: 345 / 2.04 = 169.1 gives 169.
		return (int) (size / map.get(id));
	}

	private static ImageSize getSizeForType(PIC_TYPE type) {

		// Both sides stay -1 for any type without a case, and APP_TAG sets only the width; -1 is
		// carried unchanged into CacheItem.width and height.
		int sideWidth = -1;
		int sideHeight = -1;
		switch (type) {
		// APP_LIST_SMALL, CATALOG and PUSHRECORD_ICON share the list icon dimensions.
		case APP_LIST_SMALL:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.applist_item_icon_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.applist_item_icon_height);
			break;
		case APP_DETAIL:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(
					R.dimen.applist_item_detail_icon_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(
					R.dimen.applist_item_detail_icon_height);
			break;
		case CATALOG:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.applist_item_icon_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.applist_item_icon_height);
			break;
		case APP_TAG:
			// 只限定宽度，高度保持 -1
			sideWidth = ScreenUtil.getScreenWidth()
					- (DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.item_padding) * 2);
			break;
		case CATALOG_TAG:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.catalog_tag_image_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.catalog_tag_image_height);
			break;
		case APP_ORIGINAL:
			// APP_ORIGINAL asks for the full screen size.
			sideWidth = ScreenUtil.getScreenWidth();
			sideHeight = ScreenUtil.getScreenHeight();
			break;
		case PUSHRECORD_ICON:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.applist_item_icon_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.applist_item_icon_height);
			break;
		case TOPTEN_ITEM_ICON:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.topten_icon_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(R.dimen.topten_icon_height);
			break;
		case SPOIL_ICON:
			sideWidth = DaemonApplication.instance.getResources().getDimensionPixelSize(
					R.dimen.spoilupgradement_applist_item_icon_width);
			sideHeight = DaemonApplication.instance.getResources().getDimensionPixelSize(
					R.dimen.spoilupgradement_applist_item_icon_height);
			break;
		default:
			break;
		}
		ImageSize sizeRequired = new ImageSize(sideWidth, sideHeight);

		return sizeRequired;
	}

	/**
	 * 从网络下载图片，下载成功后把数据交给转换引擎
	 */
	private void requestImage(final int messageId, final String elementId, final String picLink,
			final CacheCallback callback, File filePath, final int width, final int height, final PIC_TYPE type) {

		// enqueue receives the element id, URL, target file and callback after the handler, and
		// the handler reads a callback back from response.getData().
		FaceManager.getInstance().enqueue(new ImageCallback() {

			@Override
			public void onResponse(String id, Response response) {
				// The callback that gets notified is the request's parsed result, and the result
				// is keyed by the response id. The captured callback and elementId are not used
				// for this.
				if (Response.ResponseCode.Succeed != response.getResponseCode()) {
					// On failure, the listener on the returned CacheCallback is cleared and
					// nothing is submitted for conversion.
					Object extra = response.getData();
					if ((extra != null) && (extra instanceof CacheCallback)) {
						CacheCallback cacheCallback = (CacheCallback) extra;
						cacheCallback.setListener(null);
					}
					Logger.debug(TAG, "getCardImage net fail!");
				} else {
					try {
						// Conversion needs both non-null bytes and a CacheCallback in the data;
						// otherwise a successful response is dropped without a log line.
						byte[] post = response.getContentBytes();
						Object extra = response.getData();

						if ((extra != null) && (extra instanceof CacheCallback) && post != null) {
							CacheCallback cacheCallback = (CacheCallback) extra;

							// The flag pairs follow the same type rule as the local-file path.
							if (type == PIC_TYPE.APP_DETAIL) {
								submitConvertRequest(messageId, id, cacheCallback, post, width, height, type, true,
										false);
							} else if (type == PIC_TYPE.APP_ORIGINAL) {
								submitConvertRequest(messageId, id, cacheCallback, post, width, height, type, true,
										true);
							} else {
								submitConvertRequest(messageId, id, cacheCallback, post, width, height, type, false,
										false);
							}

							Logger.debug(TAG, "getCardImage net success!");
						}

					} catch (Exception e) {
						// Any exception while reading or submitting is logged and not rethrown.
						Logger.exception("", "", e);
					}
				}
			}
		}, elementId, picLink, filePath, callback);
	}

	/**
	 * @param byteData 下载到的图片内容
	 */
	private static void submitConvertRequest(int messageId, String elementId, CacheCallback callback, byte[] byteData,
			int width, int height, PIC_TYPE type, boolean needRound, boolean dynamicController) {
		// Null bytes return without submitting a request.
		if (byteData == null) {
			return;
		}
		CacheItem value = new CacheItem();
		// messageId is stored in status and elementId in url, while needRound and
		// dynamicController go to loaded and fromNetwork.
		value.status = messageId;
		value.url = elementId;
		value.callback = callback;
		value.width = width;
		value.height = height;
		value.picType = type;
		value.loaded = needRound;
		value.fromNetwork = dynamicController;
		// priority 1 goes with data. deliverImage uses priority 0 together with path.
		value.priority = 1;
		value.data = byteData;

		ImageConvertEngine.getInstance().submitRequest(value);
	}

	private static void deliverImage(int messageId, String elementId, CacheCallback callback, String picPath, int width,
			int height, PIC_TYPE type, boolean needRound, boolean dynamicController) {

		// A null path returns without submitting; otherwise the item mirrors submitConvertRequest
		// but carries a file path at priority 0 instead of bytes.
		if (picPath == null) {
			return;
		}
		CacheItem value = new CacheItem();
		value.status = messageId;
		value.url = elementId;
		value.callback = callback;
		value.width = width;
		value.height = height;
		value.picType = type;
		value.loaded = needRound;
		value.fromNetwork = dynamicController;
		value.priority = 0;
		value.path = picPath;

		ImageConvertEngine.getInstance().submitRequest(value);
	}

}
