/*
 * Shows a full-screen, bottom-anchored popup that walks through an update check. showChecking
 * shows a "checking" panel, showUpdate fills the update panel from an UpgradeInfo, and
 * showDownload turns the popup into a progress view fed by a listener registered with
 * UpgradeController. initViews builds the view tree whenever popupWindow is null, and the dismiss
 * listener sets it back to null, so each show after a dismissal inflates fresh views. The button
 * handlers and onDismiss share actionState, forced and updateInfo to choose which
 * KInfocReporter.reportPop event to send and whether to push the host activity to the background.
 * The context must be an Activity, because the show paths and onDismiss cast it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.DownloadProgressListener;
import com.drarivik.common.kinfoc.KInfocReporter;

public final class UpdateCheckPopup {
    PopupWindow popupWindow;
    private RelativeLayout updateLayout = null;
    private RelativeLayout checkingLayout = null;
    private TextView titleView = null;
    private TextView versionView = null;
    private ImageView iconView = null;
    private TextView descriptionView = null;
    private TextView linkView = null;
    ProgressBar progressBar = null;
    TextView progressText = null;
    private final int ACTION_UPDATE = 1;
    private final int ACTION_CANCEL = 2;
    private final int ACTION_RETRY = 3;
    private final int ACTION_LATER = 4;
    UpgradeInfo updateInfo = null;
    private Button primaryButton = null;
    private Button secondaryButton = null;
    private View buttonPanel = null;
    private View buttonDivider = null;
    /**
     * actionState starts at 3. showUpdate sets it to 4, a button that starts the upgrade sets it
     * to 1, and a button that declines sets it to 2. As a result, onDismiss only sees 4 when no
     * button was pressed after showUpdate.
     */
    int actionState = 3;
    /**
     * Only showDownload sets forced to true, and showChecking and showUpdate clear it. While it is
     * true, onDismiss sends the activity to the background.
     */
    boolean forced = false;
    private final long DISMISS_DELAY_MS = 750;
    /**
     * showChecking stamps shownAt with the current time. showUpdate resets it to 0, after which
     * getRemainingDelay returns 0.
     */
    private long shownAt = 0;
    Context context = null;
    private DownloadProgressListener progressListener = null;

    public UpdateCheckPopup(Context context) {
        this.context = context;
    }

    /**
     * Inflates page_update_dlg, keeps references to its child views, creates the PopupWindow and
     * wires the dismiss and click handlers. Each show method calls it while popupWindow is null.
     */
    private void initViews() {
        RelativeLayout mainView = (RelativeLayout) View.inflate(this.context, R.layout.page_update_dlg, null);
        View updateDialog = mainView.findViewById(R.id.update_dialog);
        updateDialog.setFocusable(true);
        updateDialog.setFocusableInTouchMode(true);
        this.updateLayout = (RelativeLayout) updateDialog.findViewById(R.id.layout_main_content);
        this.checkingLayout = (RelativeLayout) updateDialog.findViewById(R.id.checking_update);
        this.titleView = (TextView) updateDialog.findViewById(R.id.dialog_title);
        this.titleView.getPaint().setFakeBoldText(true);
        this.versionView = (TextView) updateDialog.findViewById(R.id.dialog_version);
        this.iconView = (ImageView) updateDialog.findViewById(R.id.dialog_progressImg);
        this.descriptionView = (TextView) updateDialog.findViewById(R.id.dialog_desc);
        this.primaryButton = (Button) updateDialog.findViewById(R.id.dialog_closeBtn);
        this.secondaryButton = (Button) updateDialog.findViewById(R.id.dialog_laterBtn);
        this.buttonPanel = updateDialog.findViewById(R.id.dialog_bottom);
        this.buttonDivider = updateDialog.findViewById(R.id.dialog_Linear);
        this.linkView = (TextView) updateDialog.findViewById(R.id.dialog_title_link);
        this.progressBar = (ProgressBar) updateDialog.findViewById(R.id.downloadProgress);
        // The download listener and getDownloadProgress supply percents, so the bar's range is 0
        // to 100.
        this.progressBar.setMax(100);
        this.progressText = (TextView) updateDialog.findViewById(R.id.downloadProgressText);
        // -1 is MATCH_PARENT for both width and height. Passing true makes the window focusable so
        // it receives key events.
        this.popupWindow = new PopupWindow(mainView, -1, -1, true);
        // A background drawable is set so that, on older platform releases, outside touches and
        // the back key can dismiss the popup.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, which underlines the link text.
        this.linkView.getPaint().setFlags(8);
        this.linkView.getPaint().setAntiAlias(true);
        if (this.popupWindow != null) {
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    // Clearing the field makes the next show call rebuild the views through
                    // initViews.
                    UpdateCheckPopup.this.popupWindow = null;
                    // The first argument of reportPop is 2 when getUpForce() is 1 and 1 otherwise.
                    // The second argument is 255 when the update panel is shown, 1 when a button
                    // starts the upgrade, 2 when the user declines, and 3 here, when the popup
                    // closes while actionState is still 4.
                    if (UpdateCheckPopup.this.actionState == 4) {
                        if (1 == UpdateCheckPopup.this.updateInfo.getUpForce()) {
                            KInfocReporter.reportPop(2, 3);
                        } else {
                            KInfocReporter.reportPop(1, 3);
                        }
                    }
                    // The activity goes to the background after a download-mode popup closes, or
                    // when a forced update is newer than the installed versionCode. For example, a
                    // forced update with version code 120 over installed 110 backgrounds the app
                    // even after the user declined it.
                    if (UpdateCheckPopup.this.forced || (UpdateCheckPopup.this.updateInfo != null && 1 == UpdateCheckPopup.this.updateInfo.getUpForce() && ScreenUtil.getPackageInfo((Context) UpdateCheckPopup.this.context).versionCode < UpdateCheckPopup.this.updateInfo.getVersionCode())) {
                        UiManager.getInstance().enterBackground((Activity) UpdateCheckPopup.this.context);
                    }
                }
            });
        }
        // For a non-forced update, or when no UpgradeInfo is set, the primary button declines. For
        // a forced update it starts the upgrade and switches to the progress view only when
        // startUpgrade returns true.
        updateDialog.findViewById(R.id.dialog_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (UpdateCheckPopup.this.updateInfo == null || 1 != UpdateCheckPopup.this.updateInfo.getUpForce()) {
                    UpdateCheckPopup.this.actionState = 2;
                    UpdateCheckPopup.this.dismiss();
                    KInfocReporter.reportPop(1, 2);
                    return;
                }
                UpdateCheckPopup.this.actionState = 1;
                if (UpgradeController.getInstance().startUpgrade(true)) {
                    UpdateCheckPopup.this.showDownload(UpdateCheckPopup.this.updateInfo);
                }
                KInfocReporter.reportPop(2, 1);
            }
        });
        // The secondary button is visible only for non-forced updates. It starts the upgrade and
        // closes the popup without showing download progress.
        updateDialog.findViewById(R.id.dialog_laterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UpdateCheckPopup.this.actionState = 1;
                UpgradeController.getInstance().startUpgrade(true);
                UpdateCheckPopup.this.dismiss();
                KInfocReporter.reportPop(1, 1);
            }
        });
        // showUpdate makes the link visible only for forced updates, and pressing it declines.
        // onDismiss still backgrounds the app if the forced version is newer than the installed
        // one.
        updateDialog.findViewById(R.id.dialog_title_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UpdateCheckPopup.this.actionState = 2;
                UpdateCheckPopup.this.dismiss();
                KInfocReporter.reportPop(2, 2);
            }
        });
    }

    /**
     * Shows the checking panel and stamps shownAt, the time getRemainingDelay measures against.
     */
    public final void showChecking() {
        this.forced = false;
        this.shownAt = System.currentTimeMillis();
        if (this.popupWindow == null) {
            initViews();
        }
        this.checkingLayout.setVisibility(View.VISIBLE);
        this.updateLayout.setVisibility(View.GONE);
        // The window is shown only if it is not already showing, so repeated calls just swap
        // panels. 80 is Gravity.BOTTOM, and a failure to show is logged instead of thrown.
        if (!this.popupWindow.isShowing()) {
            try {
                View anchor = ((Activity) this.context).getWindow().getDecorView();
                this.popupWindow.showAtLocation(anchor, 80, 0, 0);
            } catch (Exception ex) {
                Logger.error("UpdateCheckPopupWindow", ex);
            }
        }
    }

    /**
     * A null UpgradeInfo changes nothing except clearing forced and shownAt.
     */
    public final void showUpdate(UpgradeInfo updateInfo) {
        this.forced = false;
        this.shownAt = 0L;
        if (updateInfo != null) {
            this.actionState = 4;
            this.updateInfo = updateInfo;
            if (this.popupWindow == null) {
                initViews();
            }
            this.checkingLayout.setVisibility(View.GONE);
            this.updateLayout.setVisibility(View.VISIBLE);
            // getUpForce() == 1 selects the forced layout: one green primary button with white
            // text (-1), the underlined link, and the fixed forced title. The other branch fills
            // the title from getPopButton, the primary button from getPopHint and the secondary
            // button from getPopFooter, falling back to string resources when a value is empty.
            if (1 == this.updateInfo.getUpForce()) {
                this.iconView.setVisibility(View.VISIBLE);
                this.linkView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);
                this.secondaryButton.setVisibility(View.GONE);
                this.primaryButton.setText(this.context.getResources().getString(R.string.update_forced_ok_txt));
                this.primaryButton.setBackgroundResource(R.drawable.updata_btn_green_assist);
                this.primaryButton.setTextColor(-1);
                String versionName = this.context.getResources().getString(R.string.update_version_txt, "V" + updateInfo.getVersionName());
                this.versionView.setText(versionName);
                this.linkView.setText(Html.fromHtml("<u>" + this.context.getResources().getString(R.string.update_forced_link_txt) + "<u>"));
                this.titleView.setText(this.context.getResources().getString(R.string.update_forced_title_txt));
                KInfocReporter.reportPop(2, 255);
            } else {
                this.iconView.setVisibility(View.VISIBLE);
                this.linkView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.progressText.setVisibility(View.GONE);
                this.secondaryButton.setVisibility(View.VISIBLE);
                this.buttonPanel.setVisibility(View.VISIBLE);
                this.buttonDivider.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(updateInfo.getPopButton())) {
                    this.titleView.setText(updateInfo.getPopButton());
                } else {
                    this.titleView.setText(R.string.update_forced_title_txt);
                }
                String versionName2 = this.context.getResources().getString(R.string.update_version_txt, "V" + updateInfo.getVersionName());
                this.versionView.setText(versionName2);
                if (!TextUtils.isEmpty(updateInfo.getPopHint())) {
                    this.primaryButton.setText(updateInfo.getPopHint());
                } else {
                    this.primaryButton.setText(R.string.text_cancel);
                }
                if (!TextUtils.isEmpty(updateInfo.getPopFooter())) {
                    this.secondaryButton.setText(updateInfo.getPopFooter());
                } else {
                    this.secondaryButton.setText(R.string.update_btn_update);
                }
                // Only the non-forced branch applies these fixed heights, which ScreenUtil.dipToPx
                // converts from dp to pixels.
                this.buttonPanel.getLayoutParams().height = ScreenUtil.dipToPx(this.context, 159.5f);
                this.updateLayout.getLayoutParams().height = ScreenUtil.dipToPx(this.context, 269.5f);
                KInfocReporter.reportPop(1, 255);
            }
            // A null getPopTextAlt gives an empty description. The text is parsed as HTML, so
            // markup in it is rendered.
            StringBuilder sb = new StringBuilder();
            String descriptionString = updateInfo.getPopTextAlt();
            if (descriptionString != null) {
                sb.append(descriptionString);
            }
            Spanned stringBuilder = Html.fromHtml(sb.toString());
            this.descriptionView.setText(stringBuilder);
            this.descriptionView.setIncludeFontPadding(false);
            if (!this.popupWindow.isShowing()) {
                try {
                    View anchor = ((Activity) this.context).getWindow().getDecorView();
                    this.popupWindow.showAtLocation(anchor, 80, 0, 0);
                } catch (Exception ex) {
                    Logger.error("UpdateCheckPopupWindow", ex);
                }
            }
        }
    }

    // Milliseconds left until 750 ms have passed since the checking view was shown.
    public final long getRemainingDelay() {
        long delay = 0;
        // Example: shown at time t and called at t+300, this returns 450. Called at t+900, it
        // returns -150, so the result goes negative once the 750 ms have passed.
        if (this.shownAt > 0) {
            delay = 750 - (System.currentTimeMillis() - this.shownAt);
        }
        return delay;
    }

    /**
     * Switches the popup to download progress and sets forced. The listener is created only while
     * progressListener is null but is registered with UpgradeController on every call. dismiss
     * clears it, so the next call creates a new one.
     */
    public final void showDownload(UpgradeInfo uinfo) {
        this.forced = true;
        if (this.popupWindow == null) {
            initViews();
        }
        this.updateInfo = uinfo;
        if (this.progressListener == null) {
            this.progressListener = new DownloadProgressListener() {
                @Override
                public final void onStateChanged(int downloadStatus, int downloadProgress) {
                    // Status 1 carries a progress percent for the bar and the label. Status 3
                    // closes the popup, and because forced is set, this sends the activity to the
                    // background. Other statuses are ignored.
                    switch (downloadStatus) {
                        case 1:
                            if (UpdateCheckPopup.this.progressBar != null && UpdateCheckPopup.this.progressText != null) {
                                UpdateCheckPopup.this.progressBar.setProgress(downloadProgress);
                                UpdateCheckPopup.this.progressText.setText(downloadProgress + "%");
                                break;
                            }
                            break;
                        case 3:
                            UpdateCheckPopup.this.dismiss();
                            break;
                    }
                }
            };
        }
        UpgradeController.getInstance().addDownloadListener(this.progressListener);
        this.checkingLayout.setVisibility(View.GONE);
        this.updateLayout.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.VISIBLE);
        this.linkView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.secondaryButton.setVisibility(View.GONE);
        this.primaryButton.setVisibility(View.GONE);
        this.buttonPanel.setVisibility(View.GONE);
        this.updateLayout.getLayoutParams().height = ScreenUtil.dipToPx(this.context, 135.0f);
        // Without an UpgradeInfo, the views stay configured but dismiss runs, which also passes
        // null to addDownloadListener in place of the listener just added.
        if (this.updateInfo == null) {
            dismiss();
            return;
        }
        String versionName = "V" + this.updateInfo.getVersionName();
        this.titleView.setText(this.context.getResources().getString(R.string.update_titile_txt_new, versionName));
        // The bar starts from UpgradeController's current progress, so a reopened popup does not
        // restart at 0.
        int downloadprogress = UpgradeController.getInstance().getDownloadProgress();
        this.progressBar.setProgress(downloadprogress);
        this.progressText.setText(downloadprogress + "%");
        if (!this.popupWindow.isShowing()) {
            try {
                View anchor = ((Activity) this.context).getWindow().getDecorView();
                this.popupWindow.showAtLocation(anchor, 80, 0, 0);
            } catch (Exception ex) {
                Logger.error("UpdateCheckPopupWindow", ex);
            }
        }
    }

    /**
     * Also works when the popup was never shown or is already closed: the window is dismissed only
     * while it is showing, and exceptions from dismissing are ignored. The listener is then
     * detached by passing null to UpgradeController and is dropped locally.
     */
    public final void dismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            try {
                this.popupWindow.dismiss();
            } catch (Exception ex) {
            }
        }
        UpgradeController.getInstance().addDownloadListener(null);
        this.progressListener = null;
    }
}
