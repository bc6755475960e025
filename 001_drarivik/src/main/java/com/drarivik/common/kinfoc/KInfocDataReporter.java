/*
 * Keeps report records in files until the server takes them, guarded by this object's lock, which
 * the poster's callbacks also take, so mPosting and the files change one step at a time. A file is
 * in mPosting from the moment its post is queued until onSuccess or onFail runs. While it is
 * there, postCache will not resend it and the clean methods will not delete it. The timer made by
 * initAutoPoster and the thread of cleanExpireCacheThread run apart from the caller but take the
 * same lock.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * Uploads the encoded records for KInfocClient. Each post is first written to the cache (one file
 * per post, under files/kinfoc/, kept apart by isIsolateToNetType), then queued on the poster; the
 * file is deleted once the server answers result=1 and stays for the next try otherwise. The next
 * try is postCache, run by KInfocClient.sync and by the auto poster.
 */
class KInfocDataReporter implements IHttpPoster.OnResultListener {
	private static final String TAG = "KInfocDataReporter";
	private static final String CACHE_DIR = "kinfoc";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Context mContext;
	private final KInfoControl mControl;
	/**
	 * The poster is given its own single-thread executor. The report URL is asked of mControl at
	 * each post, so a changed URL applies from the next post on.
	 */
	private final KHttpPoster mPoster = new KHttpPoster(Executors.newSingleThreadExecutor());

	/**
	 * When false, postData and postCache do nothing, but saveCache still writes files, which wait
	 * in the cache until it is true again.
	 */
	private boolean mToggle = true;
	/**
	 * When false, writeCache makes no file, so a post goes out with no cache file and postCache
	 * has nothing to resend if it fails.
	 */
	private boolean mCacheEnable = true;
	private long mExpireDay = 7;
	/**
	 * Both times are in milliseconds: 60000 is one minute and 1800000 is thirty minutes. They are
	 * read only when initAutoPoster schedules the timer, so setting them later takes effect at the
	 * next initAutoPoster.
	 */
	private int mAutoPostDelayTime = 60 * 1000;
	private int mTimerWaitTime = 30 * 60 * 1000;
	private Timer mTimer = null;
	/**
	 * Added to cache file names so that two posts cached in the same millisecond still get
	 * different files; it starts at 0 for each instance.
	 */
	private int mSequence = 0;
	/** Cache files whose post has not been answered yet, so postCache does not send them twice. */
	private final HashSet<File> mPosting = new HashSet<File>();

	KInfocDataReporter(Context context, KInfoControl control) {
		mContext = context;
		mControl = control;
	}

	/**
	 * Caches and queues one post. False only while reporting is switched off; the upload result
	 * arrives later through onSuccess or onFail.
	 */
	synchronized boolean postData(byte[] data, String tableName, boolean isIsolateToNetType,
			boolean force) {
		if (!mToggle || data == null) {
			return false;
		}
		KHttpData httpData = new KHttpData();
		httpData.setData(data);
		httpData.setTableName(tableName);
		httpData.setForce(force);
		httpData.setCacheTime(System.currentTimeMillis());
		// The file is written before the post is queued, so the record is still in the cache if no
		// answer ever comes.
		httpData.setCacheFile(writeCache(httpData, isIsolateToNetType));
		post(httpData);
		return true;
	}

	/**
	 * Keeps one post in the cache only, for postCache to send.
	 */
	synchronized void saveCache(byte[] data, String tableName, boolean isIsolateToNetType) {
		if (data == null) {
			return;
		}
		KHttpData httpData = new KHttpData();
		httpData.setData(data);
		httpData.setTableName(tableName);
		httpData.setCacheTime(System.currentTimeMillis());
		writeCache(httpData, isIsolateToNetType);
	}

