/*
 * Keeps one process-wide stack of activities and routes UI callbacks through a single Handler.
 * Screens are opened by numeric id through startActivity. registerActivity and unregisterActivity
 * add and remove stack entries together with a binding to the daemon service; registerActivity
 * also does startup work that enterBackground tears down and re-arms through firstStart. Messages
 * and runnables pass through enqueueMessage, which encodes a type byte and a sequence number into
 * what, records them in pendingMessages and lets MessageDispatchHandler call back into
 * dispatchMessage. onActivityResumed and onEnterForeground use isIdle to open and close a
 * reporting session.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ComptDexLoad;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppOriginalImageActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.TopTenActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.ToptenBasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.UiStatusManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.SubcatalogActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback.FeedbackActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushListTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushWebViewTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.setting.SettingActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UiManager {
    /* ---------------------- Static ---------------------- */
    static private UiManager instance = null;

    /*
     * Seq and type number definition
     */
    final static int TYPE_MASK = 0xFF << 24;
    /**
     * Type codes occupy the top byte of an encoded what: 0 marks a callback message and 1 a
     * runnable. TYPE_MASK (0xFF000000) keeps only that byte.
     */
    final static int TYPE_STOCK = 0;
    final static int TYPE_RUNNABLE = 1;

    /*
     * Message sequence
     */
    private short seq = 0;

    /*
     * Activity stack
     */
    private List<Activity> activityStack = null;

    /*
     * Cached bitmap
     */
    private Bitmap cachedBitmap = null;

    /*
     * Message container
     */
    ConcurrentHashMap<Integer, PendingMessage> pendingMessages = new ConcurrentHashMap<Integer, PendingMessage>();

    /*
     * Daemon service instance
     */
    AppDaemonService daemonService = null;

    /*
     * Push screen anim
     */
    private Animation pushEnterAnim;
    /**
     * All four animations are reloaded from resources whenever registerActivity runs with
     * firstStart set.
     */
    private Animation pushExitAnim;
    private Animation popEnterAnim;
    private Animation popExitAnim;

    /*
     * Track app status
     */
    private boolean firstStart = true;
    /**
     * True while no reporting session is open. onActivityResumed sets it false when it starts a
     * session, and onEnterForeground sets it back to true when it ends one. Starting true lets the
     * first resumed BasicActivity open a session.
     */
    private boolean inForeground = true;
    /**
     * Kept so that a cleanup thread still running is not started a second time.
     */
    private Thread initThread = null;

    /**
     * Set when registerActivity registers the receiver and cleared by enterBackground after
     * unregistering it, so the receiver is registered at most once at a time.
     */
    private DownloadAppReceiver downloadReceiver = null;
    
    private Activity rootActivity = null; // activity kept alive by enterBackground

    /*****************************************************************************************************************************************
     * *************************************************************Singleton
     * Interface*************************************************************
     ****************************************************************************************************************************************/

    private UiManager() {
        // Ordered bottom to top: the last element is the top activity.
        activityStack = new LinkedList<Activity>();
    }

    /**
     * Created lazily under the class lock. The MessageDispatchHandler built in the field
     * initializers attaches to the Looper of the thread that makes this first call, and every
     * callback and runnable runs on that thread.
     */
    public static UiManager getInstance() {
        if (null == instance) {
            synchronized (UiManager.class) {
                if (null == instance) {
                    instance = new UiManager();
                }
            }
        }
        return instance;
    }

    /*****************************************************************************************************************************************
     * *************************************************************Launch
     * Activity*************************************************************
     ****************************************************************************************************************************************/

    public final void startActivity(int id, int inAnim, Object obj, MapPath path, Activity activity) {
        // An inAnim of -1 selects mode 0, which keeps the system transition; any other value
        // selects mode 1, which overrides it.
        if (-1 != inAnim) {
            launchActivityOfType(1, inAnim, id, obj, path, activity);
        } else {
            launchActivityOfType(0, inAnim, id, obj, path, activity);
        }
    }

    /**
     * Maps the screen id to an activity class and passes the parameter, the MapPath and a Message
     * carrying the id as intent extras. Nothing happens when activity is null.
     */
    private static void launchActivityOfType(int mode, int anim, int id, Object param, MapPath path, Activity activity) {
        if (null == activity) {
            return;
        }
        Class<?> cls = null;
        switch (id) {
            case 1:
                cls = AppDetailActivity.class;
                break;
            case 18:
                // MainTabActivity
                cls = MainTabActivity.class;
                break;
            case 7:
                cls = TopicAppActivity.class;
                break;
            // 排行榜二级列表界面
            case 22:
                cls = TopTenActivity.class;
                break;
            case 2:
                cls = SearchActivity.class;
                break;
            case 16:
                cls = NeedListActivity.class;
                break;
            case 15:
                cls = AppOriginalImageActivity.class;
                break;
            case 21:
                cls = ToptenBasicActivity.class;
                break;
            // 软件补丁列表界面
            case 17:
                cls = AppUpgradeHelperActivity.class;
                break;
            case 0:
                cls = com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity.class;
                break;
            case 10:
                cls = SettingActivity.class;
                break;
            case 9:
                cls = FeedbackActivity.class;
                break;
            case 3:
                cls = SubcatalogActivity.class;
                break;
            case 19:
                cls = PushListTemplateAct.class;
                break;
            case 20:
                cls = PushWebViewTemplateAct.class;
                break;
        }

        Intent intent = new Intent(activity, cls);

        /*
         * Fill up message
         */
        Message msg = new Message();
        // The Message travels as the "OnCreateData" extra, so the started screen can read back the
        // id it was opened with.
        msg.what = id;
        if (null != param) {
            // The Serializable check comes first, so an object that is both Serializable and
            // Parcelable is stored under "SerializableParam". Any other type is not passed.
            if (param instanceof Serializable) {
                intent.putExtra("SerializableParam", (Serializable) param);
            } else if (param instanceof Parcelable) {
                intent.putExtra("ParcelableParam", (Parcelable) param);
            }
        }
        if (null != path) {
            intent.putExtra("MapPath", path);
        }

        intent.putExtra("OnCreateData", msg);
        // A failed launch is only logged; the transition below is still applied to the calling
        // activity.
        try {
            activity.startActivity(intent);
        } catch (Exception ex){
            Log.exception("UiInstance",ex);
        }
        
        // In mode 1, anim 0 plays the pop (left-to-right) pair and any other value plays the push
        // pair. For example, inAnim 5 gives mode 1 with the push animation.
        if (1 == mode) {
            if (anim == 0) {
                activity.overridePendingTransition(R.anim.pop_enter_from_left, R.anim.pop_exit_to_right);
            } else {
                activity.overridePendingTransition(R.anim.push_enter_from_right, R.anim.push_exit_to_left);
            }
        }
    }

    /**
     * Only anim 1 overrides the exit with the pop transition; every other value keeps the default.
     */
    public static void finishActivity(int anim, Activity activity) {
        if (null != activity) {
            activity.finish();
            if (1 == anim) {
                activity.overridePendingTransition(R.anim.pop_enter_from_left, R.anim.pop_exit_to_right);
            }
        }
    }

    /*****************************************************************************************************************************************
     * *************************************************************Activity
     * Stack*******************************************************************
     ****************************************************************************************************************************************/

    public final void registerActivity(Activity activity) {
        if (null == activity) {
            return;
        }

        // Runs on the very first registration and again on the first one after enterBackground
        // resets firstStart: it loads animations, initialises Cache, starts file cleanup,
        // registers the download receiver and calls downloadCompt.
        if (firstStart) {
            pushEnterAnim = AnimationUtils.loadAnimation(DaemonApplication.mAppContext, R.anim.push_enter_from_right);
            pushExitAnim = AnimationUtils.loadAnimation(DaemonApplication.mAppContext, R.anim.push_exit_to_left);

            popEnterAnim = AnimationUtils.loadAnimation(DaemonApplication.mAppContext, R.anim.pop_enter_from_left);
            popExitAnim = AnimationUtils.loadAnimation(DaemonApplication.mAppContext, R.anim.pop_exit_to_right);

            Cache.init(DaemonApplication.mAppContext);

            // A cleanup thread still alive from an earlier start is reused rather than duplicated.
            if (null == initThread || !initThread.isAlive()) {
                initThread = new Thread(new StartupTask(this));
                initThread.start();
            }

            if (null == downloadReceiver) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("download.app.DOWNLOAD_APP");
                downloadReceiver = new DownloadAppReceiver();
                DaemonApplication.mAppContext.registerReceiver(downloadReceiver, filter);
            }

            
            ComptDexLoad.getInstance().downloadCompt();
        }

        firstStart = false;

        // A registered activity always ends up last, making it the top. Registering again moves it
        // up rather than adding a duplicate entry.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        } else {
            activityStack.remove(activity);
            activityStack.add(activity);
        }

        // Binds on every call, including repeats; each binding delivers the service to
        // DaemonServiceConnection.
        activity.bindService(new Intent(activity, AppDaemonService.class), daemonConnection, Context.BIND_AUTO_CREATE);
    }

    public final void unregisterActivity(Activity activity) {
        if (null == activity) {
            return;
        }
        // The unbind is tied to stack membership, so an activity that is absent from the stack is
        // not unbound a second time.
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
            activity.unbindService(daemonConnection);
        }
        // Once only the activity kept by enterBackground is left (size at most 1 and it is
        // present), that activity is finished and the reference dropped.
        if (activityStack.size() <= 1
                && UiManager.getInstance().rootActivity != null
                && activityStack.contains(UiManager.getInstance().rootActivity)) {
            UiManager.getInstance().rootActivity.finish();
            UiManager.getInstance().rootActivity = null;
        }
    }
    
    public final void enterBackground(Activity activity) {
        if (null == activity) {
            return;
        }
        
        // This activity survives as rootActivity, and unregisterActivity finishes it once it is
        // the only entry left.
        UiManager.getInstance().rootActivity = activity;
        
		// Only finish is requested here; the finished activities stay in the stack until they are
		// unregistered.
		for (Activity item : activityStack) {
			if (item != activity)
				item.finish();
		}
        
        // Re-arms the one-time setup in registerActivity, whose receiver and thread pools are torn
        // down below.
        firstStart = true;
        
        try {
		    if (null != downloadReceiver) {
		        DaemonApplication.mAppContext.unregisterReceiver(downloadReceiver);
		        downloadReceiver = null;
		    }
		} catch (IllegalArgumentException e) {
		    // Android throws IllegalArgumentException when unregistering a receiver that is not
		    // registered; it is logged, and downloadReceiver then stays set.
		    Log.e("UiInstance", e.getMessage());
		}
		
		FaceManager.getInstance().cancelAll();
		AppUpgradeManager2.getInstance().clearCollectListeners();
		
		ThreadPoolManager.getInstance().shutdownAll();
		
		AppDownloadManager.getInstance().setMobileDownloadAllowed(false);
    }

    /*****************************************************************************************************************************************
     * *************************************************************Message
     * Interface*************************************************************
     ****************************************************************************************************************************************/

    /*
     * Message callback handler
     */
    private Handler messageHandler = new MessageDispatchHandler(this);

    /*
     * Service connection
     */
    private ServiceConnection daemonConnection = new DaemonServiceConnection(this);

    /**
     * Synchronized because seq and the put-then-send pair are shared by callers on any thread. The
     * caller's original what is kept in the PendingMessage, and msg.what is replaced by the
     * encoded key.
     */
    private synchronized void enqueueMessage(Message msg, boolean isRunnable, long delay, MessageCallback callback) {
        int prevWhat = msg.what;
        int newWhat;

        // Fill up type
        if (isRunnable) {
            // For example, a runnable posted when seq is 5 gets what 0x01000005, and a callback
            // message with the same seq gets 0x00000005.
            newWhat = (TYPE_RUNNABLE << 24) & TYPE_MASK;
        } else {
            newWhat = (TYPE_STOCK << 24) & TYPE_MASK;
        }
        // Fill up seq
        newWhat |= (seq & 0xFFFF);
        ++seq;
        // seq is a short: after 32767 it wraps to -32768 and is reset to 0, so the low bits always
        // stay within 0 to 0x7FFF.
        if (seq < 0) {
            seq = 0;
        }
        // The entry is stored under the encoded what before sending, so the handler finds it even
        // when delay is 0.
        msg.what = newWhat;

        // Add callback
        pendingMessages.put(msg.what, new PendingMessage(this, prevWhat, msg, callback));

        // Enqueue
        messageHandler.sendMessageDelayed(msg, delay);
    }

    public final void sendMessageDelayed(Message msg, long delay, MessageCallback callback) {
        enqueueMessage(msg, false, delay, callback);
    }

    public final void sendMessage(Message msg, MessageCallback callback) {
        enqueueMessage(msg, false, 0, callback);
    }

    public final void postRunnable(Runnable r) {
        Message msg = new Message();
        // This what is overwritten with the encoded key in enqueueMessage; the Runnable rides in
        // obj.
        msg.what = TYPE_RUNNABLE;
        msg.obj = r;
        enqueueMessage(msg, true, 0, null);
    }

    public final void postRunnableDelayed(Runnable r, long delay) {
        Message msg = new Message();
        msg.what = TYPE_RUNNABLE;
        msg.obj = r;
        enqueueMessage(msg, true, delay, null);
    }

    public final void dispatchMessage(Message msg) {
        // Reads the type byte back from the encoded what. For example, 0x01000005 shifted right by
        // 24 gives 1, so the message is treated as a runnable.
        switch ((msg.what >> 24) & 0xFF) {
            case TYPE_STOCK:
                PendingMessage pendingMsg = pendingMessages.remove(msg.what);
                if (null != pendingMsg) {
                    // The callback sees the caller's original what. A message sent with a null
                    // callback is consumed without effect.
                    msg.what = pendingMsg.what;
                    if (null != pendingMsg.callback) {
                        pendingMsg.callback.handle(msg);
                    }
                }
                break;
            case TYPE_RUNNABLE:
                // The runnable runs on the handler's thread after its entry is dropped.
                pendingMessages.remove(msg.what);
                Runnable r = (Runnable) msg.obj;
                r.run();
                break;
            default:
                break;
        }
    }

    public final Activity getTopActivity() {
		if (activityStack == null || activityStack.size() <= 0)
			return null;

		// Returns null on an empty stack.
		return activityStack.get(activityStack.size() - 1);
	}
    
    /*****************************************************************************************************************************************
     * *************************************************************Visibility
     * Interface*************************************************************
     ****************************************************************************************************************************************/

    /**
     * Returns true when no BasicActivity in the stack is resumed.
     */
    public final boolean isIdle() {
        // A stack that holds no BasicActivity counts as idle.
        if (null != activityStack) {
            for (Activity item : activityStack) {
                if (item instanceof BasicActivity) {
                    BasicActivity basic = (BasicActivity) item;
                    if (basic.isForeground()) {
                        return false;
                    }
                }
            }

            return true;
        }

        return true;
    }

    public final void onActivityResumed(Activity activity) {
        // The first time a BasicActivity is in the foreground while no session is open, starts
        // reporting and the push service, then marks the session open.
        if (inForeground && !isIdle()) {
            KInfocReporter.setSessionStartTime(System.currentTimeMillis());
            KInfocReporter.scheduleMainReport();
            KInfocReporter.scheduleFlush();
            inForeground = false;
            PushService.getInstance(DaemonApplication.mAppContext).start();
        }

        // 将activity放至栈顶
        if (null != activityStack && activityStack.size() > 0) {
            int rPos = activityStack.indexOf(activity);
            // An entry at index 0 or already last is not moved. For example, with [A,B,C],
            // resuming B gives [A,C,B], while resuming A leaves the order unchanged.
            if ((rPos > 0) && (rPos != (activityStack.size() - 1))) {
                if (activityStack.remove(activity)) {
                    activityStack.add(activity);
                }
            }
        }
    }

    /**
     * True only when a RecommendationAppActivity in the stack reports isForeground; the cast
     * relies on it being a BasicActivity.
     */
    public final boolean hasActiveRecommendation() {
        if (null != activityStack) {
            for (Activity item : activityStack) {
                if (item instanceof RecommendationAppActivity) {
                    BasicActivity basic = (BasicActivity) item;
                    if (basic.isForeground()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void onEnterForeground() {
        // Runs only when a session is open and no BasicActivity is in the foreground: it closes
        // the session, reports the use time, resumes UiStatusManager and stops the push service
        // unless shouldConnect asks to keep it.
        if (!inForeground && isIdle()) {
            inForeground = true;
            KInfocReporter.markSessionEnded();
            KInfocReporter.reportUseTime(System.currentTimeMillis());
            UiStatusManager.getInstance().resume();
            
            if (!PushService.getInstance(DaemonApplication.mAppContext).shouldConnect()) {
                PushService.getInstance(DaemonApplication.mAppContext).stop();
            }
        }
    }

    public final boolean isAppDetailTop() {
        Activity topActivity = getTopActivity();
        // False on an empty stack, since null is not an instance of any class.
        if (topActivity instanceof AppDetailActivity) {
            return true;
        }
        return false;
    }
    
    /* Notifies every ActionCallback activity in the stack */
    public final void refreshActivities() {
		if (activityStack == null || activityStack.isEmpty())
			return;

		// Activities that do not implement ActionCallback, and null entries, are skipped.
		for (Activity activity : activityStack) {
			if (null != activity) {
				if (activity instanceof ActionCallback) {
					((ActionCallback)activity).execute();
				}
			}
		}
	}
}
