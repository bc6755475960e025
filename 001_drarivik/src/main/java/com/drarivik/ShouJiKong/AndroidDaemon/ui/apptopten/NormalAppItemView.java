/*
 * Shows one app as a row in a list: its icon with a level badge, a free or promote mark, the name
 * with an optional rank number, the size or patch size, and an action button whose label and look
 * follow the app's download state. bindData (or bindDataWithPosition, which first stores the row
 * number) fills every part from a ListAppBean and registers this view as the progress listener of
 * the app's DownloadInfo, if one exists. onProgress then records the percentage on the bean and
 * posts a message through UiManager to progressHandler, which redraws the button. Because list
 * rows are reused, every bind rewrites the shared bean, the button and the listener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class NormalAppItemView extends LinearLayout implements DownloadProgressListener{

	/**
	 * The bean bound most recently; progress callbacks and queued messages are checked against its
	 * id, so progress for an app this row no longer shows is ignored.
	 */
	ListAppBean appBean;
	private AppIconImageView markView;
	private TextView nameView;
	private TextView rankView;
	private TextView sizeView;
	private TextView fullSizeView;
	private FrameLayout patchLayout;	
	
	Button actionButton;
	Context context;
	private View topDivider;
	private View bottomDivider;
	private ImageView signatureIcon;
	/**
	 * Set by outside callers; nothing in this class reads it.
	 */
	public Boolean checked = false;

	private AppIconImageViewNew iconView;
	private DownloadInfo downloadInfo = null;
	private final int hiddenVisibility = View.GONE;
	/**
	 * Row index used to number the name; -1 means no number is shown, and only
	 * bindDataWithPosition changes it.
	 */
	private int position = -1;

	public NormalAppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();

	}
	
	public NormalAppItemView(Context context) {
		super(context);
		this.context=context;
		initViews();
	}
	
	/**
	 * Inflates the row layout into this LinearLayout and caches its child views; both constructors
	 * call it before any bind, since every later method uses these fields.
	 */
	private void initViews() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_list_normal, this);
		iconView = (AppIconImageViewNew) findViewById(R.id.icon_view);
		markView = (AppIconImageView) findViewById(R.id.mark_new_view);
		nameView = (TextView) findViewById(R.id.text_app_name);
		rankView = (TextView) findViewById(R.id.txt_rank);
		sizeView = (TextView) findViewById(R.id.txt_app_size);
		fullSizeView = (TextView) findViewById(R.id.txt_app_size_full);
		patchLayout=(FrameLayout)findViewById(R.id.patch_size_ly);
		topDivider = findViewById(R.id.top_divider);
		bottomDivider = findViewById(R.id.bottom_divider);
		actionButton = (Button) findViewById(R.id.action_button);
		signatureIcon=(ImageView)findViewById(R.id.signature_icon);
	}
	
	public Button getActionButton(){
		return actionButton;
	}
	
	/**
	 * Only the first row (position 0) hides both dividers; every other position shows them.
	 */
	public void setDividersVisible(int position) {
		if (0 == position) {
			topDivider.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		} else {
			topDivider.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onProgress(int downloadID, int totalSize) {
		if (downloadID == appBean.getId()) {			
					appBean.setTempprogressdata(totalSize);
					Message msg = new Message();
					msg.what = totalSize;
					msg.obj = downloadID;
					UiManager.getInstance().sendMessage(msg, progressHandler);
		}
	}
	
	private MessageCallback progressHandler = new MessageCallback() {
		@Override
		public void handle(Message msg) {
			// Drops empty messages, and also messages for another app, which can arrive after this
			// row was rebound.
			if (msg== null || msg.obj == null) {
				return;
			}
			if ((Integer) (msg.obj) != appBean.getId()) {
				return;
			}		
			
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.white));			
			// For signature type 4 (patch download) the percentage is mapped onto the whole
			// package: the part not covered by the patch counts as done, and progress only fills
			// the patch's share. For example, size 10.0 and patch 2.0 give a base of 80, and a
			// reported 50 becomes 80 + 50 × 0.2 = 90%.
			if(appBean.getSignatureType()==4){
				int downloadBaseValue= (int) ((appBean.getSize() - appBean.getPatchSize2()) / appBean.getSize() * 100.0);			
				int downloadTrueValue =  (int) (downloadBaseValue + appBean.getTempprogressdata() * (appBean.getPatchSize2()  / appBean.getSize()));
				actionButton.setText(downloadTrueValue + "%");
			}else{			
				actionButton.setText(appBean.getTempprogressdata() + "%");
			}
			// A value of 100 means the download finished: debug mode shows the repaired label and
			// moves the bean to state 8, otherwise the button becomes the normal install button.
			if (msg.what == 100) {
				if(ApkPathHelper.debugMode){
					actionButton.setBackgroundResource(R.drawable.list_button_bg);
					actionButton.setText(R.string.app_item_repaired);
					actionButton.setBackgroundDrawable(null);
					appBean.setDownLoadType(8);
					actionButton.setTextColor(context.getResources().getColorStateList(R.color.white));
				}else{
					actionButton.setTextColor(Color.WHITE);
					actionButton.setBackgroundResource(R.drawable.list_button_bg);
					actionButton.setText(context.getResources().getString(R.string.app_item_install));
				}	
			}
		}
	};
	
	/**
	 * 绑定要素
	 */
	public void bindData(ListAppBean appBean, Boolean bImgUpdate) {
		// Assigned before anything else so that progressHandler compares against the new app from
		// now on.
		this.appBean = appBean;
		if (this.appBean != null) {
			if (!StringUtil.isBlank(this.appBean.getmAppMark())) {
				// parseInt throws NumberFormatException on non-numeric text; marks 1 to 10 become
				// the same icon level, and anything else clears the badge with -1.
				int mark = Integer.parseInt(this.appBean.getmAppMark());
				if (1 == mark) {
					iconView.setLevel(1);
				} else if (2 == mark) {
					iconView.setLevel(2);
				} else if (3 == mark) {
					iconView.setLevel(3);
				} else if (4 == mark) {
					iconView.setLevel(4);
				} else if (5 == mark) {
					iconView.setLevel(5);
				} else if (6 == mark) {
					iconView.setLevel(6);
				} else if (7 == mark) {
					iconView.setLevel(7);
				} else if (8 == mark) {
					iconView.setLevel(8);
				} else if (9 == mark) {
					iconView.setLevel(9);
				} else if (10 == mark) {
					iconView.setLevel(10);
				} else {
					iconView.setLevel(-1);
				}
			} else {
				iconView.setLevel(-1);
			}
		}
		// The icon is loaded after the level is set because loadAppIcon may reset the level to -1
		// in no-image mode.
		loadAppIcon(appBean, bImgUpdate);
		//app类型，免费效应，推广标志
		if (this.appBean != null) {
			if (!StringUtil.isBlank(this.appBean.getmAppKindId())) {
				int id = Integer.parseInt(this.appBean.getmAppKindId());
				// Kind 0 hides the mark, 1 and 2 show the free or promote drawable; any other id
				// leaves the mark as the previous bind left it.
				switch (id) {
				case 0:
					markView.setVisibility(View.GONE);
					break;
				case 1:
					markView.setVisibility(View.VISIBLE);
					markView.setBackgroundResource(R.drawable.mark_free);
					break;
				case 2:
					markView.setVisibility(View.VISIBLE);
					markView.setBackgroundResource(R.drawable.mark_promote);
					break;

				default:
					break;
				}
			} else {
				markView.setVisibility(View.GONE);
			}
		}
		// Reset here because the type 4 branches below may change these views in this reused row.
		sizeView.setVisibility(View.VISIBLE);
		signatureIcon.setVisibility(View.GONE);
		// States 0, -1, 1 and -3 show the stored progress percentage as green text with no button
		// background.
		if(appBean.getDownLoadType() == 0 
				|| appBean.getDownLoadType() == -1 || appBean.getDownLoadType() == 1 || appBean.getDownLoadType() == -3){
			actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.deep_green_color));
			actionButton.setText(appBean.getTempprogressdata()+"%");
			actionButton.setBackgroundDrawable(null);
		}else if (appBean.getDownLoadType() == 3) {
			//暂停状态下显示"继续"
			actionButton.setBackgroundResource(R.drawable.list_continue_button_bg);
			actionButton.setText(R.string.app_item_continue);
			actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.continue_text_color));

		}else if (appBean.getDownLoadType() == 2) {
			// Signature types 1 and 2 also show the signature icon next to the install button.
			if(this.appBean.getSignatureType()==1 || this.appBean.getSignatureType()==2){
				signatureIcon.setVisibility(View.VISIBLE);
			}
			actionButton.setBackgroundResource(R.drawable.list_button_bg);
			actionButton.setText(R.string.app_item_install);
			actionButton.setTextColor(Color.WHITE);

		} else if (appBean.getDownLoadType() == -2) {
			actionButton.setTextColor(Color.WHITE);
			// State -2 is an available action: upgrade entries say upgrade and, for patch type 4,
			// show the full size beside the smaller patch size in green; other entries say
			// download.
			if(appBean.isUpgradeListbean()){	
				if(this.appBean.getSignatureType()==1 || this.appBean.getSignatureType()==2){
					signatureIcon.setVisibility(View.VISIBLE);
					actionButton.setBackgroundResource(R.drawable.list_button_bg);
				}else if(this.appBean.getSignatureType()==4){
					actionButton.setTextColor(Color.WHITE);
					actionButton.setBackgroundResource(R.drawable.list_button_bg);
					patchLayout.setVisibility(View.VISIBLE);
					fullSizeView.setText(appBean.getSize()+"MB");
					sizeView.setText(Html.fromHtml("<font color=#60ad1c>"+appBean.getPatchSize2()+"MB"));
				}else{
					actionButton.setBackgroundResource(R.drawable.list_button_bg);
				}
				actionButton.setText(R.string.app_item_upgrade_easy);			
			}else{					
				actionButton.setText(R.string.app_item_download);
				actionButton.setBackgroundResource(R.drawable.list_button_bg);
			}
		}else if (appBean.getDownLoadType() == 8) {
			actionButton.setText(R.string.app_item_repaired);
			actionButton.setBackgroundDrawable(null);
			appBean.setDownLoadType(8);
			actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.deep_green_color));		
		}else if (appBean.getDownLoadType() == 7) {			
				actionButton.setText(R.string.app_item_install);
				actionButton.setBackgroundResource(R.drawable.list_button_bg);
				actionButton.setTextColor(Color.WHITE);	
				appBean.setDownLoadType(2);
		}		
		rankView.setText(CountFormatter.formatCount(context, appBean.getDownloadRankInt(),1));
		
		String appName = appBean.getName();
		// With a mark showing, names longer than 8 characters are cut, e.g. "ABCDEFGHIJ" becomes
		// "ABCDEFGH...".
		if (markView.getVisibility() == View.VISIBLE
				&& !StringUtil.isBlank(appName) && appName.length() > 8) {
			// 当角标显现时只显示8个字符
			appName = appName.substring(0, 8) + "...";
		}
		if(-1==position){
			nameView.setText(appName);
		}else{
			// Numbering starts at 1, so position 0 shows "1." before the name.
			nameView.setText((position+1)+"."+appName);
		}			
		// Only patch type 4 shows the patch frame; every other type shows the full size alone.
		if(appBean.getSignatureType()!=4){
			patchLayout.setVisibility(View.GONE);
			sizeView.setText(appBean.getSize()+"MB");
		}else{
			patchLayout.setVisibility(View.VISIBLE);
			fullSizeView.setText(appBean.getSize()+"MB");
			sizeView.setText(Html.fromHtml("<font color=#60ad1c>"+appBean.getPatchSize2()+"MB"));
		}
		
		// For this one package name the button is disabled and greyed; every other app gets the
		// button enabled again, which undoes the disable on a reused row.
		if(StringUtil.isEqual(appBean.getPkname(), "com.drarivik.appmall.AndroidDaemon")){
			actionButton.setEnabled(false);
			actionButton.setTextColor(context.getResources().getColor(R.color.text_color_hui));
			if(this.appBean.getSignatureType()==1 || this.appBean.getSignatureType()==2){
				signatureIcon.setVisibility(View.VISIBLE);
			}else{
				signatureIcon.setVisibility(View.GONE);
			}
		}else{
			actionButton.setEnabled(true);
		}
		// 每次绑定数据时获取最新的下载信息并注册进度监听
		
		downloadInfo = null;
		// The download record is looked up again on every bind so that progress events go to the
		// row that shows this app now.
		downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(
				appBean.getId());
		if (downloadInfo != null) {
			downloadInfo.setListener(this);
		}
	}
	
	public void bindDataWithPosition(ListAppBean appBean, Boolean bImgUpdate, int position) {
		this.position = position;
		bindData(appBean, bImgUpdate);
	}
	
	private void loadAppIcon(ListAppBean appBean, Boolean bImgUpdate) {
		AppIconImageViewNew imageView = iconView;

		// In no-image mode (the image preference is off and the network type is 1 or 2) a
		// placeholder icon is shown and no image is requested.
		boolean bHidden = !AppPrefs.isImgDisplay()
				&& (ConnectionChangedReceiver.networkType == 1 ||
				ConnectionChangedReceiver.networkType == 2);
		if (bHidden) {
			imageView.setLevel(-1);
			imageView.setImageResource(R.drawable.app_default_smallicon_flowmode);
			return;
		}
		
		String imgUrl = BitmapUtil.buildImageUrl(appBean.getLogoUrl(), appBean.getLogoThUrls());

		ListAppBean targetApp = appBean;
		int pageId = -1;
		// The page id comes from the hosting BasicActivity and is passed to the loader and the
		// icon view; other contexts use -1.
		if (context  instanceof BasicActivity) {
			pageId = ((BasicActivity) context).getPageId();
		}
		// The icon is requested only when the bean's state is 0; in any other state the image view
		// keeps whatever it showed before.
		if(targetApp.getState()==0){
			
			imageView.setId(targetApp.getId());

		
		AppIconLoadTarget callbackTarget = new AppIconLoadTarget(
				NormalAppItemView.this, imageView, targetApp, pageId);
		// A cached bitmap returned at once is drawn straight away; otherwise the default icon is
		// shown, and callbackTarget is handed to the loader together with the request.
		CachedBitmap cb = ImageLoader.getInstance().loadImageById(pageId, imgUrl, targetApp.getId(),PIC_TYPE.APP_LIST_SMALL,
				callbackTarget, bImgUpdate);
		if (null != cb) {
			imageView.loadImage(targetApp.getId(), cb, pageId);
		} else {
			imageView.setImageResource(R.drawable.app_default_smallicon);
			
		}
		}
	}

	public AppIconImageViewNew getIconView() {
		return iconView;
	}

}
