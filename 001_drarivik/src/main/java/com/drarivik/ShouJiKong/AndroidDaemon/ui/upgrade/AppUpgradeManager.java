/*
 * Runs one self-update download at a time and reports on it. startDownload resets the flags and
 * hands this manager and the url to a DownloadThread. downLoadNetData streams the url to the APK
 * path, computing a CRC32 and percentages as it goes. Percentages are posted through UiManager to
 * the progress listener and the notification, and setDownloadStatus tells the status listener of
 * each change. toInstallPCAPage ends the run by opening the installer or a notification, and a
 * network change to any type other than 3 stops a background download at its next chunk.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * Downloads the market's own new version.
 */
public class AppUpgradeManager implements NetworkChangeListener {

	/**
	 * LOADING makes startDownload return without doing anything; toInstallPCAPage installs only on
	 * DOWNED.
	 */
	public enum DownLoadStatue {
		NONE, LOADING, DOWNED
	}

	/**
	 * Created by the first getInstance call and kept in this static field from then on.
	 */
	private static AppUpgradeManager instance = null;

	/** The offer being downloaded; DownloadThread checks the CRC against it. */
	UpgradeInfo bean = null;

	/** CRC32 of the last file downloadNetData wrote. */
	long fileCrc = 0;

	/**
	 * Volatile, so a status written on one thread is seen by startDownload and toInstallPCAPage on
	 * another.
	 */
	private volatile DownLoadStatue status = DownLoadStatue.NONE;

	/**
	 * Written by setProgress and startDownload; getProgress may read it from any thread.
	 */
	private volatile int progress = 0;

	private DownloadProgressListener progressListener = null;

	private DownloadStatusListener statusListener = null;

	private boolean showNotification = false;

	/** Progress reaches the listener only for a download the user asked for. */
	private volatile boolean messagesEnabled = false;

	/** A download started in the background stops when Wi-Fi goes. */
	private volatile boolean background = false;

	/**
	 * Checked between chunk writes in downLoadNetData. NetworkChangeNotify sets it and
	 * startDownload clears it.
	 */
	private volatile boolean stopped = false;

	/**
	 * Created in refreshDownloadStatus only when showNotification is on, and dropped again in
	 * toInstallPCAPage.
	 */
	private Notification notification = null;

	/**
	 * The one manager; a non-null info replaces the offer it downloads.
	 */
	public static synchronized AppUpgradeManager getInstance(UpgradeInfo info) {
		if (instance == null) {
			instance = new AppUpgradeManager();
		}
		// A null info keeps the current offer, so a plain lookup can pass null.
		if (info != null) {
			instance.bean = info;
		}
		return instance;
	}

