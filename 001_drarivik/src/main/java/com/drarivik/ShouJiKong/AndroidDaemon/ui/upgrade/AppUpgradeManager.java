package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Notification;
import android.os.Environment;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * Downloads the market's own new version.
 */
public class AppUpgradeManager implements NetworkChangeListener {
	public enum DownLoadStatue {
		NONE, LOADING, DOWNED
	}

	/** The notification id the self-update's progress and "downloaded" notifications share. */
	private static final int NOTIFICATION_ID = 18;

	private static AppUpgradeManager instance = null;

	/** The offer being downloaded; DownloadThread compares its crc with fileCrc. */
	UpgradeInfo bean = null;
	/** CRC32 of the last file downloaded. */
	long fileCrc = 0;

	private DownLoadStatue status = DownLoadStatue.NONE;
	private int progress = 0;
	private boolean showNotification = false;
	/** A background download ends in the "downloaded" notification instead of the installer. */
	private boolean background = true;
	private volatile boolean networkLost = false;
	private Notification notification = null;
	private DownloadStatusListener statusListener = null;
	private DownloadProgressListener progressListener = null;

	/** The offer is taken over unless a download of an earlier one is running. */
	public static synchronized AppUpgradeManager getInstance(UpgradeInfo info) {
		if (instance == null) {
			instance = new AppUpgradeManager();
		}
		if (info != null && instance.status != DownLoadStatue.LOADING) {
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

	public final void setStatusListener(DownloadStatusListener listener) {
		statusListener = listener;
	}

	public final void setProgressListener(DownloadProgressListener listener) {
		progressListener = listener;
	}

	/** Whether the download shows its progress in the status bar. */
	public final void setShowNotification(boolean show) {
		showNotification = show;
	}

	/** The user asked for the update: a download already under way ends in the installer. */
	public final void enableMessages() {
		background = false;
	}

	public final int getProgress() {
		return progress;
	}

	/** Starts the download unless one is running; background downloads end in a notification. */
	public final synchronized void startDownload(String url, boolean background) {
		this.background = background;
		if (status == DownLoadStatue.LOADING || url == null) {
			return;
		}
		status = DownLoadStatue.LOADING;
		new DownloadThread(this, url).start();
	}

	/** Hands the downloaded APK to the installer; false when there is none. */
	public final boolean isApkReady() {
		String apkPath = getApkPath();
		if (apkPath == null || !new File(apkPath).exists()) {
			return false;
		}
		AppTaskHelper.installApkFile(apkPath);
		return true;
	}

	/** Losing the network stops the transfer under way, so its attempt fails at once. */
	@Override
	public void NetworkChangeNotify(int netType) {
		networkLost = netType == 4;
	}

	/** On the UI thread before the first attempt: the download counts as running from 0 %. */
	final void refreshDownloadStatus() {
		progress = 0;
		if (showNotification) {
			notification = NotificationUtil.createProgressNotification();
			NotificationUtil.postNotification(notification, NOTIFICATION_ID);
		}
		notifyStatus(DownLoadStatue.NONE, DownLoadStatue.LOADING);
	}

	/**
	 * One attempt: the file at url is written to getApkPath() and its CRC32 kept in fileCrc.
	 * Returns the path once the whole file arrived, else null.
	 */
	final String downLoadNetData(String url) {
		String apkPath = getApkPath();
		if (apkPath == null) {
			return null;
		}
		networkLost = false;
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			connection = (HttpURLConnection) new URL(ServerUrls.resolve(url)).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(60 * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long total = connection.getContentLength();
			File file = new File(apkPath);
			file.getParentFile().mkdirs();
			input = connection.getInputStream();
			output = new FileOutputStream(file);
			CRC32 crc = new CRC32();
			byte[] buffer = new byte[10240];
			long done = 0;
			int size;
			while ((size = input.read(buffer)) > 0) {
				if (networkLost) {
					return null;
				}
				output.write(buffer, 0, size);
				crc.update(buffer, 0, size);
				done += size;
				if (total > 0) {
					setProgress((int) (done * 100 / total));
				}
			}
			fileCrc = crc.getValue();
			return (total < 0 || done == total) ? apkPath : null;
		} catch (Exception e) {
			Logger.logException("AppUpgradeManager", e);
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Called by DownloadThread with the result; listeners hear of it on the UI thread. */
	final void setDownloadStatus(DownLoadStatue newStatus) {
		DownLoadStatue oldStatus = status;
		status = newStatus;
		notifyStatus(oldStatus, newStatus);
	}

	/**
	 * On the UI thread once the attempts are over. A checked file goes to the installer, or for a
	 * background download to the "downloaded" notification; a failed one only clears the progress.
	 */
	final void toInstallPCAPage() {
		ConnectionChangedReceiver.removeListener(this);
		if (status == DownLoadStatue.DOWNED) {
			if (showNotification || background) {
				NotificationUtil.showSelfUpdateNotification(bean, notification);
			}
			if (!background) {
				AppTaskHelper.installApkFile(getApkPath());
			}
		} else {
			if (notification != null) {
				NotificationUtil.cancelNotification(NOTIFICATION_ID);
			}
		}
		notification = null;
		if (progressListener != null) {
			progressListener.onStateChanged(3, progress);
		}
	}

	private void setProgress(final int percent) {
		if (percent == progress) {
			return;
		}
		progress = percent;
		UiManager.getInstance().postRunnable(new Runnable() {
			@Override
			public void run() {
				if (notification != null) {
					notification.contentView.setProgressBar(R.id.notification_progress, 100, percent, false);
					notification.contentView.setTextViewText(R.id.tv_progress_info, percent + "%");
					NotificationUtil.postNotification(notification, NOTIFICATION_ID);
				}
				if (progressListener != null) {
					progressListener.onStateChanged(1, percent);
				}
			}
		});
	}

	private void notifyStatus(final DownLoadStatue oldStatus, final DownLoadStatue newStatus) {
		UiManager.getInstance().postRunnable(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onStatusChanged(oldStatus, newStatus);
				}
			}
		});
	}
}
