/*
 * Decodes images from files, byte arrays, resources and assets into Bitmaps, then scales, rotates,
 * crops or copies them, and picks image URLs by screen width. The get* entry points decode through
 * decodeFile or decodeBytesArray and may turn landscape images to portrait. They then scale
 * through scalePicture, createBitmap and getRealScaleSize, recycling each intermediate bitmap that
 * is not the one returned. Out-of-memory and IO failures mostly yield null rather than
 * propagating. The URL helpers read UIutil.getScreen_width() and choose by the tiers 720, 480 and
 * 240.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.WindowManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.SpoilTagBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图像操作工具
 *
 */
public final class ImageUtil
{
	private static final String TAG = null;

	/**
	 * Pixel budget for sampled decoding: width times height, 1,440,000, becomes maxNumOfPixels;
	 * the get* methods try a full decode first, so the budget only matters after an
	 * OutOfMemoryError.
	 */
	private static final int MAX_IMAGE_HEIGHT = 1200;
	private static final int MAX_IMAGE_WIDTH = 1200;

	/**
	 * 尺寸封装
	 *
	 */
	public static class Size
	{
		public int width; // 宽度
		public int height; // 高度

		public Size(int w, int h)
		{
			this.width = w;
			this.height = h;
		}
	}

	/**
	 * 回收资源
	 *
	 * @param bitmap
	 *            位图
	 */
	public static void recycleIfNeeded(Bitmap bitmap)
	{
		// 判空
		if (null == bitmap)
		{
			return;
		}
		// 没被回收
		if (!bitmap.isRecycled())
		{
			// 回收
			bitmap.recycle();
		}
	}

