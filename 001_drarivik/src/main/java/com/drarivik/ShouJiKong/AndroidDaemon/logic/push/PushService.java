/*
 * Maintains the push connection and turns incoming messages into listener callbacks, notifications
 * and settings updates. initialize stores the context, subscribes to network changes, registers
 * the record listener and a screen receiver, connects or stops by shouldConnect, and schedules a
 * repeating 15-minute keep-alive alarm; every keep-alive intent and network change reruns that
 * same connect-or-stop decision, and onDestroy undoes these steps. connect needs a push id from
 * getPushId, which reads the preferences cache, then a file, and finally builds and stores a new
 * one. Messages arrive on connectionListener.onMessage, which filters them in a fixed order and
 * reports each outcome through KInfocReporter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DBModelStreamer;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.PushServiceIdModel;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.common.kinfoc.DeviceInfo;
import com.drarivik.common.kinfoc.KInfocCommon;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Push Service 底层维护类。
 *
 */
public final class PushService implements NetworkChangeListener {
    /**
     * Created on the first getInstance call with that call's context; later calls return the same
     * instance whatever context they pass, and initialize may replace the context.
     */
    private static PushService instance = null;
    /**
     * While null, almost every method returns early, so nothing connects before a context is set.
     */
    Context context = null;
    /** Implementation of the connection Reference to the ConnectionListener */
    private PushServiceListener connection = null;

    /** Variables used to maintain current state */
    private boolean connected = false;

    /**
     * Receivers for dispatchMessage; initialize adds PushRecordManager once and onDestroy removes
     * it.
     */
    private ArrayList<PushListener> listeners = new ArrayList<PushListener>();
    
    private PushService(Context createContext) {
        this.context = createContext;
    }
    
    public static synchronized PushService getInstance(Context context) {
        if (instance == null) {
            instance = new PushService(context);
        }
        return instance;
    } 

    /**
     * Only the keep-alive action runs the connect-or-stop decision; null intents and other actions
     * are ignored.
     */
    private void handleKeepAlive(Intent intent) {
        if (context == null || intent == null) {
            // No interested
            return;
        }
        String intentAction = intent.getAction();
        // start and stop return early when already in the wanted state, so repeated alarms do not
        // reconnect an active connection.
        if (intentAction != null && "sjk.ACTION_KEEPALIVE".equals(intentAction)) {
            if (shouldConnect()) {
                start();
            } else {
                stop();
            }
        }
    }
    
    public final void onStart(Intent intent, int startId) {
    	Logger.debug("PushService", "Service.onStart(" + intent+ ", " + startId + ")");
    	handleKeepAlive(intent);
    }
    
    public final void onStartCommand(Intent intent, int flags, int startId) {
    	Logger.debug("PushService", "Service.onStartCommand(" + intent+ ", " + flags + ", " + startId + ")");
    	handleKeepAlive(intent);
    }  
    

    /**
     * 向所有 listener 分发消息。
     * 
     */
    public final void dispatchMessage(com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessage message, boolean doAction) {
        // doAction true calls onPushDeleted, otherwise onPushReceived. Null entries are skipped.
        for (PushListener listener : listeners) {
            if (listener != null) {
                if (doAction) {
                    // onMessage passes true only for action 10301, so listeners see that action as
                    // a deletion.
                    listener.onPushDeleted(message);
                } else {
                    listener.onPushReceived(message);
                }
            }
        }
    }
    
    /**
     * 是否需要连接
     */
    public final boolean shouldConnect() {
        // 非 idle 时总是连接；否则按设置决定使用任意网络还是仅 wifi
        return UiManager.getInstance().isIdle() ? (PushPreferences.isStartPushForGprs() ? 
        										  NetworkUtil.isNetworkAvailable(context) : 
        									      (ConnectionChangedReceiver.getNetworkType(context) == 3 && NetworkUtil.isWifiConnected(context)) ) : true;

    }

    private synchronized void resetState() {
        if (context == null) {
            return;
        }
    }

