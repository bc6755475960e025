/*
 * Checks which installed apps have newer versions on the server and keeps a stored upgrade table
 * in step with the results. loadData works through preference, network, WiFi and trigger
 * conditions to decide whether a run goes ahead. On a worker thread it collects installed-app info
 * into upgradeappHashMap, prunes stale stored rows, and posts the apps in batches of up to 100
 * through the net-data callback. onResult handles each batch's answer through checkList and
 * checkBeanApp, reposts failed apps up to three times, and after the last batch rewrites the
 * table, schedules the next alarm and reports the upgrade count. init must run before anything
 * that reads AppUpgradePrefs, and callbacks must be set before loadData; the isRunning, size, num
 * and map fields are shared between the calling thread, the worker thread and onResult.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base.BaseCompt;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base.CallbackVersionAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base.DbDataCallbackAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base.LogCallbackAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base.NetWorkStateCallbackAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base.UiHandleCallbackAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppUgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IScanAppResult;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.ScanAppResult;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.ScanAppResultAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm.Int;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppUpgradeCompt extends BaseCompt implements IAppUpgradeInvoke {
	private static final String TAG = AppUpgradeCompt.class.getSimpleName();

	/**
	 * Caps the extra rounds in onResult: failed apps are reposted while retryCount is below this,
	 * so one run makes at most three retries after its first pass.
	 */
	private static final int FAIL_RETRY_COUNT = 3;

	/**
	 * The host callbacks are wrapped in adapters and stay null until their setters run; most calls
	 * through them are null-checked and have their exceptions swallowed, so host failures do not
	 * reach this class.
	 */
	private IAppUpgradeNetDataCallback mIAppUpgradeNetDataCallback = null;
	private IAppUpgradeCallback mIAppUpgradeCallback = null;
	private IApkCheckMd5Callback mIApkCheckMd5Callback = null;
	private IAlarmUpdateReceiverCallback mIAlarmUpdateReceiverCallback = null;
	private IAppUpgradePopCallback mIAppUpgradePopCallback = null;

	/**
	 * size counts the batches posted by the latest loadUpgradeApp call and num counts onResult
	 * calls since then; a round ends when num reaches size.
	 */
	private int size = 0;
	private int num = 0;
	/**
	 * Both flags are reset to true at the start of each loadData run; any trigger value other than
	 * -1 turns both off, which suppresses the pop-up and the recording of update time and count at
	 * round end.
	 */
	private boolean isShowNotify = true;
	private boolean isRecordCount = false;

	/**
	 * Volatile because the calling thread, the worker thread and onResult all read and write it;
	 * it stays true from loadData's start until an early return, a worker that posts nothing, or
	 * the end of the last onResult round.
	 */
	private volatile boolean isRunning = false;

	/**
	 * Installed apps keyed by package name, filled by getListAppBeanInfo and putApp. checkBeanApp
	 * mutates these instances in place when the server reports a newer version.
	 */
	private ConcurrentHashMap<String, AppUgradeBean> upgradeappHashMap = new ConcurrentHashMap<String, AppUgradeBean>();

	/**
	 * Upgrades found in the current run, keyed by package name. It is cleared at the start of
	 * loadData and at the end of the last round, and it becomes the whole upgrade table when the
	 * round finishes without failures.
	 */
	private ConcurrentHashMap<String, AppUgradeBean> tempUpdateBeans = new ConcurrentHashMap<String, AppUgradeBean>();

	/**
	 * Beans from batches whose request failed; they are reposted as a retry and the map is cleared
	 * afterwards.
	 */
	private ConcurrentHashMap<String, AppUgradeBean> upgradeFailAppHashMap = new ConcurrentHashMap<String, AppUgradeBean>();

	/**
	 * Zeroed only by a fresh loadUpgradeApp call (isDueToFail false), so retries triggered from
	 * onResult accumulate toward FAIL_RETRY_COUNT.
	 */
	private int retryCount = 0;

	/**
	 * Set by unInit; while true the callback setters and most public methods return without
	 * effect. init clears it, so the component can be initialised again.
	 */
	private boolean isUninit = false;

	@Override
	public boolean init() {
		Context context = getContext();

		// Must run before any other AppUpgradePrefs call in this class, since the gates in
		// loadData and onResult all read from it.
		AppUpgradePrefs.init(context);

		isUninit = false;

		return true;
	}

	/**
	 * Asks the prefs for the next wakeup time and forwards it to the alarm callback; nothing is
	 * scheduled when no alarm callback is set or the time is not positive. isCurDate is passed
	 * straight through to the prefs.
	 */
	private void setNextAlarm(boolean isCurDate) {
		if (mIAlarmUpdateReceiverCallback != null) {
			long wakeupTime = AppUpgradePrefs.getNextTimeWakeup(isCurDate);
			if (wakeupTime > 0) {
				try {
					mIAlarmUpdateReceiverCallback.setNextAlarm(getContext(),
							wakeupTime);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Delegates to AppGetManagerCompt, which fills the given map using the stored MD5 map and the
	 * MD5 callback. loadData passes getType 0 when stored MD5s exist; otherwise it passes 1 on the
	 * calling thread and then 2 on the worker. Nothing runs without the MD5 callback, and
	 * exceptions leave the map as it was.
	 */
	private void getListAppBeanInfo(
			ConcurrentHashMap<String, AppUgradeBean> upgradeappHashMap,
			int getType, HashMap<String, AppUgradeBean> appMd5HashMap) {
		if (mIApkCheckMd5Callback != null) {
			try {
				AppGetManagerCompt.getListAppBeanInfo(upgradeappHashMap,
						getType, getContext(), appMd5HashMap,
						mIApkCheckMd5Callback);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each setter wraps the host object in its adapter and is ignored after unInit, so a torn-down
	 * component keeps its previous callbacks.
	 */
	@Override
	public void setAppUpgradeNetDataIter(Object iter) {
		if (isUninit == false) {
			mIAppUpgradeNetDataCallback = new AppUpgradeNetDataCallbackAdapter(
					iter);
		}
	}

	@Override
	public void setAppUpgradeCallback(Object iter) {
		if (isUninit == false) {
			mIAppUpgradeCallback = new AppUpgradeCallbackAdapter(iter);
		}
	}

	@Override
	public void setAlarmUpdateReceiverIter(Object iter) {
		if (isUninit == false) {
			Log.d("appupgrade", "setAlarmUpdateReceiverIter");
			mIAlarmUpdateReceiverCallback = new AlarmUpdateReceiverCallbackAdapter(
					iter);
		}
	}

	@Override
	public void setApkCheckMd5CallbackIter(Object iter) {
		if (isUninit == false) {
			Log.d("appupgrade", "setApkCheckMd5CallbackIter");
			mIApkCheckMd5Callback = new ApkCheckMd5CallbackAdapter(iter);
		}
	}

	/**
	 * The public and private forwarders below share one pattern: skip when uninitialised or when
	 * the callback is missing, and swallow any exception so callers never see host failures.
	 */
	public void notifyCollectResult(boolean finish) {
		if (isUninit == false && mIAppUpgradeCallback != null) {
			try {
				mIAppUpgradeCallback.notifyCollectResult(finish);
			} catch (Exception e) {
			}
		}
	}

	public void updateNumFromGetUpgradeChange(int num) {
		if (isUninit == false && mIAppUpgradeCallback != null) {
			try {
				mIAppUpgradeCallback.updateNumFromGetUpgradeChange(num);
			} catch (Exception e) {
			}
		}
	}

	public void savePushInfo(int num, String str, boolean isUpdate) {
		if (isUninit == false && mIAppUpgradeCallback != null) {
			try {
				mIAppUpgradeCallback.savePushInfo(num, str, isUpdate);
			} catch (Exception e) {
			}
		}
	}

	private void notifyUpdateCurAppHashMap() {
		if (isUninit == false && mIAppUpgradeCallback != null) {
			try {
				mIAppUpgradeCallback.notifyUpdateCurAppHashMap();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * pause and resume bracket the batch posting in loadUpgradeApp.
	 */
	private void pause() {
		if (isUninit == false && mIAppUpgradeNetDataCallback != null) {
			try {
				mIAppUpgradeNetDataCallback.pause();
			} catch (Exception e) {
			}
		}
	}

	private void resume() {
		if (isUninit == false && mIAppUpgradeNetDataCallback != null) {
			try {
				mIAppUpgradeNetDataCallback.resume();
			} catch (Exception e) {
			}
		}
	}

	private void postAppUpdReq(ArrayList<? extends IAppUpgradeBean> beanLst) {
		if (isUninit == false && mIAppUpgradeNetDataCallback != null) {
			try {
				mIAppUpgradeNetDataCallback.postAppUpdReq(beanLst);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * When the super-app flag in prefs equals 1 and the pop callback supplies a WiFi star-app
	 * text, that text replaces the caller's content.
	 */
	public void upgradeAppNotification(String title, String content,
			String pkName) {
		if (isUninit == false && mIAppUpgradePopCallback != null) {
			try {
				if (AppUpgradePrefs.getUpgradeSuperAppPCA() == 1) {
					String str = this.getWifiUpgradeStarAppText();
					if (str != null) {
						content = str;
					}
				}

				mIAppUpgradePopCallback.upgradeAppNotification(title, content,
						pkName);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same substitution as upgradeAppNotification, but driven by the app-list flag and the WiFi
	 * upgrade text; the boolean overload below does the same.
	 */
	public void sendUpgradeNumNotification(CharSequence title,
			CharSequence content, int num) {
		if (isUninit == false && mIAppUpgradePopCallback != null) {
			try {
				if (AppUpgradePrefs.getUpgradeAppListPCA() == 1) {
					String str = this.getWifiUpgradeText();
					if (str != null) {
						content = str;
					}
				}

				mIAppUpgradePopCallback.sendUpgradeNumNotification(title,
						content, num);
			} catch (Exception e) {
			}
		}
	}

	public void sendUpgradeNumNotification(CharSequence title,
			CharSequence content, boolean num) {
		if (isUninit == false && mIAppUpgradePopCallback != null) {
			try {
				if (AppUpgradePrefs.getUpgradeAppListPCA() == 1) {
					String str = this.getWifiUpgradeText();
					if (str != null) {
						content = str;
					}
				}

				mIAppUpgradePopCallback.sendUpgradeNumNotification(title,
						content, num);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null when uninitialised, when no pop callback is set, or when the callback throws;
	 * in the last case the exception message is logged.
	 */
	public Object getNorUpgradePopContent(int superSize, int newSize,
			ArrayList appUpgradeBeanLst) {
		Object obj = null;

		if (isUninit == false) {

			this.log(Log.INFO, "test", "inited");

			if (mIAppUpgradePopCallback != null) {
				try {
					obj = mIAppUpgradePopCallback.getNorUpgradePopContent(
							superSize, newSize, appUpgradeBeanLst);
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}
			}
		}

		return obj;
	}

	/**
	 * Each text getter returns the callback's value only when it is a String. Any other type, a
	 * missing callback or a thrown exception yields null, so callers such as the notification
	 * methods keep their own text.
	 */
	public String getWifiUpgradeText() {
		String str = null;

		if (isUninit == false) {
			if (mIAppUpgradePopCallback != null) {
				try {
					str = null;

					Object obj = mIAppUpgradePopCallback.getWifiUpgradeText();
					if (obj instanceof String) {
						str = (String) obj;
					}
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}

			}
		}

		return str;
	}

	public String getWifiUpgradeStarAppText() {
		String str = null;

		if (isUninit == false) {
			if (mIAppUpgradePopCallback != null) {
				try {
					str = null;

					Object obj = mIAppUpgradePopCallback
							.getWifiUpgradeStarAppText();
					if (obj instanceof String) {
						str = (String) obj;
					}
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}

			}
		}

		return str;
	}

	public String getNoUpgradeAppText() {
		String str = null;

		if (isUninit == false) {
			if (mIAppUpgradePopCallback != null) {
				try {
					str = null;

					Object obj = mIAppUpgradePopCallback.getNoUpgradeAppText();
					if (obj instanceof String) {
						str = (String) obj;
					}
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}

			}
		}

		return str;
	}

	public String getUpgradeCanText() {
		String str = null;

		if (isUninit == false) {
			if (mIAppUpgradePopCallback != null) {
				try {
					str = null;

					Object obj = mIAppUpgradePopCallback.getUpgradeCanText();
					if (obj instanceof String) {
						str = (String) obj;
					}
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}

			}
		}

		return str;
	}

	public String getUpgradDengText() {
		String str = null;

		if (isUninit == false) {
			if (mIAppUpgradePopCallback != null) {
				try {
					str = null;

					Object obj = mIAppUpgradePopCallback.getUpgradDengText();
					if (obj instanceof String) {
						str = (String) obj;
					}
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}

			}
		}

		return str;
	}

	public String getUpgradeAppsText() {
		String str = null;

		if (isUninit == false) {
			if (mIAppUpgradePopCallback != null) {
				try {
					str = null;

					Object obj = mIAppUpgradePopCallback.getUpgradeAppsText();
					if (obj instanceof String) {
						str = (String) obj;
					}
				} catch (Exception e) {
					this.log(Log.INFO, "test", e.getMessage());
				}

			}
		}

		return str;
	}

	@Override
	public void loadData(final int isInitiativeStart, final boolean isTimeUpdate) {
		// A call made while a run is in progress returns with no effect.
		if (isUninit == false && isRunning == false) {
			isRunning = true;

			log(Log.INFO, TAG, "loadData start................");

			isShowNotify = true;
			isRecordCount = true;

			if (tempUpdateBeans == null) {
				tempUpdateBeans = new ConcurrentHashMap<String, AppUgradeBean>();
			}
			tempUpdateBeans.clear();

			// This runs before getUpdAppCount is compared with maxPopCount in the gates below.
			AppUpgradePrefs.clearUpdAppCount();

			// maxPopCount is 2 minus the days since the user last tapped "update all", floored at
			// 0. For example, 0 days gives 2, 1 day gives 1, and 3 days gives -1, which is raised
			// to 0.
			int maxPopCount = 2;
			maxPopCount -= AppUpgradePrefs.getDaysFromLastClickUpdAllAppTime();
			if (maxPopCount <= 0) {
				maxPopCount = 0;
			}

			Object obj = null;

			boolean isDbData = false;

			// isDbData becomes true only when the stored upgrade table yields at least one
			// convertible row.
			obj = this.handleSQL("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
					(short) 5,
					"TABLE_NAME_MARKETAPPLIST");
			if (obj != null) {
				ArrayList<Object> beans = (ArrayList<Object>) obj;
				ArrayList<AppUgradeBean> lastUpdateBeans = createAppUgradeBeanLst(beans);
				if (lastUpdateBeans != null && lastUpdateBeans.size() > 0) {
					isDbData = true;
				}
			}

			// When true, the worker still collects installed apps and prunes the table, but it
			// skips the network request and clears isRunning itself.
			boolean isOnlyGetAppList = false;

			// This branch runs when nothing is stored or nothing is collected yet. Each gate that
			// fails returns early if apps are already in memory; otherwise it downgrades the run
			// to collection only, so the map gets filled.
			if (isDbData == false || upgradeappHashMap.size() <= 0) {
				log(Log.INFO, TAG, "loadData start................19");

				// -1 marks a passive (timed or background) start; every other value is treated as
				// user-initiated.
				if (-1 == isInitiativeStart) {
					log(Log.INFO, TAG, "loadData start................20");

					if (AppUpgradePrefs.getIsNotifyUpdateApp() == false) {
						log(Log.INFO, TAG, "loadData start................21");

						if (isTimeUpdate) {
							log(Log.INFO, TAG, "loadData start................22");

							setNextAlarm(true);
						}

						if (upgradeappHashMap.size() > 0) {
							log(Log.INFO, TAG, "loadData start................24");
							isRunning = false;
							return;
						} else {
							log(Log.INFO, TAG, "loadData start................23");
							isOnlyGetAppList = true;
						}
					} else {
						log(Log.INFO, TAG, "loadData start................25");

						// For a timed run: if an update already ran today, schedule with false; if
						// there is no network, schedule with true. Otherwise the run goes ahead in
						// full.
						if (isTimeUpdate) {
							log(Log.INFO, TAG, "loadData start................26");

							if (AppUpgradePrefs.isUpdAppToday()) {
								log(Log.INFO, TAG, "loadData start................27");

								setNextAlarm(false);

								if (upgradeappHashMap.size() > 0) {
									log(Log.INFO, TAG,
											"loadData start................29");
									isRunning = false;
									return;
								} else {
									log(Log.INFO, TAG,
											"loadData start................28");
									isOnlyGetAppList = true;
								}
							} else {
								log(Log.INFO, TAG, "loadData start................30");

								if (isNetworkAvailable() == false) {
									log(Log.INFO, TAG,
											"loadData start................31");

									setNextAlarm(true);

									if (upgradeappHashMap.size() > 0) {
										log(Log.INFO, TAG,
												"loadData start................33");
										isRunning = false;
										return;
									} else {
										log(Log.INFO, TAG,
												"loadData start................32");
										isOnlyGetAppList = true;
									}

								}
							}
						} else {
							// A non-timed passive run needs the update interval to have passed,
							// the count to be below maxPopCount, and WiFi to be active.
							log(Log.INFO, TAG, "loadData start................34");

							if (AppUpgradePrefs.isUpdAppMoreThanTime() == false) {
								log(Log.INFO, TAG, "loadData start................35");

								if (upgradeappHashMap.size() > 0) {
									log(Log.INFO, TAG,
											"loadData start................37");
									isRunning = false;
									return;
								} else {
									log(Log.INFO, TAG,
											"loadData start................36");
									isOnlyGetAppList = true;
								}
							} else {
								log(Log.INFO, TAG, "loadData start................38");
								if ((AppUpgradePrefs.getUpdAppCount() >= maxPopCount)) {
									log(Log.INFO, TAG,
											"loadData start................39");
									if (upgradeappHashMap.size() > 0) {
										log(Log.INFO, TAG,
												"loadData start................41");
										isRunning = false;
										return;
									} else {
										log(Log.INFO, TAG,
												"loadData start................40");
										isOnlyGetAppList = true;
									}
								} else {
									log(Log.INFO, TAG, "loadData start................42");
									if (isWiFiActive() == false) {
										log(Log.INFO, TAG,
												"loadData start................43");
										if (upgradeappHashMap.size() > 0) {
											log(Log.INFO, TAG,
													"loadData start................45");
											isRunning = false;
											return;
										} else {
											log(Log.INFO, TAG,
													"loadData start................44");
											isOnlyGetAppList = true;
										}
									}
								}
							}
						}
					}
				} else {
					// A user-initiated run neither records the count nor shows the notification;
					// without WiFi, and with the interval not yet passed, it only collects.
					log(Log.INFO, TAG, "loadData start................46");

					boolean isWifi = isWiFiActive();

					isRecordCount = false;
					isShowNotify = false;

					if ((!isWifi) && (AppUpgradePrefs.isUpdAppMoreThanTime()) == false) {
						log(Log.INFO, TAG, "loadData start................47");
						if (upgradeappHashMap.size() > 0) {
							log(Log.INFO, TAG, "loadData start................49");
							isRunning = false;
							return;
						} else {
							log(Log.INFO, TAG, "loadData start................48");
							isOnlyGetAppList = true;
						}
					}

					if (1 == isInitiativeStart) {
						log(Log.INFO, TAG, "loadData start................50");
						isShowNotify = false;
					}

				}
			} else {
				// Stored upgrades exist and apps are in memory. Here a failed gate returns without
				// collecting anything.
				log(Log.INFO, TAG, "loadData start................1");

				if (isTimeUpdate) {
					log(Log.INFO, TAG, "loadData start................2");

					if (AppUpgradePrefs.getIsNotifyUpdateApp() == false) {
						log(Log.INFO, TAG, "loadData start................3");

						setNextAlarm(true);
						isRunning = false;
						return;

					} else {
						log(Log.INFO, TAG, "loadData start................4");

						if (AppUpgradePrefs.isUpdAppToday()) {
							log(Log.INFO, TAG, "loadData start................5");

							// since it is updated today, just return
							setNextAlarm(false);

							isRunning = false;
							return;
						} else {
							log(Log.INFO, TAG, "loadData start................6");

							// not updated today

							if (isNetworkAvailable() == false) {
								log(Log.INFO, TAG, "loadData start................7");

								// no network available, wait for next time
								setNextAlarm(true);

								isRunning = false;
								return;
							}
						}
					}
				} else {
					// A non-timed passive run needs, in this order, the interval passed, the count
					// below maxPopCount, and notifications enabled.
					log(Log.INFO, TAG, "loadData start................8");

					if (-1 == isInitiativeStart) {
						log(Log.INFO, TAG, "loadData start................9");
						if (AppUpgradePrefs.isUpdAppMoreThanTime() == false) {
							log(Log.INFO, TAG, "loadData start................10");
							isRunning = false;

							return;
						} else {
							log(Log.INFO, TAG, "loadData start................11");
							if ((AppUpgradePrefs.getUpdAppCount() >= maxPopCount)) {
								log(Log.INFO, TAG, "loadData start................12");
								isRunning = false;

								return;
							} else {
								log(Log.INFO, TAG, "loadData start................13");
								if (AppUpgradePrefs.getIsNotifyUpdateApp() == false) {
									log(Log.INFO, TAG,
											"loadData start................14");
									isRunning = false;

									return;
								}
							}
						}
					} else {
						// A user-initiated run without WiFi goes ahead only when the update
						// interval has passed.
						log(Log.INFO, TAG, "loadData start................15");
						boolean isWifi = isWiFiActive();

						isRecordCount = false;
						isShowNotify = false;

						if (isWifi == false) {
							if (AppUpgradePrefs.isUpdAppMoreThanTime() == false) {
								log(Log.INFO, TAG, "loadData start................16");
								isRunning = false;

								return;
							}
						}

						log(Log.INFO, TAG, "loadData start................17");

						if (1 == isInitiativeStart) {
							log(Log.INFO, TAG, "loadData start................18");
							isShowNotify = false;
						}
					}

				}
			}

			// Stored MD5 records are read as a map keyed by string; each value is copied into an
			// AppUgradeBean and passed to the collector.
			obj = this.handleSQL("AppMD5Adapter.QUERY_ALL_APP_MD5", null,
					(short) 5,
					"TABLE_NAME_MARKETMD5APPLIST");

			HashMap<String, AppUgradeBean> appUgradeBeanLst = new HashMap<String, AppUgradeBean>();

			if (obj != null) {
				log(Log.INFO, TAG, "loadData start................QUERY_ALL_APP_MD5");
				HashMap<String, Object> md5Values = (HashMap<String, Object>) obj;

				for (Map.Entry<String, Object> entry : md5Values.entrySet()) {
					IAppUpgradeBean appUpgradeBean = new AppUpgradeBeanAdapter(
							entry.getValue());

					AppUgradeBean appBean = new AppUgradeBean();
					setAppUpgradeBean(appUpgradeBean, appBean);

					appUgradeBeanLst.put(entry.getKey(), appBean);
				}
			}

			// Final copies so the anonymous Runnable can capture them.
			final HashMap<String, AppUgradeBean> appMd5HashMap = appUgradeBeanLst;

			final boolean isOnlyGetAppListTemp = isOnlyGetAppList;

			// With an empty map, collection starts on the calling thread with type 0 or 1; when no
			// MD5s are stored, the worker makes a second pass with type 2.
			if (upgradeappHashMap.size() <= 0) {
				log(Log.INFO, TAG, "loadData start................51");

				if (appMd5HashMap != null && appMd5HashMap.size() > 0) {
					getListAppBeanInfo(upgradeappHashMap, 0, appMd5HashMap);
				} else {
					getListAppBeanInfo(upgradeappHashMap, 1, appMd5HashMap);
				}

				Thread thread = new Thread(new Runnable() {
					public void run() {
						log(Log.INFO, TAG, "loadData start................52");

						if (appMd5HashMap != null && appMd5HashMap.size() > 0) {

						} else {
							getListAppBeanInfo(upgradeappHashMap, 2,
									appMd5HashMap);
						}

						// Pruning comes after collection, so stored rows are compared with the
						// freshly collected versions.
						checkUpgradeDB();

						mIApkCheckMd5Callback.allFinished();

						if (isOnlyGetAppListTemp == false) {
							log(Log.INFO, TAG, "loadData start................53");

							if (isNetworkAvailable()) {
								log(Log.INFO, TAG, "loadData start................54");
								// loadUpgradeApp returns false only when nothing was posted; in
								// that case isRunning is cleared here. On success it stays true
								// until onResult finishes the last batch.
								boolean success = loadUpgradeApp(
										upgradeappHashMap, false);

								if (success == false) {
									log(Log.INFO, TAG, "loadData start................55");
									if (isTimeUpdate) {
										log(Log.INFO, TAG,
												"loadData start................56");
										setNextAlarm(true);
									}

									isRunning = false;
								}
							} else {
								log(Log.INFO, TAG, "loadData start................57");
								// network not available, pending next time
								if (isTimeUpdate) {
									log(Log.INFO, TAG,
											"loadData start................58");
									setNextAlarm(true);
								}

								isRunning = false;
							}
						} else {
							log(Log.INFO, TAG, "loadData start................59");
							isRunning = false;
						}
					}
				});
				thread.start();
			} else {
				// The map already has apps, so the worker refreshes it with type 0 and follows the
				// same sequence as the other branch.
				log(Log.INFO, TAG, "loadData start................60");

				Thread thread = new Thread(new Runnable() {
					public void run() {
						log(Log.INFO, TAG, "loadData start................61");
						getListAppBeanInfo(upgradeappHashMap, 0, appMd5HashMap);

						checkUpgradeDB();

						mIApkCheckMd5Callback.allFinished();

						if (isOnlyGetAppListTemp == false) {
							log(Log.INFO, TAG, "loadData start................62");

							if (isNetworkAvailable()) {
								log(Log.INFO, TAG, "loadData start................63");
								boolean success = loadUpgradeApp(
										upgradeappHashMap, false);

								if (success == false) {
									log(Log.INFO, TAG, "loadData start................64");
									if (isTimeUpdate) {
										log(Log.INFO, TAG,
												"loadData start................65");
										setNextAlarm(true);
									}

									isRunning = false;
								}
							} else {
								log(Log.INFO, TAG, "loadData start................66");
								// network not available, pending next time
								if (isTimeUpdate) {
									log(Log.INFO, TAG,
											"loadData start................67");
									setNextAlarm(true);
								}

								isRunning = false;
							}
						} else {
							log(Log.INFO, TAG, "loadData start................68");
							isRunning = false;
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * Splits a snapshot of the given map into lists of at most 100 beans and posts each list,
	 * counting the lists in size. For example, 250 apps post at index 100 (size 1) and at index
	 * 200 (size 2), and the last 50 are posted after the loop (size 3). Exactly 100 apps post one
	 * list after the loop.
	 */
	private boolean loadUpgradeApp(
			ConcurrentHashMap<String, AppUgradeBean> beanMaps,
			boolean isDueToFail) {
		if (beanMaps == null || beanMaps.size() <= 0) {
			return false;
		}

		// num and size are reset before posting because onResult ends the round when num equals
		// size.
		size = 0;
		num = 0;

		if (isDueToFail == false) {
			retryCount = 0;
		}

		pause();

		final int MAX_REQ_COUT = 100;

		// Iterating a copy keeps the batches stable while putApp, removeApp or the retry path's
		// clear of the fail map change the source.
		ConcurrentHashMap<String, AppUgradeBean> beanMapsSnapshot = new ConcurrentHashMap<String, AppUgradeBean>(
				beanMaps);

		int index = 0;
		ArrayList<AppUgradeBean> eachReqLst = null;
		for (Iterator<Map.Entry<String, AppUgradeBean>> iter = beanMapsSnapshot
				.entrySet().iterator(); iter.hasNext();) {

			if (index % MAX_REQ_COUT == 0) {
				if (eachReqLst != null && eachReqLst.size() >= MAX_REQ_COUT) {
					size++;
					this.postAppUpdReq(eachReqLst);
				}
				eachReqLst = new ArrayList<AppUgradeBean>();
			}

			Map.Entry<String, AppUgradeBean> entry = iter.next();

			eachReqLst.add(entry.getValue());

			index++;
		}

		log(Log.INFO, TAG, "start......................................., app num is:"
				+ beanMaps.size());

		if (eachReqLst != null && eachReqLst.size() > 0) {
			size++;
			this.postAppUpdReq(eachReqLst);
		}

		resume();

		// True when at least one batch was posted; an empty map returns false before anything is
		// sent.
		return (size > 0);
	}

	/**
	 * Handles one result list from a batch: each non-null entry with a package name is checked
	 * against the installed bean, stopping at the first upgrade found. isNew holds only the last
	 * checked value, so the first-entry fallback runs only when that value is 0. For example,
	 * results giving 2 and then 0 trigger it, but results giving 0 and then -1 do not.
	 */
	private void checkList(List<Object> list, ArrayList<Object> tmpBeans) {
		if (list != null) {
			int isNew = 0;
			for (Object app : list) {
				if (app == null) {
					continue;
				}

				IScanAppResult scanAppResult = new ScanAppResultAdapter(app);

				ScanAppResult scanApp = new ScanAppResult();
				setScanApp(scanApp, scanAppResult);

				if (TextUtils.isEmpty(scanApp.getPkname())) {
					continue;
				}

				isNew = checkBeanApp(scanApp,
						upgradeappHashMap.get(scanApp.getPkname()), false,
						tmpBeans);

				if (isNew > 0) {
					break;
				}
			}
			// 没有检查出可升级的结果，则检查第一个结果
			if (isNew == 0 && list.size() > 0) {
				Object app = list.get(0);
				if (app == null) {
					return;
				}

				IScanAppResult scanAppResult = new ScanAppResultAdapter(app);

				ScanAppResult scanApp = new ScanAppResult();
				setScanApp(scanApp, scanAppResult);

				if (TextUtils.isEmpty(scanApp.getPkname())) {
					return;
				}

				checkBeanApp(scanApp, upgradeappHashMap.get(scanApp.getPkname()),
						true, tmpBeans);
			}
		}
	}

	/**
	 * Falls back to 0 on any exception, in which case every scan result with a positive minimum
	 * SDK is rejected.
	 */
	private static int getPhoneSDKByInt() {
		int sdkversion = 0;
		try {
			sdkversion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			sdkversion = 0;
		}

		return sdkversion;
	}

	/**
	 * Returns -1 when the server's minimum SDK is above the device's, 1 when an upgrade is
	 * recorded, and 2 when the normal path finds the same signature without a newer version. It
	 * returns 0 otherwise, including for null arguments, a signature mismatch, or a random-path
	 * result that is not newer or not eligible.
	 */
	private int checkBeanApp(ScanAppResult app, AppUgradeBean bean,
			boolean isGetRandom, ArrayList<Object> tmpBeans) {
		int i = 0;
		if (app != null && bean != null) {
			int sdkVer = 0;
			sdkVer = getPhoneSDKByInt();
			if (app != null && app.getMinsdkversion() > sdkVer) {
				// 比当前版本api版本大
				i = -1;
			} else {
				AppUgradeBean existingBean = bean;

				if (isGetRandom == false) {
					// The normal path accepts an upgrade only when the installed signature equals
					// the server's; the installed bean must have a non-null signature.
					if (existingBean.getSignatureSha1().equals(
							app.getSignatureSha1())) {
						// Newer means a higher versionCode, or equal codes with a version string
						// that is lexicographically smaller. For example, installed "1.2" and
						// server "1.3" with equal codes counts as newer, and so does "1.10"
						// against "1.9", because '1' sorts before '9'.
						if (existingBean.getVersioncode() < app
								.getVersionCode()
								|| (existingBean.getVersioncode() == app
										.getVersionCode() && existingBean
										.getVersion().compareTo(
												app.getVersion()) < 0)) {
							// These setters copy the server data onto the installed bean itself,
							// so after checkList the changes are visible in upgradeappHashMap.
							existingBean.setDownloadUrl(app.getDownloadUrl());// 升级地址
							existingBean.setNewversion(app.getVersion());
							existingBean.setNewversioncode(app.getVersionCode());// 版本号

							existingBean.setDownLoadType(-2);// 未下载
							existingBean.setLogoUrl(app.getLogoUrl());// 图标地址
							existingBean.setUpgradeListbean(true);
							existingBean.setSize(app.getSize()); // 总大小
							existingBean.setmMarketAppId(app.getmMarketAppId());
							existingBean.setId(app.getId());
							existingBean.setMarketname(app.getMarketName());// 市场名称
							existingBean.setLastUpdateTime(app
									.getLastUpdateTime());
							existingBean.setPatchLoadUrl(app.getPatchLoadUrl());

							existingBean.setCatalog(app.getCatalog());
							existingBean.setUpdateInfo(app.getUpdateInfo());

							existingBean.setAppUsedRank(app.getDownloadRank());
							existingBean.setDescription(app
									.getShortDescription());

							// A patch is recorded only when the server gives a patch URL and a
							// positive patch size, and the installed MD5 matches the patch's
							// source MD5; then the signature type is 4, otherwise 0.
							if (app.getPatchLoadUrl() != null
									&& app.getPatchSize() > 0
									&& !TextUtils.isEmpty(existingBean.getMD5())
									&& existingBean.getMD5().equals(
											app.getFromMD5())) {
								existingBean.setPatchSize(app.getPatchSize());
								existingBean.setSignatureType(4);
							} else {
								existingBean.setSignatureType(0);
							}

							if (tempUpdateBeans == null) {
								tempUpdateBeans = new ConcurrentHashMap<String, AppUgradeBean>();
							}

							tempUpdateBeans.put(existingBean.getPkname(),
									existingBean);
							i = 1;

							// onResult passes a list so it can write all rows in one bulk call;
							// checkBean passes null, so each row is written at once.
							if (tmpBeans != null) {
								tmpBeans.add(existingBean);
							} else {
								this.handleSQL(
										"AppDbAdapter.UPGRADE_OR_INSERT_APP",
										existingBean,
										(short) 6,
										"TABLE_NAME_MARKETAPPLIST");
							}
						} else {
							// Same signature but not newer: the bean is marked with download type
							// 3, taken off the upgrade list, and 2 is returned.
							existingBean.setDownLoadType(3);
							bean.setUpgradeListbean(false);
							i = 2;
						}
					}
				} else if (app.getCatalog() == 1 && !existingBean.getIsSysApp()) {
					if (existingBean.getVersioncode() < app.getVersionCode()
							|| (existingBean.getVersioncode() == app
									.getVersionCode() && existingBean
									.getVersion().compareTo(app.getVersion()) < 0)) {
						existingBean.setDownloadUrl(app.getDownloadUrl());// 升级地址
						existingBean.setNewversion(app.getVersion());
						existingBean.setNewversioncode(app.getVersionCode());// 版本号

						existingBean.setDownLoadType(-2);// 未下载
						existingBean.setLogoUrl(app.getLogoUrl());// 图标地址
						existingBean.setUpgradeListbean(true);
						existingBean.setSize(app.getSize()); // 总大小

						existingBean.setId(app.getId());
						existingBean.setmMarketAppId(app.getmMarketAppId());
						existingBean.setLastUpdateTime(app.getLastUpdateTime());

						existingBean.setCatalog(app.getCatalog());
						existingBean.setUpdateInfo(app.getUpdateInfo());
						existingBean.setDescription(app.getShortDescription());
						// The signature type starts at 1 and stays 1 when the official signature
						// is an empty string. It becomes 2 when the server signature equals a
						// non-empty official signature; that comparison needs a non-null server
						// signature.
						int signatureType = 1;
						if (app.getOfficialSigSha1() != null
								&& app.getOfficialSigSha1()
										.equalsIgnoreCase("")) {
							signatureType = 1;
						} else if (app.getSignatureSha1().equals(
								app.getOfficialSigSha1())) {
							signatureType = 2;// 官方签名
						}
						existingBean.setSignatureType(signatureType);

						if (tempUpdateBeans == null) {
							tempUpdateBeans = new ConcurrentHashMap<String, AppUgradeBean>();
						}
						tempUpdateBeans.put(existingBean.getPkname(),
								existingBean);
						i = 1;

						if (tmpBeans != null) {
							tmpBeans.add(existingBean);
						} else {
							this.handleSQL(
									"AppDbAdapter.UPGRADE_OR_INSERT_APP",
									existingBean, (short) 6,
									"TABLE_NAME_MARKETAPPLIST");
						}
					}
				}
			}
		}
		return i;
	}

	/**
	 * Called once for each batch posted by loadUpgradeApp. On success it processes every result
	 * list and bulk-writes the upgrades; on failure it copies the batch's beans into the fail map.
	 * Either way num advances, and the call that brings num to size closes the round.
	 */
	@Override
	public void onResult(boolean isSuccess, ArrayList<ArrayList<Object>> resultLst,
			ArrayList<Object> beanLst) 
	{
		if (isUninit == false) {
			if (isSuccess && resultLst != null) {
				if (resultLst != null && resultLst.size() > 0) {
					ArrayList<Object> tmpBeans = new ArrayList<Object>();

					log(Log.INFO, TAG,
							"middle......................................., each size is:"
									+ resultLst.size());

					for (ArrayList<Object> list : resultLst) {
						checkList(list, tmpBeans);
					}

					this.handleSQL("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL",
							tmpBeans, (short) 3,
							"TABLE_NAME_MARKETAPPLIST");

					// 通知界面
					notifyCollectResult(false);
				}
			} else if (isSuccess == false && beanLst != null) {
				for (Object obj : beanLst) {
					if (obj != null) {
						IAppUpgradeBean appUpgradeBean = new AppUpgradeBeanAdapter(
								obj);
						AppUgradeBean appBean = new AppUgradeBean();
						setAppUpgradeBean(appUpgradeBean, appBean);

						upgradeFailAppHashMap.put(appBean.getPkname(), appBean);
					}

				}
			}

			// Rejected or empty responses (for example, success with a null or empty list) still
			// count toward num, so the round can end.
			num++;

			if (num == size) {
				num = 0;

				if (upgradeFailAppHashMap.size() > 0
						&& retryCount < FAIL_RETRY_COUNT) {

					log(Log.INFO, TAG,
							"middle,has more fail........................................, size is:"
									+ size);

					retryCount++;
					loadUpgradeApp(upgradeFailAppHashMap, true);
					// The retry has copied the fail map into its own snapshot and posted it; the
					// run goes on, so isRunning and tempUpdateBeans stay for its results.
					upgradeFailAppHashMap.clear();
					return;
				} else {
					log(Log.INFO, TAG,
							"over......................................., size is:"
									+ size);

					// The update time and count are recorded only for passive runs, so
					// user-initiated checks do not use up the daily pop-up allowance that
					// maxPopCount measures.
					if (isRecordCount) {
						AppUpgradePrefs.setUpdAppTime();
						AppUpgradePrefs.setUpdAppCount();
					}

					if (AppUpgradePrefs.isUpdAppToday()) {
						setNextAlarm(false);
					} else {
						setNextAlarm(true);
					}

					// 如果网络环境不好则不更新，最后集中更新
					if (upgradeFailAppHashMap.size() < 1) {
						// Only after a round with no remaining failures, stored rows for apps that
						// are still installed but were not re-found this run are merged in, and
						// then the table is replaced with that set. For example, with stored rows
						// A, B and C, where A was found newer, B is still installed and C is
						// uninstalled, the table keeps A and B.
						Object obj = null;

						obj = this.handleSQL(
								"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
								(short) 5,
								"TABLE_NAME_MARKETAPPLIST");

						if (obj != null && upgradeappHashMap != null
								&& tempUpdateBeans != null) {

							ArrayList<Object> beans = (ArrayList<Object>) obj;
							ArrayList<AppUgradeBean> lastUpdateBeans = createAppUgradeBeanLst(beans);

							if (lastUpdateBeans != null
									&& lastUpdateBeans.size() > 0) {
								for (AppUgradeBean aub : lastUpdateBeans) {
									if (aub != null) {
										if (tempUpdateBeans.containsKey(aub
												.getPkname()) == false
												&& upgradeappHashMap
														.containsKey(aub
																.getPkname())) {
											tempUpdateBeans.put(
													aub.getPkname(), aub);
										}
									}
								}
							}
						}

						this.handleSQL(
								"AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST",
								null, (short) 2,
								"TABLE_NAME_MARKETAPPLIST");

						// A snapshot is taken so the bulk write sees a fixed set even if checkBean
						// adds to tempUpdateBeans concurrently.
						ConcurrentHashMap<String, AppUgradeBean> beanMapsSnapshot = new ConcurrentHashMap<String, AppUgradeBean>(
								tempUpdateBeans);

						ArrayList<AppUgradeBean> tmpBeans = new ArrayList<AppUgradeBean>();

						for (Iterator<Map.Entry<String, AppUgradeBean>> iter = beanMapsSnapshot
								.entrySet().iterator(); iter.hasNext();) {

							Map.Entry<String, AppUgradeBean> entry = iter.next();

							tmpBeans.add(entry.getValue());
						}

						this.handleSQL("AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL",
								tmpBeans, (short) 3,
								"TABLE_NAME_MARKETAPPLIST");
					}

					// The re-read table decides the report: rows present lead to fromType 1 when
					// checkShowNotify allows the pop-up, and 2 otherwise. No result reports
					// collection finished with a count of 0.
					Object obj = this.handleSQL(
							"AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
							(short) 5,
							"TABLE_NAME_MARKETAPPLIST");

					if (obj != null) {
						ArrayList<Object> beans = (ArrayList<Object>) obj;

						if (checkShowNotify(beans)) {
							AppUpgradePopRule.saveUpgradeNumToDB(beans,
									1,
									true, this);
						} else {
							AppUpgradePopRule
									.saveUpgradeNumToDB(
											beans,
											2,
											true, this);
						}

						// 更新最新的AppHashMap
						notifyUpdateCurAppHashMap();

					} else {
						notifyCollectResult(true);
						this.updateNumFromGetUpgradeChange(0);
					}
				}

				// End-of-round reset, reached only when no retry was started, so the next loadData
				// starts from empty maps.
				upgradeFailAppHashMap.clear();
				tempUpdateBeans.clear();
				isRunning = false;
			}

		}
	}

	/**
	 * True only when this run allows notification, the list has at least one row, and the user has
	 * update notifications enabled.
	 */
	private boolean checkShowNotify(ArrayList<Object> newBeanList) {
		boolean check = false;

		if (isShowNotify) {
			log(Log.INFO, TAG, "checkShowNotify.............0");
			if ((newBeanList != null && newBeanList.size() < 1)
					|| newBeanList == null) {
			} else {
				log(Log.INFO, TAG, "checkShowNotify.............1");
				if (AppUpgradePrefs.getIsNotifyUpdateApp()) {
					log(Log.INFO, TAG, "checkShowNotify.............2");
					check = true;
				}
			}
		}

		return check;
	}

	@Override
	public boolean getIsRunning() {
		return isRunning;
	}

	/**
	 * A null or empty package name gives false, as does the uninitialised state.
	 */
	@Override
	public boolean isHasApp(String pkName) {
		if (isUninit == false) {
			if (pkName == null || pkName.length() <= 0) {
				return false;
			}

			return upgradeappHashMap.containsKey(pkName);
		}

		return false;
	}

	@Override
	public IAppUpgradeBean getApp(String pkName) {
		if (isUninit == false) {
			if (pkName == null || pkName.length() <= 0) {
				return null;
			}

			// Returns the live map instance, so changes the caller makes to it also change the
			// bean that later batches compare against.
			return upgradeappHashMap.get(pkName);
		}

		return null;
	}

	@Override
	public void putApp(String pkName, Object obj) {
		if (isUninit == false) {
			if (pkName == null || pkName.length() <= 0) {
				return;
			}

			if (obj == null) {
				return;
			}

			IAppUpgradeBean appUpgradeBean = new AppUpgradeBeanAdapter(obj);
			AppUgradeBean appBean = new AppUgradeBean();
			setAppUpgradeBean(appUpgradeBean, appBean);

			upgradeappHashMap.put(pkName, appBean);
		}
	}

	@Override
	public void removeApp(String pkName) {
		if (isUninit == false) {
			if (pkName == null || pkName.length() <= 0) {
				return;
			}

			upgradeappHashMap.remove(pkName);
		}
	}

	@Override
	public boolean getIsNotifyUpdateApp() {
		if (isUninit == false) {
			return AppUpgradePrefs.getIsNotifyUpdateApp();
		}

		return false;
	}

	@Override
	public void setIsNotifyUpdateApp() {
		if (isUninit == false) {
			AppUpgradePrefs.setIsNotifyUpdateApp();
		}
	}

	@Override
	public void setLastClickUpdAllAppTime() {
		if (isUninit == false) {
			AppUpgradePrefs.setLastClickUpdAllAppTime();
		}
	}

	/**
	 * Works on fresh copies of both objects, so version updates do not reach upgradeappHashMap. An
	 * upgrade is still written to the table at once, because tmpBeans is null, and added to
	 * tempUpdateBeans.
	 */
	@Override
	public int checkBean(Object app, Object bean, boolean isGetRandom) {
		int retval = 0;

		if (isUninit == false) {
			IScanAppResult scanAppResult = new ScanAppResultAdapter(app);

			ScanAppResult scanApp = new ScanAppResult();
			setScanApp(scanApp, scanAppResult);

			IAppUpgradeBean appUpgradeBean = new AppUpgradeBeanAdapter(bean);
			AppUgradeBean appBean = new AppUgradeBean();
			setAppUpgradeBean(appUpgradeBean, appBean);

			if (scanApp != null && appBean != null) {
				retval = checkBeanApp(scanApp, appBean, isGetRandom, null);
			}
		}

		return retval;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public ArrayList<? extends IAppUpgradeBean> sortUpgradeList(
			ArrayList<Object> lab, boolean isForNotify) {
		// The Int holder receives the super-app count from sortUpgradeList, but the count is not
		// used here.
		Int superSize = new Int(0);

		return AppUpgradePopRule.sortUpgradeList(
				this.createAppUgradeBeanLst(lab), isForNotify, this, superSize);
	}

	/**
	 * Returns null for a null or empty input rather than an empty list, and skips null elements.
	 */
	public ArrayList<AppUgradeBean> createAppUgradeBeanLst(
			ArrayList<Object> beanLst) {
		ArrayList<AppUgradeBean> appUgradeBeanLst = null;

		if (beanLst != null && beanLst.size() > 0) {
			appUgradeBeanLst = new ArrayList<AppUgradeBean>();

			for (Object beanOne : beanLst) {
				if (beanOne != null) {
					IAppUpgradeBean appUpgradeBean = new AppUpgradeBeanAdapter(
							beanOne);
					AppUgradeBean appBean = new AppUgradeBean();
					setAppUpgradeBean(appUpgradeBean, appBean);

					appUgradeBeanLst.add(appBean);
				}
			}
		}

		return appUgradeBeanLst;
	}

	/**
	 * Reads the static super-star map in AppGetManagerCompt and, unlike most methods, ignores the
	 * uninitialised state.
	 */
	@Override
	public boolean isSuperStarApp(String pkName) {
		if (pkName == null || pkName.length() <= 0) {
			return false;
		}

		return AppGetManagerCompt.superStarApps.containsKey(pkName);
	}

	@Override
	public void saveUpgradeNumToDB(ArrayList<Object> beans, int fromType,
			boolean isNeedIgnore) {
		AppUpgradePopRule.saveUpgradeNumToDB(beans, fromType, isNeedIgnore,
				this);
	}

	/**
	 * Unlike the other callback setters, this one also takes effect after unInit.
	 */
	@Override
	public void setAppUpgradePopCallback(Object iter) {
		mIAppUpgradePopCallback = new AppUpgradePopCallbackAdapter(iter);
	}

	@Override
	public void setInitUpgradeUpdateTime() {
		setNextAlarm(true);
	}

	@Override
	public int supportedMinCallbackVersion() {
		return 1000000;
	}

	/**
	 * Only sets the flag: a worker thread already started keeps running, and the existing
	 * callbacks stay assigned.
	 */
	@Override
	public void unInit() {
		isUninit = true;
	}

	/**
	 * These setters fill fields inherited from BaseCompt and apply without checking isUninit.
	 */
	@Override
	public void setCallbackVersion(Object iter) {
		mICallbackVersion = new CallbackVersionAdapter(iter);
	}

	@Override
	public void setLogIter(Object logIter) {
		mILogCallback = new LogCallbackAdapter(logIter);
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void setDbDataIter(Object dbDataIter) {
		mIDbDataCallback = new DbDataCallbackAdapter(dbDataIter);
	}

	@Override
	public void setNetWorkStateIter(Object iter) {
		mINetWortStateCallback = new NetWorkStateCallbackAdapter(iter);
	}

	@Override
	public void setUiHandleCallback(Object iter) {
		mIUiHandleCallback = new UiHandleCallbackAdapter(iter);
	}

	/**
	 * Copies each field from the adapter view into the concrete bean, taking the size from
	 * getSizeInt; nothing happens if either argument is null.
	 */
	private void setAppUpgradeBean(IAppUpgradeBean bean, AppUgradeBean upgradeBean) {
		if (bean != null && upgradeBean != null) {
			upgradeBean.setVersioncode(bean.getVersioncode());
			upgradeBean.setNewversioncode(bean.getNewversioncode());
			upgradeBean.setPkname(bean.getPkname());
			upgradeBean.setNewversion(bean.getNewversion());
			upgradeBean.setVersion(bean.getVersion());
			upgradeBean.setName(bean.getName());
			upgradeBean.setSoureApkUrl(bean.getSoureApkUrl());
			upgradeBean.setPatchLoadUrl(bean.getPatchLoadUrl());
			upgradeBean.setIsSysApp(bean.getIsSysApp());
			upgradeBean.setSignatureSha1(bean.getSignatureSha1());
			upgradeBean.setMD5(bean.getMD5());
			upgradeBean.setOldSize(bean.getOldSize());
			upgradeBean.setNeedlist_app_checked(bean
					.isNeedlist_app_checked());
			upgradeBean.setSearchResult(bean.getSearchResult());
			upgradeBean.setTab1(bean.getTab1());
			upgradeBean.setPath(bean.getPath());
			upgradeBean.setmAppMark(bean.getmAppMark());
			upgradeBean.setmAppMarkName(bean.getmAppMarkName());
			upgradeBean.setSubCatalogName(bean.getSubCatalogName());
			upgradeBean.setmAppKindId(bean.getmAppKindId());
			upgradeBean.setDownloadTime(bean.getDownloadTime());
			upgradeBean.setCatalog(bean.getCatalog());
			upgradeBean.setMarketname(bean.getMarketname());
			upgradeBean.setmMinsdkVersion(bean.getmMinsdkVersion());
			upgradeBean.setUnion(bean.getUnion());
			upgradeBean.setAction(bean.getAction());
			upgradeBean.setAppUsedRank(bean.getAppUsedRank());
			upgradeBean.setSignatureType(bean.getSignatureType());
			upgradeBean.setUpgradeListbean(bean.isUpgradeListbean());
			upgradeBean.setTempprogressdata(bean.getTempprogressdata());
			upgradeBean.setTotalNum(bean.getTotalNum());
			upgradeBean.setAdActionTypes(bean.getAdActionTypes());
			upgradeBean.setLogoBytes(bean.getLogoBytes());
			upgradeBean.setDownLoadType(bean.getDownLoadType());
			upgradeBean.setDownloadRankInt(bean.getDownloadRankInt());
			upgradeBean.setAdPopupTypes(bean.getAdPopupTypes());
			upgradeBean.setVirusKind(bean.getVirusKind());
			upgradeBean.setId(bean.getId());
			upgradeBean.setSize(bean.getSizeInt()); // 总大小
			upgradeBean.setPatchSize(bean.getPatchSize());
			upgradeBean.setOfficialSigSha1(bean.getOfficialSigSha1());
			upgradeBean.setLastUpdateTime(bean.getLastUpdateTime());
			upgradeBean.setDownloadUrl(bean.getDownloadUrl());// 升级地址
			upgradeBean.setLogoUrl(bean.getLogoUrl());// 图标地址
			upgradeBean.setDownloadSuccessTime(bean.getDownloadSuccessTime());// 下载成功时间

			upgradeBean.setTagName(bean.getTagName());
			upgradeBean.setFirstLetter(bean.getFirstLetter());
			upgradeBean.setIsAtuoUninstalling(bean.isAtuoUninstalling());
			upgradeBean.setLogoThUrls(bean.getLogoThUrls());
			upgradeBean.setmMarketAppId(bean.getmMarketAppId());
			upgradeBean.setUpdateInfo(bean.getUpdateInfo());
			upgradeBean.setDescription(bean.getDescription());

		}
	}

	/**
	 * The target comes first here, the reverse of setAppUpgradeBean; the fields are copied from
	 * the adapter view into the concrete result.
	 */
	private void setScanApp(ScanAppResult scanResult, IScanAppResult scanApp) {
		if (scanApp != null && scanResult != null) {
			scanResult.setVersion(scanApp.getVersion());// 检验版本
			scanResult.setCatalog(scanApp.getCatalog());
			scanResult.setSize(scanApp.getSize());
			scanResult.setPatchSize(scanApp.getPatchSize());
			scanResult.setDownloadUrl(scanApp.getDownloadUrl());
			scanResult.setLogoUrl(scanApp.getLogoUrl());
			scanResult.setUpdateInfo(scanApp.getUpdateInfo());
			scanResult.setMinsdkversion(scanApp.getMinsdkversion());
			scanResult.setVersionCode(scanApp.getVersionCode());
			scanResult.setPkname(scanApp.getPkname());
			scanResult.setSignatureSha1(scanApp.getSignatureSha1());
			scanResult.setOfficialSigSha1(scanApp.getOfficialSigSha1());
			scanResult.setPathStatus(scanApp.getPathStatus());
			scanResult.setMarketName(scanApp.getMarketName());
			scanResult.setId(scanApp.getId());
			scanResult.setName(scanApp.getName());
			scanResult.setLastUpdateTime(scanApp.getLastUpdateTime());
			scanResult.setPatchLoadUrl(scanApp.getPatchLoadUrl());
			scanResult.setOldSize(scanApp.getOldSize());
			scanResult.setFromMD5(scanApp.getFromMD5());
			scanResult.setMaxPatchSize(scanApp.getMaxPatchSize());
			scanResult.setmMarketAppId(scanApp.getmMarketAppId());
			scanResult.setDownloadRank(scanApp.getDownloadRank());
			scanResult.setShortDescription(scanApp.getShortDescription());

		}
	}

	@Override
	public void setReported() {
		AppUpgradePrefs.setSendSysApp(true);
	}

	@Override
	public void setSuperAppPCA(int i) {
		AppUpgradePrefs.setUpgradeSuperAppPCA(i);
	}

	@Override
	public void setAppListPCA(int i) {
		AppUpgradePrefs.setUpgradeAppListPCA(i);
	}

	/**
	 * Deletes each stored row whose app is no longer in upgradeappHashMap or whose stored
	 * versioncode differs from the installed one (for example, stored 10 against installed 11). It
	 * is skipped when the map is empty, so a failed collection does not wipe the table.
	 */
	private void checkUpgradeDB() {
		Object obj = null;

		obj = this.handleSQL("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
				(short) 5,
				"TABLE_NAME_MARKETAPPLIST");

		if (obj != null && upgradeappHashMap != null
				&& upgradeappHashMap.size() > 0) {
			ArrayList<Object> beans = (ArrayList<Object>) obj;
			ArrayList<AppUgradeBean> lastUpdateBeans = createAppUgradeBeanLst(beans);

			if (lastUpdateBeans != null && lastUpdateBeans.size() > 0) {
				for (AppUgradeBean aub : lastUpdateBeans) {
					if (aub != null) {
						AppUgradeBean appBean = upgradeappHashMap.get(aub
								.getPkname());
						// 已卸载或版本已变化的记录从升级列表中删除
						if (appBean == null
								|| (aub.getVersioncode() != appBean
										.getVersioncode())) {
							this.handleSQL(
									"AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_ID",
									aub.getId(),
									(short) 2,
									"TABLE_NAME_MARKETAPPLIST");
						}
					}
				}
			}
		}
	}

}
