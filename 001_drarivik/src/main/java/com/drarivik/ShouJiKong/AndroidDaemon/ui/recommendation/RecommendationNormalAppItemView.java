/*
 * Renders one list row for a recommended app or a push record. bindApp fills in the icon, the mark
 * and kind badges, the name, the size and the rank text. It also sets the action button, whose
 * text and style follow the bean's download type, and finally registers the row as progress
 * listener on the matching DownloadInfo. Progress arrives in onProgress, which stores it on the
 * bean and posts a Message through UiManager. messageListener then redraws the button from that
 * message. Rows can be rebound to other beans, so most branches reset the visibility that a
 * previous binding may have changed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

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
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class RecommendationNormalAppItemView extends LinearLayout implements DownloadProgressListener {
	/**
	 * Name length limit applied when the kind icon is visible; longer names are cut to this many
	 * characters plus "...".
	 */
	private final int iconMaxSize = 8;
	private final int iconMinSize = 6;
	
	private AppIconImageViewNew appIconNew;
	private AppIconImageView appIcon;
	private TextView nameText;
	private TextView rankText;
	
	private TextView patchSizeText;
	private TextView sizeText;
	private FrameLayout patchLayout;
	
	ListAppBean appBean;
	private View dividerTop;
	private View dividerBottom;
	Button actionButton;
	Context context;
	private ImageView signatureIcon;
	public Boolean checked = false;
	
	/**
	 * -1 means no numeric prefix on the name. Only bindAppAtPosition changes it, and the value
	 * persists across later bindApp calls.
	 */
	private int position = -1;
	
	private DownloadInfo downloadInfo = null;
	
	private MessageCallback messageListener = new MessageCallback() {
		@Override
		public final void handle(Message msg) {
			// msg.obj carries the app id boxed by onProgress. Messages for another id are dropped,
			// since the row may have been rebound after the message was posted.
			if(msg == null || msg.obj == null || ((Integer)msg.obj).intValue() != appBean.getId()) {
				return;
			}
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.green));
			if(appBean.getSignatureType() == 4){
				// The share of the app not covered by the patch counts as already done, and
				// download progress is scaled over the patch share. With fractional sizes, size 10
				// and patch 4 give a base of 60, and 50% progress adds 50*0.4 = 20, showing 80%.
				int patchProgress = (int)((appBean.getSize() - appBean.getPatchSize2()) / appBean.getSize() * 100.0);
				patchProgress += appBean.getTempprogressdata() * (appBean.getPatchSize2()/appBean.getSize());
				actionButton.setText(patchProgress + "%");
			}else{
				actionButton.setText(appBean.getTempprogressdata() + "%");
			}
			// msg.what holds the progress, so 100 marks completion. In debug mode the row switches
			// to the downloaded style with type 8; otherwise it shows a white install button.
			if(msg.what == 100){
				if(ApkPathHelper.debugMode){
					actionButton.setText(R.string.text_download);
					actionButton.setBackgroundDrawable(null);
					appBean.setDownLoadType(8);
					actionButton.setTextColor(context.getResources().getColorStateList(R.color.green));
				}else{
					actionButton.setBackgroundResource(R.drawable.button_green);
					actionButton.setTextColor(Color.WHITE);
					actionButton.setText(context.getResources()
							.getString(R.string.installapp));
				}
			}
		}
	};
	
	private void initViews()
	{
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, which is why the findViewById calls below find the row's
		// children.
		li.inflate(R.layout.recommendation_list_item, this);
		appIconNew = (AppIconImageViewNew) findViewById(R.id.ItemIconNew);
		appIcon = (AppIconImageView) findViewById(R.id.ItemApplogo);
		nameText = (TextView) findViewById(R.id.ItemApp);
		rankText = (TextView) findViewById(R.id.ItemDown);
		
		patchSizeText = (TextView) findViewById(R.id.ItemSize);

		sizeText = (TextView) findViewById(R.id.ItemSize2);
		patchLayout = (FrameLayout) findViewById(R.id.category_notice_frame);
		dividerTop = findViewById(R.id.ItemDividerTop);
		dividerBottom = findViewById(R.id.ItemDividerBottom);
		actionButton = (Button) findViewById(R.id.ItemButton);
		signatureIcon = (ImageView) findViewById(R.id.ItemIconSign);
	}
	
	
	
	public RecommendationNormalAppItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public RecommendationNormalAppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public final Button getActionButton()
	{
		return this.actionButton;
	}
	/**
	 * Only 0 hides the dividers and any other value shows them, so passing View.VISIBLE, which
	 * equals 0, hides them.
	 */
	public final void setDividersVisible(int visibility)
	{
		if(visibility == 0)
		{
			this.dividerTop.setVisibility(View.GONE);
			this.dividerBottom.setVisibility(View.GONE);
		}
		else
		{
			this.dividerTop.setVisibility(View.VISIBLE);
			this.dividerBottom.setVisibility(View.VISIBLE);
		}
	}
	
	public final AppIconImageViewNew getAppIconNew()
	{
		return this.appIconNew;
	}
	
	@Override
	public final void onProgress(int id, int progress) 
	{
		// Progress is stored on the bean before posting, so messageListener and any later bindApp
		// read the latest percent.
		if(id == appBean.getId()) {
			appBean.setTempprogressdata(progress);
			Message msg = new Message();
			msg.what = progress;
			msg.obj = id;
			UiManager.getInstance().sendMessage(msg, messageListener);
		}
	}
	
	public final void bindApp(ListAppBean bean, Boolean needLoadImage) {
		appBean = bean;
		// load icon
		String icon = BitmapUtil.buildImageUrl(appBean.getLogoUrl(), appBean.getLogoThUrls());
		{
			AppIconImageViewNew imageView = appIconNew;
			ListAppBean listApp = appBean;
			boolean needLoad = needLoadImage;
			// 判断是否允许加载图片
			boolean allowLoad = AppPrefs.isImgDisplay()
					|| ((ConnectionChangedReceiver.networkType != 1) && (ConnectionChangedReceiver.networkType != 2));
			if (!allowLoad) { // 不允许加载图片,显示无图图片
				imageView.setLevel(-1);
				imageView.setImageResource(R.drawable.ic_item_noimg);
			} else { // 允许加载图片
				// Stays -1 unless the row lives in a BasicActivity, which supplies its page id for
				// the load.
				int pageId = -1;
				if(context instanceof BasicActivity) {
					pageId = ((BasicActivity)context).getPageId();
				}
				// A bitmap already in the cache is shown at once. Otherwise the default icon stays
				// until the cache calls iconCallback.
				if (listApp.getState() == 0) { // app类型的数据
					imageView.setId(listApp.getId());
					AppIconBinder iconCallback = new AppIconBinder(this, imageView, listApp, pageId);
					CachedBitmap bmp = ImageLoader.getInstance().loadImageById(pageId, icon,
							listApp.getId(), Cache.PIC_TYPE.PUSHRECORD_ICON, iconCallback, needLoad);
					if (bmp != null) {
						imageView.loadImage(listApp.getId(), bmp, pageId);
					} else {
						imageView.setImageResource(R.drawable.ic_item_default_icon);
					}
					
				} else if (listApp instanceof PushRecordListBean) {
					PushRecordListBean listPushRecord = (PushRecordListBean) listApp;
					int actionType = listPushRecord.getSortOrder(); // 活动类型

					if (actionType > 1) { // logo图片
						int id = listPushRecord.getId();
						// The index is used as the app id, falling back to the record id when it
						// is -1. The same value is both the view id and the cache key.
						int appId = listPushRecord.getIndex();
						if(appId == -1) {
							appId = id;
						}
						
						imageView.setId(appId);
						if(icon != null) {
							AppIconBinder iconCallback = new AppIconBinder(this, imageView, listApp, pageId);
							Logger.debug("NormalAppItemView", "pushrecord get image appid:" + appId + " id:" + listPushRecord.getId() + " url:" + icon);
							CachedBitmap bmp = ImageLoader.getInstance().loadImageById(pageId, icon,
									appId, Cache.PIC_TYPE.PUSHRECORD_ICON, iconCallback, needLoad);
							if (bmp != null) {
								imageView.loadImage(appId, bmp, pageId);
							}
							else {
								imageView.setImageResource(R.drawable.ic_item_default_icon);
							}
						}
						else
						{
							imageView.setImageResource(R.drawable.ic_item_default_icon);
						}

						Logger.debug("NormalAppItemView", "loading image:" + icon + " action:" + listPushRecord.getSortOrder() + " id:" + listPushRecord.getId());

					} else if(actionType == 1) // 图片本地资源
					{
						imageView.setId(listPushRecord.getId());
						imageView.setImageResource(R.drawable.timeline_start);
					}
				}
			}
		}
		// app mark
		{
			if (null != this.appBean ) {
				if (!StringUtil.isBlank(this.appBean.getmAppMark())) {
					// parseInt throws NumberFormatException for a non-blank, non-numeric mark.
					// Marks 1 to 10 become the same level, and any other number becomes -1.
					int appMark = Integer
							.parseInt(this.appBean.getmAppMark());
					if (1 == appMark) {
						this.appIconNew.setLevel(1); 
					} else if (2 == appMark) {
						this.appIconNew.setLevel(2);
					} else if (3 == appMark) {
						this.appIconNew.setLevel(3);
					} else if (4 == appMark) {
						this.appIconNew.setLevel(4);
					} else if (5 == appMark) {
						this.appIconNew.setLevel(5);
					} else if (6 == appMark) {
						this.appIconNew.setLevel(6);
					} else if (7 == appMark) {
						this.appIconNew.setLevel(7);
					} else if (8 == appMark) {
						this.appIconNew.setLevel(8);
					} else if (9 == appMark) {
						this.appIconNew.setLevel(9);
					} else if (10 == appMark) {
						this.appIconNew.setLevel(10);
					}else {
						this.appIconNew.setLevel(-1);
					}
				} else {
					this.appIconNew.setLevel(-1);
				}
			}
			// app kind icon
			if(null != this.appBean ) {
			if(!StringUtil.isBlank(this.appBean.getmAppKindId()) ) {
				int typeId = Integer.parseInt(this.appBean.getmAppKindId());
				// Kind ids other than 0, 1 and 2 leave the badge's visibility as the previous
				// binding left it.
				switch(typeId) {
				case 0:{
					this.appIcon.setVisibility(View.GONE);
					break;
				}
				case 1: {
					this.appIcon.setVisibility(View.VISIBLE);
					this.appIcon.setBackgroundResource(R.drawable.recommendation_newcommended);
					break;
				}
				case 2: {
					this.appIcon.setVisibility(View.VISIBLE);
					this.appIcon.setBackgroundResource(R.drawable.recommendation_good);
					break;
				}
				}
			} else {
				this.appIcon.setVisibility(View.GONE);
			}
			}
		}
		// Reset first because the row may be reused; the branches below show these views again
		// where they apply.
		signatureIcon.setVisibility(View.GONE);
        patchSizeText.setVisibility(View.VISIBLE);
		// Download types 0, -1, 1 and -3 show the stored percent as green text with no button
		// background.
		if (this.appBean.getDownLoadType() == 0 || 
			this.appBean.getDownLoadType() == -1 || 
			this.appBean.getDownLoadType() == 1 ||
			this.appBean.getDownLoadType() == -3) // 显示下载进度
		{
			this.actionButton.setTextColor(context.getResources().getColorStateList(R.color.green));
				this.actionButton.setText(appBean.getTempprogressdata() + "%");
			this.actionButton.setBackgroundDrawable(null);
		}
		else if (this.appBean.getDownLoadType() == 3)
		{
			actionButton.setBackgroundResource(R.drawable.bg_pull_button);
			actionButton.setText(R.string.text_start_app);
			actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.selector_gray_text));
		}
		else if (this.appBean.getDownLoadType() == 2) // 安装(2)
		{
			if(this.appBean.getSignatureType() == 1
				|| this.appBean.getSignatureType() == 2)
			{
				signatureIcon.setVisibility(View.VISIBLE);
			}
			this.actionButton.setBackgroundResource(R.drawable.button_green);
			this.actionButton.setText(R.string.installapp);
			this.actionButton.setTextColor(Color.WHITE);
		}
		else if (this.appBean.getDownLoadType() == -2) // 下载(-2)
		{
			this.actionButton.setTextColor(Color.WHITE);
			if (this.appBean.isUpgradeListbean() == true)// 升级列表中的应用
			{
				if(this.appBean.getSignatureType() == 1
					|| this.appBean.getSignatureType() == 2)
				{
					this.actionButton.setBackgroundResource(R.drawable.button_green);
					signatureIcon.setVisibility(View.VISIBLE);
				}else if(this.appBean.getSignatureType() == 4){
					this.actionButton.setBackgroundResource(R.drawable.button_green);
					patchLayout.setVisibility(View.VISIBLE);
					sizeText.setText(this.appBean.getSize()+"MB");
					patchSizeText.setText(Html.fromHtml("<font color=#60ad1c>"+this.appBean.getPatchSize2()+"MB"));
				}else{
					this.actionButton.setBackgroundResource(R.drawable.button_green);
				}
				this.actionButton.setText(R.string.upgrading_left);
			}
			else
			{
				this.actionButton.setText(R.string.download);
				this.actionButton.setBackgroundResource(R.drawable.button_green);

			}
		}
		else if (this.appBean.getDownLoadType() == 8) // (8)下载完成
		{
			actionButton.setBackgroundResource(R.drawable.button_green);

			actionButton.setText(R.string.text_download);
			actionButton.setBackgroundDrawable(null);
			appBean.setDownLoadType(8);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.green));
		}
		else if (this.appBean.getDownLoadType() == 7)
		{
			this.actionButton.setText(R.string.installapp);
			this.actionButton.setBackgroundResource(R.drawable.button_green);
			this.actionButton.setTextColor(Color.WHITE);
			// Type 7 is drawn as install and rewritten to 2 on the bean, so later bindings take
			// the install branch.
			this.appBean.setDownLoadType(2);
		}
		
		this.rankText.setText(CountFormatter.formatCount(context, this.appBean.getDownloadRankInt(),1));
		
		String appName = appBean.getName();
		
		// For example, "ABCDEFGHIJ" with the kind icon visible becomes "ABCDEFGH...".
		if(appIcon.getVisibility() == VISIBLE && !StringUtil.isBlank(appName) && appName.length() > iconMaxSize) {
			appName = appName.substring(0, iconMaxSize) + "...";
		}
		
		if(-1 == this.position) {
			this.nameText.setText(appName);
		}
		else
		{
			// For example, position 0 gives "1.Name".
			this.nameText.setText((this.position + 1) + "." + appName);
		}
		
		// Non-patch entries hide the patch frame and show the full size. For type 4 the frame
		// keeps the state set by the upgrade branch.
		if(this.appBean.getSignatureType() != 4){
			patchLayout.setVisibility(View.GONE);
			patchSizeText.setText(this.appBean.getSize() + "MB");
		}
        
        if(appBean instanceof PushRecordListBean) {
			PushRecordListBean pushApp = (PushRecordListBean)appBean;
			String appName2 = pushApp.getLabel();
			int actionType = pushApp.getSortOrder();
			// Activity records replace the name with the label, which drops the number prefix and
			// the truncation, hide the size views, and show the title where the rank was.
			if (appBean.getState() ==1) // 活动
			{
				String pkName = appBean.getPkname();
				this.nameText.setText(appName2);
				if (appBean.getDownLoadType() == 9) {
					// A type 9 row gets the white start button only when the package name is empty
					// or the action type is 10303; otherwise the button keeps its earlier state.
					if (pkName == null || pkName.length() == 0
							|| 10303 == actionType) {
						this.actionButton
								.setBackgroundResource(R.drawable.button_green);
						this.actionButton.setTextColor(Color.WHITE);
						this.actionButton.setText(R.string.text_start_app);
						appBean.setDownLoadType(9);
					}
				}
				// The rank label needs action type 1, content type 1 and a positive rank. Any
				// other content type 1 record gets the badge, and other content types clear both.
				if (actionType == 1 && pushApp.getContentType() == 1 && pushApp.getRank() > 0) {
					this.appIconNew.setLabel(true, "" + pushApp.getRank());
				} else if(pushApp.getContentType() == 1){
					this.appIconNew.setBadge(true);
				} else {
					this.appIconNew.setBadge(false);
					this.appIconNew.setLabel(false,null );
				}
				this.sizeText.setVisibility(View.GONE);
				patchSizeText.setVisibility(View.GONE);
				patchLayout.setVisibility(View.GONE);
				this.rankText.setText(pushApp.getTitle());
			} 
		}
        
        // The row for this one fixed package gets a gray, disabled button, with the signature icon
        // shown for signature types 1 and 2.
        if (StringUtil.isEqual(this.appBean.getPkname(), "com.drarivik.appmall.AndroidDaemon"))
        {
        	this.actionButton.setEnabled(false);
        	this.actionButton.setTextColor(context.getResources().getColor(R.color.gray_color));
        	if(this.appBean.getSignatureType() == 1
    			|| this.appBean.getSignatureType() == 2){
        		signatureIcon.setVisibility(View.VISIBLE);
        	}else{
        		signatureIcon.setVisibility(View.GONE);
        	}
        }
        else
        {
        	// Re-enabled explicitly, because a reused row may have been disabled for that package.
        	this.actionButton.setEnabled(true);
        }
        downloadInfo = null;
        // Registering this row is what routes download progress into onProgress; when no
        // DownloadInfo exists, nothing is registered.
        downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(appBean.getId());
        if (downloadInfo != null) {
        	downloadInfo.setListener(this);
        }
        
	}
	
	/**
	 * position must be set before bindApp, which reads it to build the name prefix.
	 */
	public final void bindAppAtPosition(ListAppBean bean, Boolean needLoadImage, int position) {
		this.position = position;
		this.bindApp(bean, needLoadImage);
	}

}
