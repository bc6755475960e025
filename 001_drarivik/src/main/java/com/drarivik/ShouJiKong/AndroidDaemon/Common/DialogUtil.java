/*
 * Builds and wires the app's modal dialogs: generic two-button confirmations, single-button
 * prompts, uninstall or retry prompts, download-size warnings and the search filter dialog. Most
 * builders first take the top activity from UiManager and return early when it is missing,
 * finishing or not a foreground BasicActivity. They then inflate a layout, wrap it with
 * createDialog for the shared dimmed style, and attach the package's small listener classes. Those
 * listeners dismiss the dialog first and then report a ClickButton value or act on
 * AppDownloadManager. Some builders show the dialog themselves, while others return it unshown for
 * the caller to show.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.ButtonStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RetryAction;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;

import java.util.ArrayList;

public final class DialogUtil {

    /**
     * Null fields in params keep the layout's default title, message and button texts. Every exit
     * path, whether left, right or cancel, reaches the same callback with params.extra and
     * params.requestCode.
     */
    public static void showConfirmDialog(Activity activity, DialogParams params, DialogCallback callback) {
        View view = View.inflate(activity, R.layout.dialog_layout_two_button, null);
        TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
        TextView msgTV = (TextView) view.findViewById(R.id.tv_msg);
        msgTV.setIncludeFontPadding(true);
        titleTV.getPaint().setFakeBoldText(true);
        if(null != params.title) {
            titleTV.setText(params.title);
        }
        if(null != params.message) {
            msgTV.setText(params.message);
        }

        Button left = (Button) view.findViewById(R.id.btn_left);
        Button right = (Button) view.findViewById(R.id.btn_right);
        if (null != params.leftText) {
            left.setText(params.leftText);
        }
        if (null != params.rightText) {
            right.setText(params.rightText);
        }

        // The dialog is created before the listeners are attached because each listener holds it
        // in order to dismiss it. The view is already set as its content at this point, so later
        // styling still applies.
        final Dialog dialog = createDialog(activity, view);
        if (null != params.leftStyle) {
            left.setTextColor(params.leftStyle.textColor);
            left.setBackgroundDrawable(params.leftStyle.background);
        }
        if (null != params.rightStyle) {
            right.setTextColor(params.rightStyle.textColor);
            right.setBackgroundDrawable(params.rightStyle.background);
        }
        // The right button reports ClickButton.right, the left button reports left, and a cancel
        // reports cancel. Each one dismisses before calling back.
        right.setOnClickListener(new RightButtonClickListener(dialog, callback, params));
        left.setOnClickListener(new LeftButtonClickListener(dialog, callback, params));
        dialog.setOnCancelListener(new DialogCancelListener(callback, params));
        dialog.show();
    }

    /**
     * The dialog is returned without being shown, so the caller must call show(). It returns null
     * when there is no usable top activity.
     */
    public static Dialog showSingleButtonDialog(TextView title, final DialogCallback callback, View view, final DialogParams params) {
        Activity activity = UiManager.getInstance().getTopActivity();
        if(null == activity || activity.isFinishing()) {
            return null;
        }
        title.setIncludeFontPadding(true);
        Button left = (Button) view.findViewById(R.id.btn_ok);
        final Dialog dialog = createDialog(activity, view);
        TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
        titleTV.getPaint().setFakeBoldText(true);
        left.setOnClickListener(new SingleButtonClickListener(dialog, callback, params));
        // The dialog is not cancelable, so the only way out is the button, which reports
        // ClickButton.single with a null extra.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * dialogId is a string resource id. It supplies the message text and is also handed to
     * RetryDownloadCallback, which branches on that id when the left button is pressed.
     */
    public static void showUninstallDialog(final ListAppBean appInfo, final int dialogId, int strLeft, int strRight,
                                           final AppActionCallback appTopTenCallback, final AnimationParams logicCallback, final String tab, final String path, final RetryAction recommendCallback) {
        final Activity activity = UiManager.getInstance().getTopActivity();
        // The method does nothing unless the top activity is a BasicActivity that is currently in
        // the foreground.
        if (activity == null || !(activity instanceof BasicActivity)) {
            return;
        }

        final BasicActivity basicActivity = (BasicActivity) activity;
        if (!basicActivity.isForeground()) {
            return;
        }

        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.delete_dialog_hint);
        params.message = activity.getString(dialogId);
        params.rightText = activity.getString(strRight);
        params.leftText = activity.getString(strLeft);

        DialogCallback listener = new RetryDownloadCallback(dialogId, appInfo, appTopTenCallback, logicCallback, tab, path, recommendCallback);

        // Only the left button gets the custom drawable and text colors; the right button keeps
        // the layout's look.
        params.leftStyle = new ButtonStyle(params);
        applyButtonStyle(params.leftStyle, activity);

        // Left leads to a reinstall or a restarted download in RetryDownloadCallback. Right and
        // cancel only dismiss the dialog.
        showConfirmDialog(activity, params, listener);
    }

    /**
     * The dialog is returned unshown, or null when there is no live top activity. downloadSize is
     * formatted into the message as given, without rounding.
     */
    public static Dialog showSizeDialog(int count, double downloadSize) {
        Dialog dialog = null;
        Activity activity = UiManager.getInstance().getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return dialog;
        }

        View view = View.inflate(activity, R.layout.dialog_layout_two_button, null);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);

        msg.setText(activity.getString(R.string.add_download_size, downloadSize));
        Button close = (Button) view.findViewById(R.id.btn_right);
        Button set = (Button) view.findViewById(R.id.btn_left);
        TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
        titleTV.getPaint().setFakeBoldText(true);
        dialog = DialogUtil.createDialog(activity, view);
        // The right button enables mobile-network downloads and restores pending ones.
        close.setOnClickListener(new ResumeDownloadsClickListener(dialog));
        // The left button only shows a toast with count; it does not change any download state.
        set.setOnClickListener(new QueuedCountToastClickListener(dialog, activity, count));
        return dialog;
    }

    /**
     * appInfo must be a single ListAppBean or an ArrayList of them. Any other type still builds
     * the dialog, but with a size of 0. The dialog is returned unshown, or null when appInfo is
     * null or there is no foreground BasicActivity.
     */
    public static Dialog showDownloadSizeDialog(Object appInfo, AppActionCallback appTopTenCallback, AnimationParams logicCallback,
                                                InstallResultCallback callback, boolean isInstall) {
        if (appInfo == null) {
            return null;
        }

        Dialog dialog = null;
        Activity activity = UiManager.getInstance().getTopActivity();
        if (activity == null) {
            return dialog;
        } else if (activity instanceof BasicActivity) {
            BasicActivity basicActivity = (BasicActivity) activity;
            if (!basicActivity.isForeground()) {
                return dialog;
            }
        } else {
            return dialog;
        }

        // For a list, the sizes of all items are summed before rounding.
        double downloadSize = 0;
        if (appInfo instanceof ListAppBean) {
            ListAppBean appItem = (ListAppBean) appInfo;
            downloadSize = appItem.getNeedDownloadSize();
        } else if (appInfo instanceof ArrayList) {
            ArrayList<ListAppBean> appInfoL = (ArrayList<ListAppBean>) appInfo;
            for (ListAppBean appItem : appInfoL) {
                downloadSize += appItem.getNeedDownloadSize();
            }
        }
        // This rounds to one decimal place. For example, 12.34 becomes round(123.4) = 123, which
        // gives 12.3, and 12.35 becomes round(123.5) = 124, which gives 12.4.
        downloadSize = Math.round(downloadSize * 10) / 10.0;

        View view = View.inflate(activity, R.layout.dialog_layout_two_button, null);
        Resources resources = activity.getResources();
        String message = resources.getString(R.string.net_pause_msg_download, downloadSize);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        msg.setText(message);
        Button left = (Button) view.findViewById(R.id.btn_left);
        Button right = (Button) view.findViewById(R.id.btn_right);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.getPaint().setFakeBoldText(true);
        dialog = DialogUtil.createDialog(activity, view);
        // The right button downloads now over the mobile network, possibly through the root
        // install dialog.
        right.setOnClickListener(new DownloadNowClickListener(dialog, appInfo, isInstall, callback, appTopTenCallback, logicCallback));
        // The left button only queues the apps for later and shows a toast.
        left.setOnClickListener(new DownloadLaterClickListener(dialog, activity, appInfo, callback));

        return dialog;
    }

    /**
     * The method returns without doing anything if either argument is null. It repeats
     * createDialog's dim setup inline because it takes a plain Context rather than an Activity.
     */
    public static void showSearchOptionsDialog(Context context, ActivityCallback clickListener) {
        if (context == null || clickListener == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, com.drarivik.ShouJiKong.AndroidDaemon.R.style.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View view = View.inflate(context, R.layout.search_options_layout, null);
        final CheckBox official = (CheckBox) view.findViewById(R.id.cb_official);
        final CheckBox noAds = (CheckBox) view.findViewById(R.id.cb_no_ads);
        final View rlOfficial = view.findViewById(R.id.rl_official);
        final View rlNoAds = view.findViewById(R.id.rl_no_ads);
        // Tapping the whole row toggles its checkbox, so the user does not have to hit the small
        // box itself.
        rlOfficial.setOnClickListener(v -> {
            official.setChecked(!official.isChecked());
        });
        rlNoAds.setOnClickListener(v -> {
            noAds.setChecked(!noAds.isChecked());
        });

        Button close = (Button) view.findViewById(R.id.btn_left);
        Button set = (Button) view.findViewById(R.id.search_options_confirm);
        close.setOnClickListener(v -> {
            dialog.dismiss();
        });
        final ActivityCallback finalClickListener = clickListener;
        // Both checkbox states are read before dismissing. The filter is applied only on confirm;
        // closing the dialog discards any changes.
        set.setOnClickListener(v -> {
            boolean isOfficial = official.isChecked();
            boolean isNoAds = noAds.isChecked();
            dialog.dismiss();
            finalClickListener.setFilter(isOfficial, isNoAds);
        });
        // Only a SearchActivity seeds the checkboxes from its current filter. Any other
        // ActivityCallback starts from the layout's default states.
        if (clickListener instanceof SearchActivity) {
            official.setChecked(((SearchActivity) clickListener).isOfficialOnly());
            noAds.setChecked(((SearchActivity) clickListener).isNoAds());
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shared dialog shell: it uses the R.style.dialog theme, dims what is behind the window to
     * half strength, and sets the given view as content.
     */
    private static Dialog createDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity, R.style.dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Fills the given style in place with the custom dialog button background and its text color
     * state list, both loaded from the activity's resources.
     */
    public static void applyButtonStyle(ButtonStyle style, Activity activity) {
        style.background = activity.getResources().getDrawable(R.drawable.custom_dialog_btn);
        style.textColor = activity.getResources().getColorStateList(R.drawable.dialog_btn_text_color);
    }

    /**
     * Tells DialogCallback which control closed a dialog. Left and right come from the two-button
     * dialogs, cancel comes from DialogCancelListener, and single comes from
     * SingleButtonClickListener.
     */
    public static enum ClickButton {
        left,
        right,
        cancel,
        single
    }
}