    /**
     * 尝试连接到服务器。
     */
    private synchronized void connect() {
        if (context == null) {
            return;
        }

        Logger.debug("PushService", "Connecting...");
        // 检查是否有 PushServiceId, 以获取推送消息
        String phoneId = getPushId();
        if (phoneId == null || phoneId.length() <= 0) {
        	Logger.debug("PushService", "push ID not found.");
        	return;
        }
        
        String deviceGuid = KInfocCommon.getUUID(DaemonApplication.getInstance());
        String productName = DeviceInfo.getProductName(DaemonApplication.getInstance());
        String deviceIds = phoneId;
        
        String src = "PUBLIC";
        // Connection parameters are passed in this order: source tag, product name, device UUID,
        // push id.
        String[] paramsArray = new String[] { src, productName, deviceGuid, deviceIds };
        
        // One PushServiceListener is created lazily and reused for every reconnect.
        if (connection == null) {
            connection = new PushServiceListener();
        }
        
        // connected becomes true only when connect reports success; a later -1 from
        // onConnectResult calls stop to clear it.
        if (connection.connect(paramsArray, connectionListener) == true) {
        	connected = true; 
        }
    }

    /**
     * 断开连接。
     */
    public final synchronized void stop() {
        if (context == null) {
            return;
        }
        Logger.debug("PushService", "stop...");
        
        // Without an active connection stop only logs, so calling it while disconnected changes
        // nothing.
        if (!connected) {
            Logger.error("PushService", "Attempt to stop connection not active.");
            return;
        }
        if (connection != null) {
            connection.disconnect();
        }
        // Cleared here only, which is what allows the next start to connect again.
        connected = false;
        resetState();
    }
    
    /**
     * 开始。
     */
    public final synchronized void start() {
        if (context == null) {
            return;
        }
        Logger.debug("PushService", "Starting...");
        
        // Guards against a second connect while one is active.
        if (connected) {
            Logger.error("PushService", "Attempt to start connection that is already active");
            return;
        }
        
        connect();
    }
    
    @Override
    public final void NetworkChangeNotify(int iNetState) {
        if (context == null) {
            return;
        }
                
        //每天的第一次报告网络状态和跑动信息
        if(!PushPreferences.isAppPushInfoReportedToday()) {
            // Runs at most once per day as recorded by setAppPushInfoReportTime; the time is
            // stored after both reports, so if a report throws, the next network change tries
            // again.
            KInfocReporter.reportAppRunStats(getPushId());
            KInfocReporter.reportAppActions(getPushId());
            PushPreferences.setAppPushInfoReportTime();
        }
        
        // The same connect-or-stop decision as the keep-alive path, recomputed from the current
        // network and idle state.
        if (shouldConnect()) {
            start();
        } else {
            stop();
        }
    }
    
    /**服务器消息监听*/
    private PushMessageListener connectionListener = new PushMessageListener() {
    	/**
    	 * 连接结果，-1 表示连接失败。
    	 */
    	@Override
    	public final void onConnectResult(int errorCode) {
            // Only -1 counts as failure; other codes leave connected as connect set it.
            if (-1 == errorCode) {
                Logger.error("PushService", "Attempt to start connection fail.");
                //尝试取消所有当前绑定。
                stop();
            }
        }

        /**
         * Called to accept incoming messages.
         * <p/>
         *
         * @param message the PushMessage to process.
         */
        @Override
        public final void onMessage(com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessage message) {
        	if (context == null) {
        		return;
        	}
        	// Checks run in this order, and a failure drops the message: action id above 10000,
        	// version range, the control actions 10301 and 10302, duplicate within a minute, show
        	// window, then display type. A null message is dropped without a report.
        	if ((message == null) || (message.getActionId() <= 10000)) {
            	Logger.error("PushService", "Parse Message Content Error OR actionId < MIN");
            	if (message != null) {
            		// The two codes after the source differ for each exit of this method: 0/255
            		// bad action id, 1/255 version mismatch, 2/255 duplicate, 3/255 expired, and
            		// 255 with 0 to 4 for handled messages.
            		KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 0, message.getSource(), 255, false);
            	}
                return;
            }
            
        	String sdkVersion = KInfocCommon.getVersionCode(context);
        	int sdkInt = 0;
        	// A missing or empty version code leaves sdkInt 0, which fails any nonzero range;
        	// Integer.valueOf throws NumberFormatException on a non-numeric string.
        	if (sdkVersion != null && sdkVersion.length() > 0) {
        		sdkInt = Integer.valueOf(sdkVersion);
        	}
        	int rangeMin = message.getRangeMin();
        	int rangeMax = message.getRangeMax();
            // Both bounds 0 accept every version; otherwise the range is inclusive, e.g. min 100
            // and max 200 accept 100 and 200 but reject 201.
            boolean versionInRang = rangeMin == 0 && rangeMax == 0 ? true : (sdkInt >= rangeMin && sdkInt <= rangeMax) ;
        	if (!versionInRang) {
        		//增加统计，报告消息范围不匹配
    			KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 1, message.getSource(), 255, false);
        		return;	
        	}
        	
