/*
 * Renders one row of the download task list for a ListAppBean and keeps that row current while the
 * app downloads. bind fills in the icon, texts, button look and progress bar from the bean's
 * download state. On the download tab, bind also registers this view as the DownloadInfo progress
 * listener. onProgress then stores the new percentage in the bean and posts a message whose
 * callback, ItemMessageHandler, redraws progress, speed and size. ItemClickListener handles taps
 * on the row and reads the package-visible fields declared here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppPackageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.io.File;

public class DownloadItemView extends LinearLayout implements DownloadProgressListener {


	private AppIconImageView iconView;
	private TextView nameView;
	/**
	 * Package-visible so ItemMessageHandler can rewrite the "current/total M" text on each
	 * progress update.
	 */
	TextView sizeText;
	private TextView hintText;
	private TextView statusText;
	/**
	 * Package-visible for ItemMessageHandler; its maximum is set to 100 in initViews, so every
	 * value written to it is a percentage.
	 */
	ProgressBar progressBar;
	private Button  actionButton;
	private LinearLayout topLayout;
	private LinearLayout detailLayout;
	/**
	 * Used for resources, installed-app icons, and the launch and install calls made by
	 * ItemClickListener.
	 */
	Context context;
	private String defaultButtonText;
	private ImageView expandIcon;
	private LinearLayout errorLayout;
	/**
	 * Set only by bind; every other method and both helper classes read it, so bind must run
	 * before any update, progress callback or click.
	 */
	ListAppBean appBean;
	private ImageView arrowImage;
	private TextView stateText;
	/**
	 * List position passed back to the OnListActionListener with each click action code.
	 */
	int position;
	/**
	 * A Boolean object, so setExpanded compares it by reference; it only ever holds the boxed
	 * constants that autoboxing and ItemClickListener supply.
	 */
	public Boolean expanded = false;
	/**
	 * Must be set through setListener before the first tap, because ItemClickListener calls it
	 * without a null check.
	 */
	OnListActionListener listener;
	private TextView messageView;
	private ImageView badgeView;
	/**
	 * Only assigned when bind runs while the download tab (currentTab 1) is showing; otherwise it
	 * keeps its earlier value.
	 */
	private DownloadInfo downloadInfo = null;
	/**
	 * Time in milliseconds of the last accepted action-button click, used by ItemClickListener to
	 * drop repeats within 100 ms.
	 */
	long lastClickTime = 0;
	public DownloadItemView(Context context) {
		super(context);
		this.context = context;
		 initViews();
	}
	
	public DownloadItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		 initViews();
	}
	
	/**
	 * Inflates the row layout with this LinearLayout as its parent, so the views found below are
	 * this view's own children. The ids attached to clickListener must match the cases in
	 * ItemClickListener.onClick.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_download, this);
		
		iconView = (AppIconImageView)findViewById(R.id.icon);
		nameView = (TextView) findViewById(R.id.name);
		sizeText = (TextView)findViewById(R.id.size);
		hintText = (TextView)findViewById(R.id.version_name);
		actionButton = (Button)findViewById(R.id.action);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setMax(100);
		detailLayout = (LinearLayout)findViewById(R.id.action_layout);
		arrowImage = (ImageView)findViewById(R.id.arrow);
		stateText = (TextView)findViewById(R.id.state_text);
		expandIcon = (ImageView)findViewById(R.id.expand_icon);
		topLayout = (LinearLayout)findViewById(R.id.top_layout);
		errorLayout = (LinearLayout)findViewById(R.id.error_layout);
		messageView = (TextView)findViewById(R.id.message_content);
		statusText = (TextView)findViewById(R.id.update_speed);
		topLayout.setOnClickListener(clickListener);
		detailLayout.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
		// Cached so updateStatus can tell from the button text whether the button already shows
		// the downloading look.
		defaultButtonText = context.getResources().getString(R.string.download_normal);
		badgeView = (ImageView)findViewById(R.id.badgeView);
		
	}
	/**
	 * Field initializers run after super() and before the constructor body, so this listener
	 * already exists when initViews attaches it.
	 */
	private OnClickListener clickListener = new ItemClickListener(this);
	
	/**
	 * Tries three icon sources in order and stops at the first hit: the local-icon cache keyed by
	 * package name, then the installed package's own icon, then ImageLoader with an async
	 * callback. The view id is set to the app id before any of these runs.
	 */
	private void loadIcon(AppIconImageView imageView, String url, ListAppBean appBean,boolean isDown) {
		imageView.setId(appBean.getId());

		 // Stays -1 when the row is hosted outside a BasicActivity; that value is passed to the
		 // cache and the loader as is.
		 int pageId = -1;
		if (context instanceof BasicActivity) {
			pageId = ((BasicActivity) context).getPageId();
		}
		CachedBitmap cachedBitmap =  Cache.get(PIC_TYPE.LOCAL_APP_ICON,appBean.getPkname());
		if(cachedBitmap!=null)
		{
			Logger.e("upgrate image get", "bean id:"+appBean.getId()+", bean apkname:"+ appBean.getPkname());
			
				imageView.setCachedBitmap(appBean.getId(),
						cachedBitmap, pageId);
				return;
		}else
		{
			// prefer the icon of the installed package
			Bitmap bm = null;
			if(appBean.getPkname() !=null && appBean.getPkname().length()>0 )
			{
				// Reads this.appBean rather than the parameter; bind assigns this.appBean before
				// calling, so both refer to the same bean.
				Drawable dr = AppPackageHelper.getAppIcon(this.appBean.getPkname(), this.context);
				if(dr != null && dr instanceof BitmapDrawable)
				{
					bm = BitmapUtil.copyBitmap(((BitmapDrawable)dr).getBitmap());
				}
			}
			if(bm!=null)
			{
				CachedBitmap cacheBitmap = new CachedBitmap(bm, pageId,
						appBean.getPkname(), PIC_TYPE.LOCAL_APP_ICON);
				imageView.setCachedBitmap(appBean.getId(),
						cacheBitmap, pageId);
				// Cached under the package name, so the next bind for the same package takes the
				// first branch and skips the package lookup.
				Cache.put(PIC_TYPE.LOCAL_APP_ICON, appBean.getPkname(), cacheBitmap);
				return;
			}
				
		}
		AppIconLoadCallback appIconLoadCallback = new AppIconLoadCallback(
				this, imageView, appBean, pageId);

		CachedBitmap bitmap = null;

		// Returns a bitmap at once when one is available; otherwise appIconLoadCallback is handed
		// the result later, and the default icon shows until then.
		bitmap = ImageLoader.getInstance().loadImageById(pageId, url,
				appBean.getId(), PIC_TYPE.APP_LIST_SMALL,
				appIconLoadCallback,isDown);


		if (bitmap != null) {
				imageView.setCachedBitmap(appBean.getId(), bitmap, pageId);

		} else {
			imageView.setImageResource(R.drawable.default_icon);
		}
	}
	/**
	 * Shows the download speed from AppDownloadManager's static speedText. If the button text
	 * differs from download_normal, for example after the row showed start_download, it restores
	 * the downloading look: blue background, white text and clickable. It also shows the badge for
	 * signature types 1 and 2.
	 */
	final void updateStatus(){
		statusText.setText(AppDownloadManager.speedText);
		statusText.setVisibility(View.VISIBLE);
		if(defaultButtonText != null && !actionButton.getText().equals(defaultButtonText))
		{
			if(appBean.getSignatureType() == 1 || appBean.getSignatureType() == 2)
				badgeView.setVisibility(View.VISIBLE);
			actionButton.setBackgroundResource(R.drawable.blue_button);
			actionButton.setTextColor(0xffffffff);
			actionButton.setText(R.string.download_normal);
			actionButton.setClickable(true);
		}	
	}
	/**
	 * Used for signature type 4. The bar starts at the share of getPatchSize2 not covered by
	 * getSize, and the download percentage is then added after scaling it by getSize's share of
	 * that total.
	 */
	final void updateSecondaryProgress(){
		// the part already present before the patch counts as done
		int progress = (int)((appBean.getPatchSize2()-appBean.getSize()) / appBean.getPatchSize2()* 100.0);
		progress += appBean.getTempprogressdata() * (appBean.getSize()/appBean.getPatchSize2());
		this.progressBar.setSecondaryProgress(progress);
	}
	private MessageCallback progressCallback = new ItemMessageHandler(this);
	@Override
	public final void onProgress(int appId, int progress) {

		// Updates for any other app id are dropped, so a DownloadInfo that still holds this view
		// after it was bound to another app changes nothing.
		if (appId == appBean.getId()) {
			appBean.setTempprogressdata(progress);
			// Forces state 0 so that a later bind draws the downloading look even if the bean held
			// another state.
			appBean.setDownLoadType(0);
			// The message carries no data; ItemMessageHandler reads everything from appBean.
			Message msg = new Message();
			UiManager.getInstance().sendMessage(msg, progressCallback);
		}
	}
	/**
	 * visible takes a View visibility constant for the error area; a null str keeps the previous
	 * message text.
	 */
	public final void setMessage(int visible,String str)
	{
		this.errorLayout.setVisibility(visible);
		if(str != null)
			messageView.setText(str);
	}
	/**
	 * First resets the parts every state shares (badge hidden, button enabled and clickable, speed
	 * hidden), then styles the row for the bean's download state, then sets progress and, on the
	 * download tab, hooks up progress events.
	 */
	public final void bind(ListAppBean appBean, int position,Boolean isDown)
	{
		this.appBean = appBean;
		this.position = position;
		// Upgrade beans pass their package name in place of a logo URL.
		if(this.appBean.isUpgradeListbean())
			loadIcon(iconView, this.appBean.getPkname(), this.appBean,isDown);
		else
			loadIcon(iconView, this.appBean.getLogoUrl(), this.appBean,isDown);
		badgeView.setVisibility(View.GONE);
		nameView.setText(this.appBean.getName());
		actionButton.setEnabled(true);
		stateText.setText(R.string.downloading);
		statusText.setVisibility(View.INVISIBLE);
		actionButton.setClickable(true);
		// State 0: blue download_normal button, "current/total M" size and live speed through
		// updateStatus.
		if(this.appBean.getDownLoadType() == 0){
			if(appBean.getSignatureType() == 1 || appBean.getSignatureType() == 2)
				badgeView.setVisibility(View.VISIBLE);
			actionButton.setBackgroundResource(R.drawable.blue_button);
			actionButton.setText(R.string.download_normal);
			actionButton.setTextColor(0xffffffff);
			hintText.setVisibility(View.GONE);
			sizeText.setText(this.appBean.getCurSize() + "/" + this.appBean.getSize() + "M");
			updateStatus();
			progressBar.setVisibility(View.VISIBLE);
		}
		else if(this.appBean.getDownLoadType() == 1 || this.appBean.getDownLoadType() == -3)
		{
			if(appBean.getSignatureType() == 1 || appBean.getSignatureType() == 2)
				badgeView.setVisibility(View.VISIBLE);
			actionButton.setBackgroundResource(R.drawable.btn_action_green_selector);
			actionButton.setText(R.string.start_download);
			actionButton.setTextColor(0xffffffff);
			
			hintText.setVisibility(View.GONE);
			sizeText.setText(this.appBean.getCurSize() + "/" + this.appBean.getSize() + "M");
			progressBar.setVisibility(View.VISIBLE);
		}else if(this.appBean.getDownLoadType() == -1)
		{
			actionButton.setText(R.string.waiting_in_queue);
			actionButton.setTextColor(context.getResources().getColor(R.color.install_finished));
			actionButton.setBackgroundDrawable(null);
			actionButton.setClickable(false);
			
			hintText.setVisibility(View.GONE);
			sizeText.setText(this.appBean.getCurSize() + "/" + this.appBean.getSize() + "M");
			progressBar.setVisibility(View.VISIBLE);
		}else if(this.appBean.getDownLoadType() == 2 )
		{
			actionButton.setBackgroundResource(R.drawable.btn_action_green_selector);
			if(appBean.getSignatureType() == 1 || appBean.getSignatureType() == 2)
				badgeView.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.start_install);
			actionButton.setTextColor(0xffffffff);
			

			hintText.setVisibility(View.GONE);
			sizeText.setText(R.string.install_finished);
			stateText.setText(R.string.wait_to_tidy);
			progressBar.setVisibility(View.GONE);
		}else if(this.appBean.getDownLoadType() == 3)
		{
			actionButton.setBackgroundResource(R.drawable.btn_download_selector);
			actionButton.setText(R.string.install);
			actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.btn_text_selector));

			hintText.setVisibility(View.GONE);
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(R.string.download_finished);
			stateText.setText(R.string.wait_to_install);
			String filePath = ApkPathHelper.buildApkPath(this.appBean);
			if (filePath != null && new File(filePath).exists()) {
				stateText.setText(R.string.wait_to_tidy);
			}
			progressBar.setVisibility(View.GONE);
		}else if(this.appBean.getDownLoadType() == 8)
		{
			actionButton.setText(R.string.installed_already);
			actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.btn_text_setting_selector));
			actionButton.setBackgroundDrawable(null);
			
			hintText.setVisibility(View.GONE);
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(R.string.download_ignore);
			stateText.setText(R.string.wait_to_tidy);
			progressBar.setVisibility(View.GONE);
		}else if(this.appBean.getDownLoadType() == 7)
		{
			if(appBean.getSignatureType() == 1 || appBean.getSignatureType() == 2)
				badgeView.setVisibility(View.VISIBLE);
			actionButton.setBackgroundResource(R.drawable.btn_action_green_selector);
			actionButton.setText(R.string.install_update);
			actionButton.setTextColor(0xffffffff);
			
			stateText.setText(R.string.wait_to_tidy);
			this.appBean.setDownLoadType(2);
		}
		if (this.appBean.getDownLoadType() != 2
				|| this.appBean.getDownLoadType() != -2) {
			// Non-patch rows show the download percentage only as secondary progress with the
			// primary at 0; patch rows (type 4) set the primary to the share already present and
			// the secondary through updateSecondaryProgress.
			if(this.appBean.getSignatureType() != 4)
			{
				progressBar.setProgress(0);
				progressBar.setSecondaryProgress(this.appBean.getTempprogressdata());
			}
			else
			{
				updateSecondaryProgress();
				int progress = (int)((appBean.getPatchSize2() - appBean.getSize()) / appBean.getPatchSize2()* 100.0);
				progressBar.setProgress(progress);
			}
		}
		// Only on the download tab is this view attached as the DownloadInfo listener;
		// findDownloadInfo may return null, in which case no progress events arrive.
		if(AppManagerActivity.currentTab == 1)
		{
			downloadInfo = null;
			downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(appBean.getId());
			if(downloadInfo!=null)
				downloadInfo.setListener(this);
		}
	}
	public final void setListener(OnListActionListener listener)
	{
		this.listener = listener;
	}
	/**
	 * Acts only when the requested state differs from expanded. The cast requires detailLayout's
	 * layout params to be RelativeLayout params; otherwise a ClassCastException is thrown.
	 */
	public final void setExpanded(Boolean isExpanded)
	{
		if(isExpanded != expanded)
		{
			if(isExpanded)
			{
				expanded = true;
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
				lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				detailLayout.setLayoutParams(lp);
				detailLayout.setVisibility(View.VISIBLE);
				expandIcon.setBackgroundResource(R.drawable.list_icon_expand);
			}
			else{
				expanded = false;
				// collapsed by zero height while staying visible
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
				lp.height = 0;
				detailLayout.setLayoutParams(lp);
				detailLayout.setVisibility(View.VISIBLE);
				expandIcon.setBackgroundResource(R.drawable.list_icon_collapse);
			}
		}
	}
}