	/** Where the new version's APK is kept; null without external storage. */
	public static String getApkPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return ApkPathHelper.getDownloadDir() + "/selfupgrade.apk";
	}

	public void setProgressListener(DownloadProgressListener listener) {
		progressListener = listener;
	}

	public void setStatusListener(DownloadStatusListener listener) {
		statusListener = listener;
	}

	/** Whether the download shows its progress in a notification. */
	public void setShowNotification(boolean show) {
		showNotification = show;
	}

	/** A background download the user now waits for: its progress reaches the listener. */
	public void enableMessages() {
		messagesEnabled = true;
		background = false;
	}

	/**
	 * Starts downloading url on its own thread, unless a download is running. inBackground: no
	 * one waits for it, and it stops when Wi-Fi goes.
	 */
	public void startDownload(String url, boolean inBackground) {
		// A call made while a download runs is ignored, along with its url and inBackground.
		if (status == DownLoadStatue.LOADING) {
			return;
		}
		background = inBackground;
		// A foreground download sends progress from the start; a background one stays silent until
		// enableMessages.
		messagesEnabled = !inBackground;
		stopped = false;
		// Without this reset, a percentage equal to the previous download's last one would be
		// skipped. Example: a new download's 100 after an old one that ended at 100.
		progress = 0;
		new DownloadThread(this, url).start();
	}

	/** True when the downloaded APK is there. */
	public boolean isApkReady() {
		String path = getApkPath();
		// Checks only that the file exists, not its CRC or its size.
		return path != null && new File(path).exists();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Writes url to the APK path and keeps its CRC in fileCrc. Returns the path, or null when the
	 * download failed or was stopped.
	 */
	String downLoadNetData(String url) {
		String path = getApkPath();
		if (path == null || url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(path);
			// If the directories cannot be created, the FileOutputStream constructor throws and
			// the method returns null.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Thirty seconds to connect, and thirty seconds for any single read.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 returns null before the file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength gives -1 when the server sends no length; progress is then never
			// reported.
			long total = conn.getContentLength();
			long done = 0;
			CRC32 crc32 = new CRC32();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			// Reads in 10 KB chunks and checks stopped once per chunk, so a stop takes effect
			// within one read.
			byte[] buffer = new byte[10240];
			int size;
			while ((size = in.read(buffer)) > 0) {
				if (stopped) {
					// Returning here still runs the finally block, which closes both streams and
					// disconnects.
					return null;
				}
				out.write(buffer, 0, size);
				crc32.update(buffer, 0, size);
				done += size;
				if (total > 0) {
					// Example: 5,120,000 of 10,240,000 bytes gives 50. The multiply is done in
					// long, so a large file does not overflow it.
					setProgress((int) (done * 100 / total));
				}
			}
			// Set only after a full read; a failed or stopped download leaves the previous value.
			fileCrc = crc32.getValue();
			return path;
		} catch (Exception e) {
			return null;
		} finally {
			// Errors while closing are ignored, and disconnect still runs because it sits outside
			// that try.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void setProgress(final int percent) {
		// Repeats are skipped, so each percentage is posted once while progress rises.
		if (percent == progress) {
			return;
		}
		progress = percent;
		// percent is captured now, but the listener, messagesEnabled and the notification are read
		// only when the runnable runs.
		UiManager.getInstance().postRunnable(new Runnable() {
			@Override
			public void run() {
				// Because this is read when the runnable runs, an enableMessages call during a
				// download lets the later percentages through.
				if (messagesEnabled && progressListener != null) {
					progressListener.onStateChanged(1, percent);
				}
				if (showNotification && notification != null) {
					// Sets the bar to percent out of 100 and the text to, for example, "42%"
					// before posting the notification again.
					notification.contentView.setProgressBar(R.id.notification_progress, 100, percent, false);
					notification.contentView.setTextViewText(R.id.tv_progress_info, percent + "%");
					NotificationUtil.postNotification(notification, 18);
				}
			}
		});
	}

	/** Tells the status listener of the change from the previous status. */
	void setDownloadStatus(DownLoadStatue newStatus) {
		DownLoadStatue oldStatus = status;
		status = newStatus;
		// Setting the status it already has, such as LOADING twice, calls no callback.
		if (statusListener != null && oldStatus != newStatus) {
			statusListener.onStatusChanged(oldStatus, newStatus);
		}
	}

	/** On the UI thread as the download starts. */
	void refreshDownloadStatus() {
		setDownloadStatus(DownLoadStatue.LOADING);
		// Later progress updates need this notification, and it exists only if showNotification
		// was on when the download started.
		if (showNotification) {
			notification = NotificationUtil.createProgressNotification();
			NotificationUtil.postNotification(notification, 18);
		}
	}

	/**
	 * On the UI thread as the download ends: a good APK goes to the installer when the user waits
	 * for it, else to the notification that installs it.
	 */
	void toInstallPCAPage() {
		if (progressListener != null) {
			// Status 3 is sent even when messages are off, unlike the status 1 progress updates.
			progressListener.onStateChanged(3, progress);
		}
		if (status == DownLoadStatue.DOWNED) {
			if (messagesEnabled) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(getApkPath())), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an
				// activity, starts the installer.
				DaemonApplication.instance.startActivity(intent);
			} else {
				NotificationUtil.showSelfUpdateNotification(bean, notification);
			}
		} else if (notification != null) {
			NotificationUtil.cancelNotification(18);
		}
		// Cleared so the next download builds a fresh notification.
		notification = null;
	}

	@Override
	public void NetworkChangeNotify(int netType) {
		// A foreground download keeps going on any network.
		if (background && netType != 3) {
			stopped = true;
		}
	}
}
