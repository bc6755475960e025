/*
 * Shows a full-screen popup in three modes: a loading view, an upgrade offer built from a
 * CheckVersion, and a forced-download progress view. Each show method calls init when pw is null.
 * The dismiss listener sets pw back to null, so the next show after a dismissal builds all views
 * again. Button handlers record actionType and either hide the popup or start a download through
 * SelfUpgradeManager. While the forced-download view is up, a listener registered with
 * SelfUpgradeManager moves the progress bar and hides the popup on event type 3. On dismissal the
 * app exits if the forced view was showing, or if a force-flagged version is newer than the
 * installed versionCode.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.SelfUpgradeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CheckVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;

public class UpdateCheckPopupWindow {
    
    private static final String TAG = "UpdateCheckPopupWindow";
    
    /**
     * actionType takes one of these codes. Only ACTION_POP makes the dismiss listener send its
     * close statistic.
     */
    private final int ACTION_UPDATE = 1;
    private final int ACTION_CANCEL = 2;
    private final int ACTION_BACK = 3;
    private final int ACTION_POP = 4;

    
    private RelativeLayout checkResult;
    private RelativeLayout check_layout;
    private TextView title;
    private TextView new_version;
    private ImageView mNewIcon;
    private TextView message;
    private TextView mForceCancelText;
    private ProgressBar mForceDownloadingProgressBar;
    private TextView mForceDownloadingProgressText;
    private PopupWindow pw;
    
    private Context context;
    
    private CheckVersion bean = null;
    
    private Button mLeftButton = null;
    private Button mRightButton = null;
    
    private View mScrollView = null;
    private View mButtonContainer = null;
    
    /**
     * Starts as ACTION_BACK and becomes ACTION_POP when upgrade info is shown. Every button
     * handler overwrites it before calling hide, so the close statistic is sent only when the
     * offer is dismissed without a button, such as by an outside touch.
     */
    private int actionType = ACTION_BACK;
    
    /**
     * Set true only by showForceDownloadProgress and false by the other two show methods. When
     * true, any dismissal exits the app.
     */
    private boolean mIsShowForce = false;
    
    /**
     * The minimum time the loading view should stay up, in milliseconds. getHideTime compares it
     * with mLoadingStartTime, where 0 means no loading view is being timed.
     */
    private final long mLoadingMinTime = 750;
    private long mLoadingStartTime = 0;
    
    /**
     * Created on demand by initProgressListener and dropped in hide, so a fresh one is registered
     * for each forced-download session.
     */
    private AppUpgradeManager.DownloadProgressListener mProgressListener = null;
    
    public UpdateCheckPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * Inflates the layout, binds every view field and wraps the layout in a focusable PopupWindow
     * that fills its parent. Because all fields are bound here, the show methods must call this
     * before touching any view while pw is null.
     */
    private void init() {
        RelativeLayout layout = (RelativeLayout) View.inflate(context,
                R.layout.update_check, null);
        View subView = layout.findViewById(R.id.updatecheck);

        // 设置可获取焦点
        subView.setFocusable(true);
        subView.setFocusableInTouchMode(true);

        checkResult = (RelativeLayout) subView.findViewById(R.id.new_version_information);
        check_layout = (RelativeLayout) subView.findViewById(R.id.check_layout);
        title = (TextView) subView.findViewById(R.id.network_worn_text);
        title.getPaint().setFakeBoldText(true);
        new_version = (TextView) subView.findViewById(R.id.new_version);
        mNewIcon = (ImageView) subView.findViewById(R.id.new_icon);
        message = (TextView) subView.findViewById(R.id.message);
        mLeftButton = (Button)subView.findViewById(R.id.cancel);
        mRightButton = (Button)subView.findViewById(R.id.update);
        mScrollView = subView.findViewById(R.id.scrollview);
        mButtonContainer = subView.findViewById(R.id.button_container);
        mForceCancelText = (TextView) subView.findViewById(R.id.force_cancel);
        
        mForceDownloadingProgressBar = (ProgressBar)subView.findViewById(R.id.progressBar);
        // A maximum of 100 lets download percentages be passed to setProgress unchanged.
        mForceDownloadingProgressBar.setMax(100);
        mForceDownloadingProgressText = (TextView)subView.findViewById(R.id.progress);
        
        pw = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);

        // An empty background drawable is what lets a PopupWindow close on an outside touch or the
        // back key.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);// 设置允许在外点击消失
        pw.setTouchable(true);

        mForceCancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mForceCancelText.getPaint().setAntiAlias(true);//抗锯齿

        // popup window消失监听
        setDismissListener();

        // 设置点击事件
        setOnClickListener(subView);
        
    }
    
    /**
     * Switches to the spinner part (check_layout) and hides the result part. It also records the
     * start time that getHideTime measures against.
     */
    public void showLoading() {
        mIsShowForce = false;
        
        mLoadingStartTime = System.currentTimeMillis();
        
        if(pw == null)
            init();
        
        check_layout.setVisibility(View.VISIBLE);
        checkResult.setVisibility(View.GONE);
        
        // context must be an Activity. If showing fails, the exception is logged and the popup
        // stays hidden.
        if (pw != null && !pw.isShowing()) {
            try{
                pw.showAtLocation(((Activity)context).getLayoutInflater().inflate(
                    R.layout.tab_main, null), Gravity.BOTTOM, 0, 0); 
            } catch(Exception e) {
                Log.printStackTrace(TAG, e);
            }
        }
        
    }
    
    /**
     * Ignores a null versionData entirely. When isforce is 1 it shows a single "update now" left
     * button plus an underlined "don't update" link. Otherwise it shows two buttons whose labels
     * come from the server, or from string resources when those labels are empty. Each branch
     * sends a show statistic with 2 for forced and 1 for optional.
     */
    public void showUpgradeInfo(CheckVersion versionData) {
        mIsShowForce = false;
        // Resetting the start time makes getHideTime return 0 once results are shown.
        mLoadingStartTime = 0;
        
        if (null != versionData) {
            actionType = ACTION_POP;
            bean = versionData;
            if(pw == null)
                init();
            
            check_layout.setVisibility(View.GONE);
            checkResult.setVisibility(View.VISIBLE);
            
            if(1 == bean.getIsforce()){  //强制更新
                
                mNewIcon.setVisibility(View.VISIBLE);
                mForceCancelText.setVisibility(View.VISIBLE);
                mForceDownloadingProgressBar.setVisibility(View.GONE);
                mForceDownloadingProgressText.setVisibility(View.GONE);
                // In forced mode the right button is hidden and the left button becomes the update
                // action. The cancel click handler checks isforce to start the download.
                mRightButton.setVisibility(View.GONE);

                mLeftButton.setText(context.getResources().getString(R.string.update_now));
                mLeftButton.setBackgroundResource(R.drawable.upgrade_all_button_selector);
                mLeftButton.setTextColor(Color.WHITE);
                
                // 设置版本号
                String verStr = "V" + versionData.getVersion();
                new_version.setText(context.getResources().getString(R.string.new_version, verStr));
                
                // The text is wrapped in u tags and the paint's underline flag is set in init, so
                // either one underlines the link.
                mForceCancelText.setText(Html.fromHtml("<u>"
                        + context.getResources().getString(R.string.dont_update)
                        + "<u>"));
                
                //设置标题
                title.setText(context.getResources().getString(R.string.have_new_version));
                KInfocHelper.sendPop(2, 255);
                
            } else {
                
                mNewIcon.setVisibility(View.VISIBLE);
                
                mForceCancelText.setVisibility(View.GONE);
                mForceDownloadingProgressBar.setVisibility(View.GONE);
                mForceDownloadingProgressText.setVisibility(View.GONE);
                
                mRightButton.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                mButtonContainer.setVisibility(View.VISIBLE);
                //设置标题
                String title = versionData.getDeskTitle();
                if (!TextUtils.isEmpty(title)) {
                    this.title.setText(versionData.getDeskTitle());
                } else {
                    this.title.setText(R.string.have_new_version);
                }

                //设置版本号
                String verStr = "V" + versionData.getVersion();
                new_version.setText(context.getResources().getString(R.string.new_version, verStr));
                
                //按钮文案
                String leftBtn = versionData.getDeskLBtn();
                if (!TextUtils.isEmpty(leftBtn)) {
                    mLeftButton.setText(leftBtn);
                } else {
                    mLeftButton.setText(R.string.next);
                }
                
                String rightBtn = versionData.getDeskRBtn();
                if (!TextUtils.isEmpty(rightBtn)) {
                    mRightButton.setText(rightBtn);
                } else {
                    mRightButton.setText(R.string.update);
                }
                
                //页面尺寸
                ViewGroup.LayoutParams layoutParams = mScrollView.getLayoutParams();
                layoutParams.height = UIutil.dip2px(context, 159.5f);
                
                ViewGroup.LayoutParams checkResultLayoutParams = checkResult.getLayoutParams();
                checkResultLayoutParams.height = UIutil.dip2px(context, 269.5f);
                
                KInfocHelper.sendPop(1, 255);
            }
            
            // getMessage turns null content into an empty string, so Html.fromHtml always gets a
            // non-null argument.
            String msg = getMessage(versionData.getDeskContent());
            Spanned htmlStr = Html.fromHtml(msg);
            message.setText(htmlStr);
            message.setIncludeFontPadding(false);
            
            if (pw != null && !pw.isShowing()) {
                try{
                    pw.showAtLocation(((Activity)context).getLayoutInflater().inflate(
                        R.layout.tab_main, null), Gravity.BOTTOM, 0, 0); 
                }catch(Exception e) {
                    Log.printStackTrace(TAG, e);
                }
            }  
            
        }

    }

    /**
     * Sets mIsShowForce before anything else, so any later dismissal exits the app. If verData is
     * null the popup is hidden, and when it was already showing that dismissal also exits the app.
     * Otherwise it hides both buttons and the text area, shows the progress bar, and registers the
     * listener so progress updates reach this view.
     */
    public void showForceDownloadProgress(CheckVersion verData) {
        mIsShowForce = true;
        
        if(pw == null)
            init();
        
        bean = verData;
        
        initProgressListener();
        
        SelfUpgradeManager.getInstance().setProgressListener(mProgressListener);
        
        check_layout.setVisibility(View.GONE);
        checkResult.setVisibility(View.VISIBLE);
        
        mNewIcon.setVisibility(View.VISIBLE);
        
        mForceCancelText.setVisibility(View.GONE);
        mForceDownloadingProgressBar.setVisibility(View.VISIBLE);
        mForceDownloadingProgressText.setVisibility(View.VISIBLE);
        
        mRightButton.setVisibility(View.GONE);
        mLeftButton.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        // The block is shrunk to 135 dp because only the title and the progress bar remain
        // visible.
        checkResult.getLayoutParams().height = UIutil.dip2px(context, 135f);
        
        if (bean == null) {
            hide();
        } else {
            
            String verStr = "V" + bean.getVersion();
            title.setText(context.getResources().getString(R.string.force_downloading_title, verStr));
            
            // The bar starts at the download's current progress, not at zero. For example, 42 sets
            // the bar to 42 of 100 and the text to "42%".
            int curProgress = SelfUpgradeManager.getInstance().getDownloadProgress();
            
            mForceDownloadingProgressBar.setProgress(curProgress);
            mForceDownloadingProgressText.setText(new StringBuilder(String.valueOf(curProgress)).append("%").toString());
            
            if (pw != null && !pw.isShowing()) {
                try {
                    pw.showAtLocation(((Activity)context).getLayoutInflater().inflate(
                        R.layout.tab_main, null), Gravity.BOTTOM, 0, 0);
                } catch(Exception e) {
                    Log.printStackTrace(TAG, e);
                }
            }
            
        }
        
    }
    
    /**
     * Called from the listener. The null check covers callbacks that arrive before init has bound
     * the views.
     */
    private void setDownloadProgress(int curProgress) {
        if (this.mForceDownloadingProgressBar == null
                || this.mForceDownloadingProgressText == null)
            return;

        this.mForceDownloadingProgressBar.setProgress(curProgress);

        this.mForceDownloadingProgressText
                .setText(new StringBuilder(String.valueOf(curProgress)).append("%").toString());
    }
    
    /**
     * Returns how many more milliseconds the loading view needs to reach 750 ms. It returns 0 when
     * no loading view is being timed. Started 300 ms ago gives 450; started 900 ms ago gives -150,
     * and a value of 0 or below means the minimum has passed.
     */
    public long getHideTime() {
        long hideTime = 0;
        
        if(this.mLoadingStartTime > 0) {
            long curTime = System.currentTimeMillis();
            long interTime = curTime - this.mLoadingStartTime;
            hideTime = this.mLoadingMinTime - interTime;
        } 
        return hideTime;
    }
    
    /**
     * Dismisses only when showing and ignores any failure to dismiss. It always unregisters the
     * progress listener, so later download events no longer reach this popup.
     */
    public void hide() {
        if(pw != null && pw.isShowing()){
            try{
                pw.dismiss();
            } catch(Exception e) {
                
            }
            
        }
        SelfUpgradeManager.getInstance().setProgressListener(null);
        mProgressListener = null;
    }

    private String getMessage(String msg) {
        StringBuilder message = new StringBuilder();
        if (msg != null) {
            message.append(msg);
        }

        return message.toString();
    }

    /**
     * Clearing pw makes the next show call rebuild the views. bean's force flag chooses 2 or 1 for
     * the close statistic.
     */
    private void setDismissListener() {
        if(pw != null) {
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    pw = null;
                    if (actionType == ACTION_POP) {
                        if (1 == bean.getIsforce()) {
                            KInfocHelper.sendPop(2, 3);
                        } else {
                            KInfocHelper.sendPop(1, 3);
                        }
                    }
                    
                    // For example, with 10 installed, 12 offered and isforce 1, the condition
                    // holds and the app exits. With 12 installed it stays open, unless the forced
                    // progress view was showing.
                    boolean isForceUpdate = mIsShowForce || 
                        (
                           (bean != null) && (1 == bean.getIsforce()) && (UIutil.GetPackageInfo(context).versionCode < bean.getVersionCode())
                        );
                    if (isForceUpdate) {
                        //强制更新,退出应用
                        UiInstance.getInstance().exitApp((Activity)context, false);
                    }
                }
            });
        }
    }

    /**
     * When bean is absent or not forced, the left button cancels. When bean is forced, it starts
     * the download and switches to the progress view, but only if startToDownLoad returns true;
     * otherwise the offer stays on screen.
     */
    private void setOnClickListener(View subView) {                  
        subView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                
                if (bean == null || 1 != bean.getIsforce()) {
                    actionType = ACTION_CANCEL;
                    hide();
                    KInfocHelper.sendPop(1, 2);
                } else {
                    actionType = ACTION_UPDATE;
                    if (SelfUpgradeManager.getInstance().startToDownLoad(true)) {
                        showForceDownloadProgress(bean);  
                    }
                    KInfocHelper.sendPop(2, 1);  
                }
            }
        });

        // The right button is visible only in optional mode. It starts the download without
        // checking the result and closes the popup.
        subView.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionType = ACTION_UPDATE;
                SelfUpgradeManager.getInstance().startToDownLoad(true);
                hide();   
                KInfocHelper.sendPop(1, 1);
            }
        });
        
        // Sets ACTION_CANCEL, so no close statistic is sent. When the forced version is newer than
        // the installed one, the dismiss listener exits the app.
        subView.findViewById(R.id.force_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                actionType = ACTION_CANCEL;
                hide();
                KInfocHelper.sendPop(2, 2);
            }
        });
        
    }
    
    /**
     * Creates the listener only once per session. Event type 1 updates the bar with progress, type
     * 3 hides the popup, and all other types are ignored.
     */
    private void initProgressListener() {
        if(mProgressListener == null) {
            mProgressListener = new AppUpgradeManager.DownloadProgressListener() {
                
                @Override
                public void onProgressChange(int type, int total, int progress) {
                    switch(type) {
                        case 1:
                        {
                            setDownloadProgress(progress);
                        }
                        break;
                        case 3:
                        {
                            hide();
                        }
                    }
                }
            };
        }
    }

}
