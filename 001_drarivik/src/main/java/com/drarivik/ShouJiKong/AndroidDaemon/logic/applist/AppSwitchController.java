/*
 * Shows a confirm dialog about uninstalling and routes the user's choice: the left or cancel
 * button hands the held target to the ToggleCallback, while the right button requests root through
 * RootAccess. The class is built in one of two modes, one for a single ListAppBean and one for a
 * list of BaseQueue plus an outside RootListener. Only the fields of the chosen mode are set, and
 * the rest stay null. onResult records a root grant or denial in AppPrefs and
 * ApkPathHelper.debugMode, then posts a follow-up task through UiManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import android.app.Activity;
import android.widget.Button;

import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.IMicroService.root.RootListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.ButtonStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.util.ArrayList;

/** Controller for the application switch */
public final class AppSwitchController implements RootListener, DialogCallback {

    /**
     * Single-app mode target, null in queue mode; the null checks in onButtonClick use these
     * fields to tell which mode the controller is in.
     */
    ListAppBean app = null;
    ArrayList<BaseQueue> queues = null;
    ToggleCallback callback = null;
    /**
     * Outside root listener for queue mode; in single-app mode it stays null, so the right button
     * makes no request for it.
     */
    private RootListener listener = null;

    public AppSwitchController(ListAppBean app, ToggleCallback callback){
        this.app = app;this.callback = callback;
    }

    public AppSwitchController(ArrayList<BaseQueue> queues, ToggleCallback toggle, RootListener listener) {
        this.queues = queues;
        this.callback = toggle;
        this.listener = listener;
    }

    @Override
    public void onResult(int result) {
        // Result 0 means granted and 1 means denied; any other code changes no state and posts no
        // task.
        if (result == 0) {
            AppPrefs.setRootGranted(true);
            ApkPathHelper.debugMode = true;
            UiManager.getInstance().postRunnable(new RootGrantedTask(this));
        } else if (result == 1) {
            AppPrefs.setRootGranted(false);
            ApkPathHelper.debugMode = false;
            UiManager.getInstance().postRunnable(new RootDeniedTask(this));
        }
    }


    /**
     * Does nothing without a live top activity. The button travels as the dialog tag and comes
     * back as obj in onButtonClick.
     */
    public final void showConfirmDialog(Button hideButton) {
        Activity topActivity = UiManager.getInstance().getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        DialogParams params = new DialogParams();
        {
            params.title = topActivity.getString(R.string.root_uninstall_dialog_title);
            params.message = topActivity.getString(R.string.root_uninstall_dialog_message);
            params.leftText = topActivity.getString(R.string.dialog_confirm);
            params.rightText = topActivity.getString(R.string.root_uninstall_request_root);
            // The right button gets its own style object, which DialogUtil then fills in from the
            // activity.
            params.rightStyle = new ButtonStyle(params);
            DialogUtil.applyButtonStyle(params.rightStyle, topActivity);
            params.extra = hideButton;
        }
        DialogUtil.showConfirmDialog(topActivity, params, this);
    }

    /*
     * 确认框回调
     */
    @Override
    public void onButtonClick(DialogUtil.ClickButton which, Object obj, int groupId) {
        Button button = null;
        if (obj instanceof Button) {
            button = (Button) obj;
        }
        // The top activity is the context passed to requestRoot, so a missing or finishing
        // activity drops the click entirely, even a left or cancel click.
        Activity topActivity = UiManager.getInstance().getTopActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        switch (which) {
            // Left and cancel are handled alike: both skip the root request and disable whichever
            // target this controller holds.
            case left:
            case cancel:
                if (app != null) {
                    callback.disableApp(app);
                }
                if (queues != null){
                    callback.disableQueues(queues);
                }
                break;
            case right:
                if (listener != null) {
                    RootAccess.getInstance().requestRoot(listener, topActivity);
                }

                // A per-app listener is made only when the dialog passed back a Button, which that
                // listener later disables and relabels; in queue mode app is null, so this step is
                // skipped.
                if (app != null && button != null && app != null) {
                    RootAccess.getInstance().requestRoot(new AppToggleListener(topActivity, app, button), topActivity);
                }
                break;
            default:
                break;
        }
    }
}