	/**
	 * Drops expired cache files, then posts every other cached one that is not already on its
	 * way.
	 */
	synchronized void postCache() {
		if (!mToggle) {
			return;
		}
		// Isolated files are handled before common ones. On each side, expired files and files
		// whose names do not start with a number are deleted first, so only the rest are posted.
		for (boolean isolate : new boolean[] { true, false }) {
			cleanExpireCache(isolate);
			File[] files = getCacheDir(isolate).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (mPosting.contains(file)) {
					continue;
				}
				// The limit of 3 keeps underscores inside the table name: "1000_4_my_table" splits
				// into "1000", "4" and "my_table".
				String[] parts = file.getName().split("_", 3);
				try {
					KHttpData httpData = new KHttpData();
					httpData.setData(KFile.readBuffer(file));
					httpData.setCacheTime(Long.parseLong(parts[0]));
					httpData.setTableName(parts.length > 2 ? parts[2] : null);
					httpData.setCacheFile(file);
					// If readBuffer gives null, the file is left in place for a later run.
					if (httpData.getData() != null) {
						post(httpData);
					}
				} catch (Exception e) {
					Log.printStackTrace(TAG, e);
				}
			}
		}
	}

	private void post(KHttpData httpData) {
		if (httpData.getCacheFile() != null) {
			// Marked before the poster is called, so any callback, even one made at once on this
			// thread, finds the file to remove.
			mPosting.add(httpData.getCacheFile());
		}
		mPoster.post(httpData, mControl.getReportUrl(), this);
	}

	@Override
	public synchronized void onSuccess(long serveTime, KHttpData httpData) {
		File file = httpData.getCacheFile();
		if (file != null) {
			mPosting.remove(file);
			file.delete();
		}
	}

	@Override
	public synchronized void onFail(KHttpData httpData) {
		// The cache file stays for the next postCache.
		if (httpData.getCacheFile() != null) {
			mPosting.remove(httpData.getCacheFile());
		}
	}

	/**
	 * Writes the post to a new cache file named cacheTime_sequence_table. Returns null when the
	 * cache is off or the write fails.
	 */
	private File writeCache(KHttpData httpData, boolean isIsolateToNetType) {
		if (!mCacheEnable) {
			return null;
		}
		File dir = getCacheDir(isIsolateToNetType);
		dir.mkdirs();
		// For example, cache time 1000, sequence 0 and table t give "1000_0_t".
		String name = httpData.getCacheTime() + "_" + (mSequence++) + "_" + httpData.getTableName();
		try {
			// KFile is given "kinfoc/isolate" or "kinfoc/common" and the name. The File returned
			// below is built from dir and name, like the entries listFiles gives, so postCache and
			// deleteCache find it in mPosting.
			if (new KFile(mContext).saveCacheFile(CACHE_DIR + File.separator + dir.getName(), name,
					httpData.getData())) {
				return new File(dir, name);
			}
		} catch (IOException e) {
			Log.printStackTrace(TAG, e);
		}
		return null;
	}

	private File getCacheDir(boolean isIsolateToNetType) {
		return new File(new File(mContext.getFilesDir(), CACHE_DIR),
				isIsolateToNetType ? "isolate" : "common");
	}

	synchronized void shutdown() {
		uninitAutoPoster();
	}

	synchronized void setInfocToggle(boolean isInfoc) {
		mToggle = isInfoc;
	}

	synchronized void setCacheEnable(boolean b) {
		mCacheEnable = b;
	}

	synchronized boolean isCacheEnable() {
		return mCacheEnable;
	}

	synchronized long getExpireDay() {
		return mExpireDay;
	}

	synchronized void setExpireDay(long expireDay) {
		mExpireDay = expireDay;
	}

	synchronized void cleanCache(boolean isIsolateToNetType) {
		// Every numeric cache time is below Long.MAX_VALUE, so all files on that side go, except
		// those still being posted.
		deleteCache(isIsolateToNetType, Long.MAX_VALUE);
	}

	/**
	 * Deletes the cache files older than the expiry days.
	 */
	synchronized void cleanExpireCache(boolean isIsolateToNetType) {
		// With 7 days, the cutoff is now minus 604800000 ms, and any file cached before it is
		// deleted.
		deleteCache(isIsolateToNetType, System.currentTimeMillis() - mExpireDay * DAY_MILLIS);
	}

	private void deleteCache(boolean isIsolateToNetType, long cachedBefore) {
		File[] files = getCacheDir(isIsolateToNetType).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Files still being posted are kept, whatever their age.
			if (mPosting.contains(file)) {
				continue;
			}
			try {
				if (Long.parseLong(file.getName().split("_", 2)[0]) < cachedBefore) {
					file.delete();
				}
			} catch (NumberFormatException e) {
				// A name whose first part is not a number cannot be dated, so the file is dropped.
				file.delete();
			}
		}
	}

	void cleanExpireCacheThread() {
		// The work runs apart from the caller's thread, but each call still takes this object's
		// lock, so it waits for any post or clean already running.
		new Thread() {
			public void run() {
				cleanExpireCache(true);
				cleanExpireCache(false);
			}
		}.start();
	}

	/**
	 * Posts the cache after the auto-post delay and then once every timer wait.
	 */
	synchronized void initAutoPoster() {
		// Only one timer runs at a time. A cancelled Timer cannot be scheduled again, so a new one
		// is made each time.
		uninitAutoPoster();
		// A daemon timer thread does not keep the process alive.
		mTimer = new Timer(TAG, true);
		// Fixed-delay schedule: each later run is timed from when the previous one actually
		// started. A negative delay, or a wait of zero or less, makes schedule throw
		// IllegalArgumentException.
		mTimer.schedule(new TimerTask() {
			public void run() {
				postCache();
			}
		}, mAutoPostDelayTime, mTimerWaitTime);
	}

	synchronized void uninitAutoPoster() {
		if (mTimer != null) {
			// Timer.cancel drops runs that have not started; a postCache already running finishes.
			mTimer.cancel();
			mTimer = null;
		}
	}

	synchronized void setAutoPostDelayTime(int delayTime) {
		mAutoPostDelayTime = delayTime;
	}

	synchronized void setTimerWaitTime(int timeWait) {
		mTimerWaitTime = timeWait;
	}
}
