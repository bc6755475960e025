/*
 * Decodes images from files or byte arrays into Bitmaps, can turn landscape images upright, and
 * shrinks them to fit a bounding box, recycling the intermediate bitmaps that are not returned.
 * Decoding first tries full resolution. On OutOfMemoryError it reads only the bounds, picks a
 * sample size aiming at about 1,440,000 pixels and retries, raising the sample size by one up to
 * two more times. Scaling keeps the aspect ratio and returns the input itself when there is
 * nothing to do, so callers compare identity before recycling. Two string helpers pick an image
 * address variant by screen-width tier (720, 480, 240).
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class BitmapUtil {
	private static final String TAG = null;

	/**
	 * 计算位图的采样系数.
	 * */
	private static int computeSampleSize(BitmapFactory.Options op, int max) {
		int size = 0;
		int sqrtSize = 0;
		double sqrt = 0.00;
		// This is the ratio of linear sizes between the image and the pixel budget, e.g. 4000x3000
		// with max 1,440,000 gives sqrt(8.33) = 2.89, and the ceiling makes it 3.
		sqrt = Math.sqrt((double) op.outWidth * op.outHeight / max);
		sqrtSize = (int) Math.ceil(sqrt);
		size = 1;
		// Up to 8 the result is the next power of two (3 becomes 4); above 8 it is rounded up to a
		// multiple of 8 (9 becomes 16).
		if (sqrtSize <= 8) {
			while (size < sqrtSize) {
				size <<= 1;
			}
		} else {
			size = 8 * ((sqrtSize + 7) / 8);
		}
		return size;
	}

	/**
	 * Draws the source onto a fresh ARGB_8888 bitmap of the same size; returns null for a null or
	 * empty source or when the allocation runs out of memory.
	 */
	public static Bitmap copyBitmap(Bitmap b) {
		Bitmap bCopy = null;
		if (b == null || b.getHeight() <= 0 || b.getWidth() <= 0)
			return bCopy;

		try {
			bCopy = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bCopy);
			c.drawBitmap(b, 0f, 0f, new Paint());
		} catch (OutOfMemoryError e) {
			bCopy = null;
		}
		return bCopy;
	}

	/**
	 * Width is fitted first, then height if the result still overflows: 800x600 with bounds
	 * 400x200 gives 400x300 by width, which overflows, so height gives 266x200. With both bounds
	 * non-positive, or a computed side of 0, the input is returned unchanged; on OutOfMemoryError
	 * the result is null.
	 */
	private static Bitmap scaleBitmap(Bitmap b, int maxWidth, int maxHeight,
			boolean enlarge) {
		ImageSize size = null;
		if (maxWidth > 0 || maxHeight > 0) {
			int width = 0, height = 0;
			float ratio;

			if (maxWidth > 0) {
				ratio = (float) b.getWidth() / maxWidth;
				width = maxWidth;
				height = (int) (b.getHeight() / ratio);
				if (height > maxHeight && maxHeight > 0) {
					ratio = (float) b.getHeight() / maxHeight;
					height = maxHeight;
					width = (int) (b.getWidth() / ratio);
				}
			} else {
				// Reached only when maxHeight is positive, because the outer check needs at least
				// one bound above zero.
				ratio = (float) b.getHeight() / maxHeight;
				height = maxHeight;
				width = (int) (b.getWidth() / ratio);
			}

			if (width > 0 && height > 0) {
				// Without enlarge, a target larger than the source on both sides falls back to the
				// original size; a target larger on only one side is still applied.
				if (!enlarge && width > b.getWidth() && height > b.getHeight()) {
					width = b.getWidth();
					height = b.getHeight();
				}
				size = new ImageSize(width, height);
			}
		}

		if (null != size) {
			try {
				b = Bitmap.createScaledBitmap(b, size.width, size.height, true);
			} catch (OutOfMemoryError e) {
				b = null;
				Logger.error(TAG, e.getMessage());
			}
		}
		return b;
	}

	private static Bitmap scaleBitmapToSize(Bitmap b, ImageSize maxSize,
			boolean enlarge) {
		// A null bitmap is returned before the bounds object is read.
		if (null == b)
			return null;

		return scaleBitmap(b, maxSize.width, maxSize.height, enlarge);
	}

	/**
	 * A plain decode comes first, and sampled decoding starts only after OutOfMemoryError; the
	 * result is null for a null or empty name, a missing or unreadable file, or when every retry
	 * runs out of memory.
	 */
	private static Bitmap decodeFile(String fileName) {
		Bitmap result = null;

		if (null == fileName || fileName.length() <= 0)
			return result;

		try {
			result = decodeFileWithOptions(fileName, null);
		} catch (OutOfMemoryError e) {
			System.gc();

			BitmapFactory.Options op = new BitmapFactory.Options();

			op.inJustDecodeBounds = true;
			try {
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, op);
				// The bounds-only decode fills outWidth and outHeight; -1 means the header could
				// not be read, so no full decode is attempted.
				if (!op.mCancel && op.outWidth != -1 && op.outHeight != -1) {
					op.inSampleSize = computeSampleSize(op, 1440000);
					op.inJustDecodeBounds = false;
					// Turning off inScaled keeps the decoder from applying density scaling on top
					// of the sampling.
					op.inScaled = false;
					result = decodeFileWithOptions(fileName, op);
				}
			} catch (OutOfMemoryError e1) {
				try {
					// Each fallback decodes with a sample size one higher than the attempt before
					// it.
					op.inSampleSize++;
					op.inJustDecodeBounds = false;
					result = decodeFileWithOptions(fileName, op);
				} catch (OutOfMemoryError e2) {
					try {
						op.inSampleSize++;
						op.inJustDecodeBounds = false;
						result = decodeFileWithOptions(fileName, op);
					} catch (OutOfMemoryError e3) {
						System.gc();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Shrinks into the box without enlarging; the decoded source is recycled unless it is the
	 * returned bitmap, and the result is null if decoding or scaling fails.
	 */
	public static Bitmap loadScaledBitmap(String fileName, int maxWidth,
			int maxHeight) {
		Bitmap b = null;
		if (fileName == null)
			return b;

		Bitmap source = decodeFile(fileName);
		if (null != source) {
			b = scaleBitmapToSize(source, new ImageSize(maxWidth, maxHeight), false);

			if (b != source)
				recycleBitmap(source);
		}

		return b;
	}

	public static Bitmap loadScaledBitmapFit(String fileName, int maxWidth,
			int maxHeight, boolean enlarge) {
		Bitmap b = null;
		if (fileName == null)
			return b;

		Bitmap source = decodeFile(fileName), result = source;
		if (null != source) {
			// Wider-than-tall images are rotated 90 degrees so they come out portrait; if rotation
			// runs out of memory, the unrotated source is kept and not recycled.
			if (source.getWidth() > source.getHeight()) {
				result = rotateBitmap90(source);
				if (null != result)
					recycleBitmap(source);
				else
					result = source;
			}

			b = scaleBitmapToSize(result, new ImageSize(maxWidth, maxHeight), enlarge);
			if (b != result)
				recycleBitmap(result);
		}

		return b;
	}

	/**
	 * Decodes through the file's descriptor and closes the stream in finally; a missing file or an
	 * I/O error yields null, and OutOfMemoryError is not caught here, so it reaches decodeFile's
	 * retry path.
	 */
	private static Bitmap decodeFileWithOptions(String fileName,
			BitmapFactory.Options op) {
		FileInputStream inputStream = null;
		Bitmap result = null;
		try {
			inputStream = new FileInputStream(fileName);
			if (null == op)
				result = BitmapFactory
						.decodeFileDescriptor(inputStream.getFD());
			else
				result = BitmapFactory.decodeFileDescriptor(
						inputStream.getFD(), null, op);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Follows the same retry sequence as decodeFile, applied to an in-memory byte array.
	 */
	private static Bitmap decodeBytes(byte[] data) {
		Bitmap result = null;
		if (null == data)
			return result;

		try {
			result = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options op = new BitmapFactory.Options();

			op.inJustDecodeBounds = true;
			try {
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, op);
				if (!op.mCancel && op.outWidth != -1 && op.outHeight != -1) {
					op.inSampleSize = computeSampleSize(op, 1440000);
					op.inJustDecodeBounds = false;
					op.inScaled = false;
					result = BitmapFactory
							.decodeByteArray(data, 0, data.length, op);
				}
			} catch (OutOfMemoryError e1) {
				try {
					op.inSampleSize++;
					op.inJustDecodeBounds = false;
					result = BitmapFactory.decodeByteArray(data, 0,
							data.length, op);
				} catch (OutOfMemoryError e2) {
					try {
						op.inSampleSize++;
						op.inJustDecodeBounds = false;
						result = BitmapFactory.decodeByteArray(data, 0,
								data.length, op);
					} catch (OutOfMemoryError e3) {
					}
				}
			}
		}

		return result;
	}

	/**
	 * Byte-array counterpart of loadScaledBitmap, with the same recycling rule.
	 */
	public static Bitmap decodeBytesScaled(byte[] data, int maxWidth,
			int maxHeight) {
		Bitmap b = null;
		if (data == null)
			return b;

		Bitmap source = decodeBytes(data);
		if (null != source) {
			b = scaleBitmapToSize(source, new ImageSize(maxWidth, maxHeight), false);
			if (b != source)
				recycleBitmap(source);
		}

		return b;
	}

	/**
	 * Byte-array counterpart of loadScaledBitmapFit, including the rotation of landscape images.
	 */
	public static Bitmap decodeBytesScaledFit(byte[] data, int maxWidth,
			int maxHeight, boolean enlarge) {
		Bitmap b = null;
		if (data == null)
			return b;

		Bitmap source = decodeBytes(data), result = source;
		if (null != source) {
			if (source.getWidth() > source.getHeight()) {
				result = rotateBitmap90(source);
				if (null != result)
					recycleBitmap(source);
				else
					result = source;
			}

			b = scaleBitmapToSize(result, new ImageSize(maxWidth, maxHeight), enlarge);
			if (b != result)
				recycleBitmap(result);
		}

		return b;
	}

	/**
	 * Picks the image URL matching the screen width, falling back to the
	 * smaller ones when a larger one is missing.
	 */
	public static String pickImageUrl(TopicBean topicInfo) {
		String dataResult = null;
		// Each tier needs its field to be non-empty, otherwise the next smaller tier is tried, so
		// a 720-wide screen with an empty imageUrl uses subtitle. Below 240, or with all
		// candidates empty, the result is null.
		if (ScreenUtil.getScreenWidth() >= 720 && topicInfo.imageUrl != null
				&& !topicInfo.imageUrl.equals("")) {
			dataResult = topicInfo.imageUrl;
		} else if (ScreenUtil.getScreenWidth() >= 480 && topicInfo.subtitle != null
				&& !topicInfo.subtitle.equals("")) {
			dataResult = topicInfo.subtitle;
		} else if (ScreenUtil.getScreenWidth() >= 240 && topicInfo.name != null
				&& !topicInfo.name.equals("")) {
			dataResult = topicInfo.name;
		}
		return dataResult;
	}

	/**
	 * parm2 holds semicolon-separated relative paths ordered large, medium, small. The screen tier
	 * picks index 0, 1 or 2 and appends it to the fixed base address. If that entry is absent, or
	 * parm2 is null or empty, parm1 comes back unchanged. Example: "a.jpg;b.jpg" on a 600-wide
	 * screen picks b.jpg, while a 300-wide screen returns parm1.
	 */
	public static String buildImageUrl(String parm1, String parm2) {
		String dataResult = parm1;
		if (parm1 == null && parm2 == null) {
			return dataResult;
		}
		if (parm2 == null || parm2.equals("")) {
			return dataResult;
		}
		// split drops trailing empty entries, so "a.jpg;;" has length 1 and only the largest tier
		// can use it.
		String[] imageSource = parm2.split(";");
		if (imageSource == null || imageSource.length <= 0)
			return dataResult;
		StringBuffer str = new StringBuffer("http://static.800wen.com/");
		if (ScreenUtil.getScreenWidth() >= 720) {
			if (imageSource != null && imageSource.length > 0) {
				if (imageSource[0] != null) {
					str = str.append(imageSource[0]);
					dataResult = str.toString();
				}
			}

		} else if (ScreenUtil.getScreenWidth() >= 480) {
			if (imageSource != null && imageSource.length >= 2) {
				if (imageSource[1] != null) {
					str = str.append(imageSource[1]);
					dataResult = str.toString();
				}
			}
		} else if (ScreenUtil.getScreenWidth() >= 240) {
			if (imageSource != null && imageSource.length >= 3) {
				if (imageSource[2] != null) {
					str = str.append(imageSource[2]);
					dataResult = str.toString();
				}
			}
		}
		return dataResult;
	}

	private static void recycleBitmap(Bitmap b) {
		// Null and already-recycled bitmaps are skipped, so this can be applied to any
		// intermediate.
		if (b != null && !b.isRecycled())
			b.recycle();
	}

	/**
	 * Returns a new filtered bitmap rotated 90 degrees, or null when the source is null or memory
	 * runs out.
	 */
	private static Bitmap rotateBitmap90(Bitmap source) {
		Bitmap result = null;

		if (null == source)
			return result;

		Matrix m = new Matrix();
		m.reset();
		m.setRotate(90f);
		try {
			result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), m, true);
		} catch (OutOfMemoryError e) {

		}

		return result;
	}
}