            boolean messageActionIdRange = (message.getActionId() == 10301? true : false);
        	// Action 10301 goes to every listener as a deletion and is not processed further.
        	if (messageActionIdRange) {
        		PushService.this.dispatchMessage(message, true);
        		KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 255, message.getSource(), 3, false);
	            return;
        	}

        	boolean messageActionRange = (message.getActionId() == 10302? true : false);
        	// Action 10302 carries settings copied into PushPreferences; without a parsed bean
        	// nothing is stored or reported, and either way the message ends here.
        	if (messageActionRange) {
                // 更新推送设置
                com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage messageBean = message.getMessageBean();
                if (null != messageBean) {
                    // 推送设置
                    PushSettings settings = messageBean.getPushSettings();
                    if (null != settings) {
                        PushPreferences.setStartPushForGprs(settings.getGprsStartPush());
                        PushPreferences.setUploadLocation(settings.getUploadLocation());
                        PushPreferences.setPushSingleAppPca(settings.getPushSingleAppPCA());
                        PushPreferences.setUpgradeSuperAppPca(settings.getUpgradeSuperAppPCA());
                        PushPreferences.setUpgradeAppListPca(settings.getUpgradeAppListPCA());
                    }
                    KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 255, message.getSource(), 4, false);
                }
                return;
        	}
        	
        	boolean sametMessage = false;
        	//比较消息,发送相同的消息只要在规定时间内只提示一条消息
        	String md5Key = StringUtil.md5Chars(message.getBody() + message.getActionId() + message.getDisplayType());
        	if (md5Key != null && md5Key.length() != 0) {
        		List<String> messagesKey = PushPreferences.getMessageKeys();
        		// Timestamps are looked up for the stored key list; if the map is null nothing
        		// counts as a duplicate.
        		HashMap<String, Long> messagesMap = PushPreferences.getTimestamps(messagesKey);
				if (messagesMap != null && messagesMap.containsKey(md5Key)) {
					long timeValue = messagesMap.get(md5Key).longValue();
					// Example: a timestamp stored 30000 ms ago is inside the 60000 ms window and
					// the message is dropped; at 60000 ms or more it passes and the timestamp is
					// refreshed.
					if (System.currentTimeMillis() - timeValue < 60000L) {
						sametMessage = true;
					}
				}
				
				// Duplicates are not saved, so a repeated message does not extend its own window.
				if (!sametMessage) {
					//只有当消息不同时才添加消息Key到集合
					if (messagesKey != null) {
                        // Removing before adding keeps each key once and moves it to the end of
                        // the list.
                        messagesKey.remove(md5Key);
                        messagesKey.add(md5Key);
                    }

					if (messagesMap != null) {	
						messagesMap.put(md5Key, System.currentTimeMillis());
					}
					PushPreferences.saveMessageKeys(messagesKey, messagesMap);	
				}

			} else {
				sametMessage = true;
			}
        	
        	if (sametMessage) {
        		KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 2, message.getSource(), 255, false);
    			Logger.error("PushService", "Same with Last Messages, Ignore");
        		return;	
        	}
        	
        	Logger.debug("PushService", "msg.getMessage():" + message.getMessageBean() + " msg.getEndShowTime:" + message.getEndShowTime() + " System.currentTimeMillis():" + System.currentTimeMillis());
        	// Equal start and end times mean no expiry, which includes the default -1/-1 of a
        	// message with no show window.
        	boolean isTheSameShowTime = message.getEndShowTime() == message.getStartShowTime(); 
            // Otherwise an end time at or before now drops the message; a missing bean is dropped
            // too, since showPushNotification reads it.
            if ((message.getEndShowTime() <= System.currentTimeMillis() && !isTheSameShowTime)
                || (message.getMessageBean() == null)) {
                Logger.error("PushService", "Messages endshowTime is expired , Ignore");
                KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 3, message.getSource(), 255, false);
                return;
            }
            
            { 
                if(context != null){
                    if(10000 > message.getActionId()){
                        Logger.error("PushService", "Messages action out of range, Ignore"); 
                        KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 0, message.getSource(), 255, false);
                        return; 
                    } else { 
                        // 动作检查
                        switch (message.getDisplayType()) {
                            // 0 dispatches to listeners only, 1 only shows a notification, 2 does
                            // both with extra checks for actions 10201 to 10300; other values are
                            // logged and not reported.
                            case 0:
                                // 直接分发消息
                            	PushService.this.dispatchMessage(message, false);
                                KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 255, message.getSource(), 0, false);
                                break;
                            case 1:
                                //直接显示消息
                            	if (AppPrefs.isPushNotification()) {
                    				showPushNotification(message);
                            	}
                                // Reported as handled with code 1 even when AppPrefs has
                                // notifications off and nothing was shown.
                                KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 255, message.getSource(), 1, false);
                                break;
                            case 2:
                            	PushService.this.dispatchMessage(message, false);
                            	if (AppPrefs.isPushNotification()) {
	                            	//如果对应的应用已经安装当前APP时，不显示Notification
	                            	
	                            	//需通知的内容是APPDownLoad 并且 已经安装的Application SigNature相同
	                            	boolean isNumberTen = (10201 <= message.getActionId() && message.getActionId() <= 10300);
	                            	// Actions 10201 to 10300 notify only when the bean has
	                            	// download info with a non-empty signature SHA-1; the checks
	                            	// below can still suppress them.
	                            	boolean isNeedNotify = true;
	                            	if (isNumberTen) {
	                            		if (message != null 
	                            			  && message.getMessageBean() != null 
	                            			  && message.getMessageBean().getAppDownload() != null) {
	                            			String packageName = message.getMessageBean().getAppDownload().getPkname();
	                            			long thresholdValue = message.getMessageBean().getAppDownload().getVersionCode();
	                            			String newApkSha1 = message.getMessageBean().getAppDownload().getSignatureSha1();
	                            			
	                            			if (newApkSha1 == null || newApkSha1.length() == 0) {
	                            				isNeedNotify = false;
	                            			} else {
												// An app that is not installed keeps the
												// notification. For an installed one, the same
												// signature notifies only if the offered version is
												// higher; a different signature never notifies for a
												// system app and otherwise also only for a higher
												// version. Example: installed 50, offered 60
												// notifies; offered 50 does not. A null app bean or
												// local signature keeps the notification.
												if (AppUpgradeManager2.getInstance().isHasApp(packageName)) {
													ListAppBean listAppBean = AppUpgradeManager2
															.getInstance()
															.getAppBean(packageName);
													if (listAppBean != null) {
														String localApkSha1 = listAppBean
																.getSignatureSha1();
														if (localApkSha1 != null) {
															//比较本地安装应用的Sha1与服务器传过来的是否相同
															if (localApkSha1
																	.equals(newApkSha1)) {
																//认为是同一个应用，比较版本号
																if (listAppBean
																		.getVersioncode() >= thresholdValue) {
																	isNeedNotify = false;
																}

															} else {
																//不是同一个应用，判断是否是系统应用
																if (listAppBean
																		.getIsSysApp()) {
																	isNeedNotify = false;
																} else {
																	//需要更新的版本号比阀值小时
																	if (thresholdValue <= listAppBean
																			.getVersioncode()) {
																		isNeedNotify = false;
																	}
																}
															}
														}
													}

												}
											}
									   } else {
	                            		   isNeedNotify = false;
	                            	   }
	                            	}

	                            	if (isNeedNotify) {
										//显示Notification
										showPushNotification(message);
									}
                            	}
                            	
                                // Reported with code 2 whether or not a notification was shown.
                                KInfocReporter.reportPush(getPushId(), message.getActionId(), message.getRangeMin(), message.getRangeMax(), 255, message.getSource(), 2, false);
                                break;
                            // Unknown display types are logged only, with no report.
                            default: 
                                Logger.error("PushService", "Messages DisplayUsage out of range, Ignore"); 
                                break;
                        } 
                    } 
                }
            } 
        }
    };
    
    /**
     * 显示通知消息
     * @param message 通知消息
     */
    private void showPushNotification(PushMessage message) {
		// Needs a non-null bean, which onMessage ensures before any display case runs.
		String logoUrl = message.getMessageBean().getLogoUrl();
       
        String notificationKey = PushManager.getInstance().makeKey(message.getCreateTime(), message.getActionId());
        
        // Key and id use createTime rather than the start show time, so each received message gets
        // its own key; for push type 0 this call may first cancel an older notification of the
        // same action.
        int notificationId = PushManager.getInstance().resolveNotificationId(message.getPushType(), message.getCreateTime(), message.getActionId());
        Logger.debug("PushService", "ShowPushNotification pushNotificationKey:" + notificationKey + " pushNotificationId:" + notificationId);
        
    	if (logoUrl == null || logoUrl.length() == 0) {
			//如果没有图标直接显示
			NotificationUtil.showPushNotification(message.getActionId(), notificationKey, notificationId, message, null);
		} else {
			// An empty resolved URL falls back to a notification without an icon.
			String imageUrl = BitmapUtil.buildImageUrl(null, logoUrl);
			if (imageUrl == null || imageUrl.length() == 0) {
				//图标地址无效，直接显示消息
				NotificationUtil.showPushNotification(message.getActionId(), notificationKey, notificationId, message, null);
			} else {
				//加载图标
				CachedBitmap cachedBitmap = ImageLoader.getInstance().loadImageByUrl(imageUrl, notificationKey, Cache.PIC_TYPE.PUSHRECORD_ICON, new PushIconCallback(this, message, notificationKey, notificationId));
				// A cached bitmap is shown here right away; when null comes back, posting is left
				// to PushIconCallback once the loader finishes.
				if (cachedBitmap != null) {
					//从缓存中拿到图标，直接显示消息
					NotificationUtil.showPushNotification(message.getActionId(), notificationKey, notificationId, message, cachedBitmap.getBitmap());
				}
			}
		}
    }
    
    private ScreenStateReceiver screenReceiver;
    
    /**
     * Undoes initialize: disconnects, removes the network and record listeners, unregisters the
     * screen receiver and cancels the keep-alive alarm.
     */
    public final void onDestroy() {
    	if (context == null)
    		return;
    	Logger.debug("PushService", "Service destroyed (started=" + connected + ")");
        stop();
        
        //删除监听
       	ConnectionChangedReceiver.removeListener(this); 
       	PushRecordManager recordManager = PushRecordManager.getInstance();
       	if (recordManager != null && listeners.contains(recordManager)) {
       		listeners.remove(recordManager);
       	}
       	
       	//删除屏幕状态改变监听
        if (context != null && screenReceiver != null) {
        	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
        	// registered; it is logged, and the field is cleared either way.
        	try {
                context.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
                Logger.logException("PushService", "Receiver not registered", e);
            }
        	screenReceiver = null;
        }
        
        if (context != null) {
			// 取消定时保活
            final Intent keepAliveIntent = new Intent();
            keepAliveIntent.setClass(context, AppDaemonService.class);
            keepAliveIntent.setAction("sjk.ACTION_KEEPALIVE");
			// Matches the PendingIntent from initialize by component, action and request code 0,
			// which is what lets cancel find the alarm; flags take no part in that match.
			final PendingIntent keepAliveSender = PendingIntent.getService(context, 0, keepAliveIntent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(keepAliveSender);
		}
        
    }
    
    /**
     * 对应PushService 调用 onCreate().
     */
    public final void initialize(Context initializeContext) {
    	// A null context is ignored and any earlier context stays in place.
    	if (initializeContext == null) 
    		return;
        Logger.debug("PushService", "Creating push service");
        if (initializeContext != null ) {
        	context = initializeContext;
        } 
        
    	//监听网络状态
        ConnectionChangedReceiver.addListener(this);
        
        //注册推送记录监听
       	PushRecordManager recordManager = PushRecordManager.getInstance();
       	// Checked first so repeated initialize calls do not add the record manager twice.
       	if (!listeners.contains(recordManager)) {
       		listeners.add(recordManager);
       	}

        //设置屏幕通知
        if (context != null && screenReceiver == null) {
            // screenReceiver stays set while registered, so a second initialize does not register
            // again; onDestroy clears it.
            final IntentFilter screenIntentFilter = new IntentFilter();
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenReceiver = new ScreenStateReceiver(this);
            context.registerReceiver(screenReceiver, screenIntentFilter);
        }

        // Same connect-or-stop decision as the keep-alive and network paths.
        if (shouldConnect()) {
			start();
		} else {
			stop();
		}
        
        // Build the PendingIntent used to control service.
        if (context != null) {
        	final Intent keepAliveIntent = new Intent(context, AppDaemonService.class);
        	keepAliveIntent.setAction("sjk.ACTION_KEEPALIVE");
        	final PendingIntent keepAliveSender = PendingIntent.getService(context, 0, keepAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        	// Cancelling first leaves a single schedule even when initialize runs more than once.
        	am.cancel(keepAliveSender);
        	// First fires 900000 ms (15 minutes) from now and then every 15 minutes, waking the
        	// device and delivering the keep-alive action to AppDaemonService.
        	am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 900000L, 900000L, keepAliveSender);
        }
    }
    
    /**
	 * 获取 PushService Id。context 为空时返回空字符串。
	 */
	public final String getPushId() {
		if (context == null) {
			return "";
		}
		// Tries three sources and stops at the first non-empty value: preferences cache, then the
		// model file (copied back to the cache when found), then a newly built id saved to both.
		String pushId = null;
		// 1.从全局缓存中取
		pushId = PushPreferences.getPushServiceId();
		
		Logger.debug("PushService", "get pushId from cache!" + pushId);
        // 1.1 从磁盘中取
        if (pushId == null || pushId.length() <= 0) {
        	PushServiceIdModel psIdM = new PushServiceIdModel();
            
            try {
                // A read failure is logged and falls through to building a new id.
                DBModelStreamer.getInstance().loadModel(psIdM, IDBModel.InputType.Input_From_File);
                pushId = psIdM.getServiceId();
                
                Logger.debug("PushService",  "get pushId from card!" + pushId);
            }  catch (IOException e) {
                Logger.logException("PushService", e);
            }
            // Only a non-empty id from the file is cached.
            if (pushId != null && pushId.length() > 0) {
                PushPreferences.setPushServiceId(pushId);
            }
        }
        
        // 1.2 重新创建
        if (pushId == null || pushId.length() <= 0) {
        	// 创建唯一ID 由 GUID + IMEI + CurDate(毫秒数)
    		pushId = KInfocCommon.getUUID(context) + KInfocCommon.getIMEI(context) + String.valueOf(System.currentTimeMillis());
    		Logger.debug("PushService",  "new pushId :" + pushId);
    		// 1.保存到磁盘
        	if (pushId.length() <= 0) {
        		pushId = null;
        	} else {
        		// 写入全局缓存
        		PushPreferences.setPushServiceId(pushId);
        		
        		// The id is cached before the file write, so a failed save is only logged and the
        		// id still stays in preferences.
        		PushServiceIdModel psIdM = new PushServiceIdModel();
	            psIdM.setInputType(IDBModel.InputType.Input_From_File);
	            psIdM.setServiceId(pushId);
	            
	            try {
	                DBModelStreamer.getInstance().saveModel(psIdM);
	            }  catch (IOException e) {
	            	Logger.logException("PushService", e);
	            }
        	}
        }
        			
		// Null only through the empty generated id branch, the empty string only for a null
		// context, otherwise a non-empty id.
		return pushId;
	}
}