	/**
	 * bitmap转化为byte[]
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 90 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
		byte[] bytes = baos.toByteArray();
		try
		{
			baos.close();
			baos = null;
		}
		catch (IOException e)
		{
			Log.error(TAG, e.getMessage());
		}
		return bytes;
	}

	/**
	 * 通过uri从文件系统中解图
	 * 
	 * @param filename
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getImageByUri(String filename, int width, int height)
	{
		Bitmap retBitmap = null;
		if (filename != null)
		{
			// isFit is false: a full-resolution decode is tried first, and the 1200x1200 budget is
			// used only if that runs out of memory.
			Bitmap bmp = decodeFile(filename, false, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
			if (bmp != null)
			{
				retBitmap = scalePicture(bmp, new Size(width, height), false);
				// scalePicture hands back bmp itself when no scaling is needed, so recycling must
				// be skipped then; if scaling fails with OOM, retBitmap is null, bmp is still
				// recycled and null is returned.
				if (retBitmap != bmp)
				{
					ImageUtil.recycleIfNeeded(bmp);
				}
			}
		}
		return retBitmap;
	}

	/**
	 * 通过uri从文件系统中解图,并进行旋转
	 * 
	 * @param filename
	 * @param width
	 * @param height
	 * @param isGreaterThanCanSrcSize:[true]允许缩放后的宽高大于原图,[false]缩放后的宽高都大于原图时就为原图的宽高
	 * @return
	 */
	public static Bitmap getImageByUriForRotate(String filename, int width, int height, boolean isGreaterThanCanSrcSize)
	{
		Bitmap retBitmap = null;
		if (filename != null)
		{
			Bitmap bmp = decodeFile(filename, false, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
			if (bmp != null)
			{
				// Images wider than tall are turned 90 degrees to portrait before scaling; if
				// rotation fails it returns null and the unrotated bmp is kept and scaled instead.
				if (bmp.getWidth() > bmp.getHeight())
				{
					Bitmap rotateBmp = rotate(bmp, 90);
					if (rotateBmp != null)
					{
						ImageUtil.recycleIfNeeded(bmp);
						bmp = rotateBmp;
					}
				}
				retBitmap = scalePicture(bmp, new Size(width, height), isGreaterThanCanSrcSize);
				if (retBitmap != bmp)
				{
					ImageUtil.recycleIfNeeded(bmp);
				}
			}
		}
		return retBitmap;
	}

	/**
	 * 通过字节数组采样生成缩略图
	 * 
	 * @param imagedata
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getImageByData(byte[] imagedata, int width, int height)
	{
		Bitmap retBitmap = null;
		if (imagedata != null)
		{
			// Same flow as getImageByUri, applied to encoded image bytes held in memory.
			Bitmap bmp = decodeBytesArray(imagedata, false, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
			if (bmp != null)
			{
				retBitmap = scalePicture(bmp, new Size(width, height), false);
				if (retBitmap != bmp)
				{
					// 回收掉采样的图
					ImageUtil.recycleIfNeeded(bmp);
				}
			}
		}
		return retBitmap;
	}

	/**
	 * 通过字节数组采样生成缩略图,并进行照片旋转
	 * 
	 * @param imagedata
	 * @param width
	 * @param height
	 * @param isGreaterThanCanSrcSize:[true]允许缩放后的宽高大于原图,[false]缩放后的宽高都大于原图时就为原图的宽高
	 * @return
	 */
	public static Bitmap getImageByDataForRotate(byte[] imagedata, int width, int height, boolean isGreaterThanCanSrcSize)
	{
		Bitmap retBitmap = null;
		if (imagedata != null)
		{
			Bitmap bmp = decodeBytesArray(imagedata, false, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
			if (bmp != null)
			{
				if (bmp.getWidth() > bmp.getHeight())
				{
					Bitmap rotateBmp = rotate(bmp, 90);
					if (rotateBmp != null)
					{
						ImageUtil.recycleIfNeeded(bmp);
						bmp = rotateBmp;
					}
				}
				retBitmap = scalePicture(bmp, new Size(width, height), isGreaterThanCanSrcSize);
				if (retBitmap != bmp)
				{
					ImageUtil.recycleIfNeeded(bmp);
				}
			}
		}
		return retBitmap;
	}

	/**
	 * 功能描述: 缩放
	 *
	 * @param srcPic
	 *            源图像
	 * @param size
	 *            目标尺寸
	 * @param isGreaterThanCanSrcSize:[true]允许缩放后的宽高大于原图,[false]缩放后的宽高都大于原图时就为原图的宽高
	 * @return 若失败则返回null
	 */
	public static Bitmap scalePicture(Bitmap srcPic, Size size, boolean isGreaterThanCanSrcSize)
	{
		// 若源为null则返回null
		return srcPic == null ? null : createBitmap(srcPic, size.width, size.height, isGreaterThanCanSrcSize);
	}

	/**
	 * 功能描述: 创建图像
	 * 
	 * @param source
	 *            源
	 * @param desWidth
	 *            宽度
	 * @param desHeight
	 *            高度
	 * @param isGreaterThanCanSrcSize:[true]允许缩放后的宽高大于原图,[false]缩放后的宽高都大于原图时就为原图的宽高
	 * @return
	 */
	private static Bitmap createBitmap(Bitmap source, int desWidth, int desHeight, boolean isGreaterThanCanSrcSize)
	{
		// A null size means there is no target or the computed size rounds to zero; the source
		// itself is returned, so callers compare identity before recycling it.
		Size realSize = getRealScaleSize(source, desWidth, desHeight, isGreaterThanCanSrcSize);
		// 不需要缩放
		if (null == realSize)
		{
			return source;
		}
		Bitmap des = null;
		try
		{
			// On OOM des stays null, so the caller receives null while the source is left intact.
			des = Bitmap.createScaledBitmap(source, realSize.width, realSize.height, true);
		}
		catch (OutOfMemoryError e)
		{
			Log.error(TAG, e.getMessage());
		}
		return des;
	}

	/**
	 * 功能描述: 获取实际需要放大缩小的尺寸，根据长或宽来判断需要将哪个定住
	 * 
	 * @param source
	 *            源
	 * @param desWidth
	 *            宽度
	 * @param desHeight
	 *            高度
	 * @param isGreaterThanCanSrcSize:[true]允许缩放后的宽高大于原图,[false]缩放后的宽高都大于原图时就为原图的宽高
	 * @return 若不用缩放则返回null
	 */
	private static Size getRealScaleSize(Bitmap source, int desWidth, int desHeight, boolean isGreaterThanCanSrcSize)
	{
		// 都不需要缩放
		if (0 >= desWidth && 0 >= desHeight)
		{
			// Both targets non-positive: there is nothing to fit to, so no scaling.
			return null;
		}
		int reDesWidth = 0;
		int reDesHeight = 0;
		if (0 < desWidth)
		{
			// Fit by width first, switching to height if the result is too tall. Example: source
			// 800x600, target 400x200: rate 2 gives height 300 > 200, so rate becomes 3, width
			// 266, result 266x200.
			float rate = (float) (source.getWidth()) / (float) (desWidth);
			reDesHeight = (int) (source.getHeight() / rate);
			if (reDesHeight > desHeight && desHeight > 0)
			{
				// 高度 自适应不适合，改为按高度自适应
				rate = (float) (source.getHeight()) / (float) (desHeight);
				reDesWidth = (int) (source.getWidth() / rate);
				reDesHeight = desHeight;
			}
			else
			{
				// 宽度 自适应
				reDesWidth = desWidth;
			}
		}
		else
		{
			// 高度 自适应
			float rate = (float) (source.getHeight()) / (float) (desHeight);
			// Only a height was given. Example: 800x600 to height 300 gives rate 2 and width 400.
			reDesWidth = (int) (source.getWidth() / rate);
			reDesHeight = desHeight;
		}

		// A very small result, such as a width truncated to 0, leaves the source unscaled.
		if ((0 >= reDesWidth) || (0 >= reDesHeight))
		{
			return null;
		}
		// 不允许放大时，宽高都大于原图则保持原图尺寸
		if (!isGreaterThanCanSrcSize && (reDesWidth > source.getWidth()) && (reDesHeight > source.getHeight()))
		{
			// Applies only when both sides would grow. Example: 100x50 to width 400 with no height
			// gives 400x200, which is replaced by 100x50 when isGreaterThanCanSrcSize is false.
			reDesWidth = source.getWidth();
			reDesHeight = source.getHeight();
		}
		return new Size(reDesWidth, reDesHeight);
	}

	/**
	 * 通过字节数组采样
	 * 
	 * @param imagedata
	 * @param isFit
	 * @param fitWidth
	 * @param fitHeight
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Bitmap decodeBytesArray(byte[] imagedata, boolean isFit, int fitWidth, int fitHeight)
	{
		if (imagedata == null)
		{
			return null;
		}
		// With isFit false a plain full decode is tried first and only an OOM falls through to
		// sampling; with isFit true sampling is used directly.
		if (!isFit)
		{
			try
			{
				return BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
			}
			catch (OutOfMemoryError e)
			{
				// 捕捉到OOM异常，需要采样预取图像
			}
		}

		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		try
		{
			opts.inJustDecodeBounds = true;
			// A bounds-only pass fills outWidth and outHeight without allocating pixels; -1 means
			// the data could not be decoded.
			BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length, opts);

			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1)
			{
				return null;
			}

			// Example: 4000x3000 with a 1200x1200 budget: sqrt(12,000,000 / 1,440,000) = 2.89,
			// ceiled to 3, rounded to a power of two gives 4, so the image decodes at about
			// 1000x750.
			opts.inSampleSize = computeSampleSize(opts, -1, fitWidth * fitHeight);
			opts.inJustDecodeBounds = false;

			// Disables density scaling so only inSampleSize decides the decoded size.
			opts.inScaled = false;
			b = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length, opts);
		}
		catch (OutOfMemoryError e)
		{
			try
			{
				// Each further OOM raises the sample by one, e.g. 4 to 5 to 6; after two retries
				// the result is null.
				opts.inSampleSize += 1;
				opts.inJustDecodeBounds = false;
				b = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length, opts);
			}
			catch (OutOfMemoryError er)
			{
				// 采样缩放两次，应该已经ok了
				try
				{
					opts.inSampleSize += 1;
					opts.inJustDecodeBounds = false;
					b = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length, opts);
				}
				catch (OutOfMemoryError e2)
				{
					b = null;
				}
			}
		}

		return b;
	}

	/**
	 * 通过文件名采样
	 * 
	 * @param fileName
	 * @param isFit
	 * @param fitWidth
	 * @param fitHeight
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Bitmap decodeFile(String fileName, boolean isFit, int fitWidth, int fitHeight)
	{
		// A null or empty name returns null without touching the file system.
		if (fileName == null || fileName.length() <= 0)
		{
			return null;
		}
		if (!isFit)
		{
			try
			{
				return decodeBitmap(fileName, null);
			}
			catch (OutOfMemoryError e)
			{
				// Requests a collection before retrying with the sampled path.
				System.gc();
				// 捕捉到OOM异常，需要采样预取图像
			}
		}

		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		try
		{
			opts.inJustDecodeBounds = true;
			// The bounds pass reads by path; the pixel decodes below go through decodeBitmap's
			// file descriptor.
			BitmapFactory.decodeFile(fileName, opts);

			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1)
			{
				return null;
			}

			opts.inSampleSize = computeSampleSize(opts, -1, fitWidth * fitHeight);
			opts.inJustDecodeBounds = false;
			opts.inScaled = false;
			b = decodeBitmap(fileName, opts);
		}
		catch (OutOfMemoryError e)
		{
			try
			{
				// Same two-step OOM retry as decodeBytesArray; decodeBitmap does not catch OOM, so
				// it reaches these handlers.
				opts.inSampleSize += 1;
				opts.inJustDecodeBounds = false;
				b = decodeBitmap(fileName, opts);
			}
			catch (OutOfMemoryError er)
			{
				try
				{
					opts.inSampleSize += 1;
					opts.inJustDecodeBounds = false;
					b = decodeBitmap(fileName, opts);
				}
				catch (OutOfMemoryError e2)
				{
					// 采样缩放两次，应该已经ok了
					System.gc();
					b = null;
				}
			}
		}

		return b;
	}

	/**
	 * 通过路径读取图片数据
	 * 
	 * @param path
	 * @param opts
	 * @return
	 */
	private static Bitmap decodeBitmap(String path, BitmapFactory.Options opts)
	{
		Bitmap bm = null;

		FileInputStream is = null;
		try
		{
			is = new FileInputStream(path);

			// Null opts means a default full decode; otherwise the caller's sampling options
			// apply.
			if (opts == null)
			{
				bm = BitmapFactory.decodeFileDescriptor(is.getFD());
			}
			else
			{
				bm = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed on every path, including when an OOM propagates, because that
			// error is not caught here.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return bm;
	}

	/**
	 * 计算采样值
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		// Small values round up to a power of two (3 gives 4, 5 gives 8); larger ones round up to
		// a multiple of 8 (9 gives 16, 17 gives 24).
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 计算初始采样
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest divisor that brings w*h under maxNumOfPixels; upperBound is
		// the largest that keeps both sides at least minSideLength, or 128 when that is -1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));

		if (upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// Every call in this file passes -1 for minSideLength, so the result here is lowerBound,
		// or 1 if maxNumOfPixels is also -1.
		if ((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			return 1;
		}
		else if (minSideLength == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}

	/**
	 * 旋转位图
	 * 
	 * @param bm
	 * @param orientationDegree
	 * @return
	 */
	public static Bitmap rotate(Bitmap bm, int orientationDegree)
	{

		if (bm == null)
		{
			return null;
		}
		// Bitmap.createBitmap shifts the rotated bounds back to the origin, so turning 800x600 by
		// 90 degrees gives a 600x800 bitmap.
		Matrix m = new Matrix();
		m.reset();
		m.setRotate(orientationDegree);
		Bitmap bm1 = null;
		try
		{
			// On OOM this returns null and the source is not recycled.
			bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		}
		catch (OutOfMemoryError e)
		{
		}
		return bm1;
	}

	// 拷贝一份BitMap
	public static Bitmap copyBitmap(Bitmap bm)
	{
		Bitmap retBitmap = null;
		try
		{
			// The copy is always ARGB_8888 whatever the source config; null or zero-sized input
			// returns null.
			if ((bm != null) && (bm.getHeight() > 0) && (bm.getWidth() > 0))
			{
				retBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(retBitmap);
				Paint p = new Paint();
				cv.drawBitmap(bm, 0, 0, p);
			}
		}
		catch (OutOfMemoryError e)
		{
			retBitmap = null;
		}
		return retBitmap;
	}

	/**
	 * 从图像中生成相应的数据区域
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap ImageCrop(Bitmap bitmap, Rect rc)
	{
		if (bitmap == null)
		{
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// intersect clips the caller's Rect in place. Example: (-10,-10,50,50) on a 40x40 bitmap
		// becomes (0,0,40,40); with no overlap null is returned.
		if (!rc.intersect(0, 0, w, h))
		{
			return null;
		}

		Bitmap bm1 = null;
		try
		{
			bm1 = Bitmap.createBitmap(bitmap, rc.left, rc.top, rc.width(), rc.height(), null, false);
		}

		catch (OutOfMemoryError e)
		{

		}
		return bm1;
	}

	/**
	 * 通过文件ID加图像
	 *
	 * @param context
	 *            上下文
	 * @param fileid
	 *            文件ID
	 * @return
	 */
	public static Bitmap loadImage(Context context, int fileid)
	{
		if (context == null)
		{
			return null;
		}

		Bitmap b = null;
		try
		{
			// fileid is a resource ID; an OOM yields null.
			b = BitmapFactory.decodeResource(context.getResources(), fileid);
		}
		catch (OutOfMemoryError e)
		{
		}

		return b;
	}

	/**
	 * 通过assets中的文件加载图像
	 *
	 */
	@SuppressLint("NewApi")
	public static Bitmap loadImage(Context context, String assetsFileName)
	{
		if (context == null || assetsFileName == null || assetsFileName.length() <= 0)
		{
			return null;
		}

		AssetManager manager = context.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try
		{
			is = manager.open(assetsFileName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (OutOfMemoryError e)
		{
			// 如果OOM则采样预取图像
			WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Without a WindowManager there is no screen size to build a budget from, so the
			// stream is closed and null returned.
			if (winMgr == null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{

				}
				return null;
			}

			// The budget is the screen's pixel count, so swapping width and height leaves the
			// product unchanged.
			int width = winMgr.getDefaultDisplay().getHeight();// 保持方向
			int height = winMgr.getDefaultDisplay().getWidth();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			try
			{
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, opts);

				if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1)
				{
					return null;
				}

				opts.inSampleSize = computeSampleSize(opts, -1, width * height);
				opts.inJustDecodeBounds = false;
				opts.inScaled = false;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			}
			catch (OutOfMemoryError ee)
			{
				try
				{
					// Two OOM retries, each raising the sample by one, then null.
					opts.inSampleSize += 1;
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(is, null, opts);
				}
				catch (OutOfMemoryError er)
				{
					try
					{
						opts.inSampleSize += 1;
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeStream(is, null, opts);
					}
					catch (OutOfMemoryError e2)
					{
						bitmap = null;
					}
				}
			}
			try
			{
				is.close();
			}
			catch (IOException e2)
			{
			}
		}
		catch (IOException e)
		{

		}

		return bitmap;
	}

	/**
	 * 应用图标缩略图取值方法 如果屏幕像素大于720 取第一个，在大于480取第二个，以次取第三个
	 * 
	 * @param logourl
	 *            为应用返回的原始的logourl地址
	 * @param logoThurls
	 *            logo的缩略图地址
	 * @return 如果两个参数全为null则返回null；如果logoThurls不为null或者空字符串，则进行缩略图的处理；否则返回logourl
	 */
	public static String getRealAppIconUrl(String logourl, String logoThurls)
	{
		String str = null;
		if (logourl == null && logoThurls == null)
		{
			return str;
		}
		else if (logoThurls != null && !logoThurls.equals(""))// 为缩略图模式
		{
			// Entry 0 serves widths of 720 or more, entry 1 serves 480 or more, and entry 2 serves
			// 240 or more; the chosen entry is appended to HttpConfig.thumblogoUrl.
			String[] logothurlarray = logoThurls.split(";");
			if (logothurlarray != null && logothurlarray.length > 0)
			{
				StringBuffer logourlbuffer = new StringBuffer(HttpConfig.thumblogoUrl);
				// Only the first width tier that matches is tried. Example: width 600 with a
				// single entry fails the 480 test for lack of entry 1 and falls back to logourl
				// instead of using entry 0.
				if (UIutil.getScreen_width() >= 720 && logothurlarray.length >= 1)
				{
					if (logothurlarray[0] != null)
						return logourlbuffer.append(logothurlarray[0]).toString();
				}
				else if (UIutil.getScreen_width() >= 480 && logothurlarray.length >= 2)
				{
					if (logothurlarray[1] != null)
						return logourlbuffer.append(logothurlarray[1]).toString();
				}
				else if (UIutil.getScreen_width() >= 240 && logothurlarray.length >= 3)
				{
					if (logothurlarray[2] != null)
						return logourlbuffer.append(logothurlarray[2]).toString();
				}
			}
		}
		// Also reached when the screen is narrower than 240 or the list is too short for its tier.
		return logourl;
	}

	/**
	 * 按屏幕宽度获取专题图片地址
	 * 
	 * @param bean
	 * @return
	 */
	public static String getlTopicIconUrl(TopicBean bean)
	{
		String str = null;
		// Falls through tiers: on a screen of 720 or more with an empty big_pic, mid_pic is used;
		// the result is null below 240 or when no matching picture is set.
		if (UIutil.getScreen_width() >= 720 && bean.big_pic != null && !bean.big_pic.equals(""))
			str = bean.big_pic;
		else if (UIutil.getScreen_width() >= 480 && bean.mid_pic != null && !bean.mid_pic.equals(""))
			str = bean.mid_pic;
		else if (UIutil.getScreen_width() >= 240 && bean.small_pic != null && !bean.small_pic.equals(""))
			str = bean.small_pic;
		return str;
	}

	/**
	 * 按屏幕宽度设置缩略图地址
	 * 
	 * @param bean
	 * @param bigPic
	 * @param midPic
	 * @param smallPic
	 * 
	 */
	public static void getlSpoilTagUrl(SpoilTagBean bean, String bigPic, String midPic, String smallPic)
	{
		// The values are not checked for null or empty, and below width 240 the bean is left
		// unchanged.
		if (UIutil.getScreen_width() >= 720)
		{
			bean.setThumbnailImageUrl(bigPic);
		}
		else if (UIutil.getScreen_width() >= 480)
		{
			bean.setThumbnailImageUrl(midPic);
		}

		else if (UIutil.getScreen_width() >= 240)
		{
			bean.setThumbnailImageUrl(smallPic);
		}
	}

}
