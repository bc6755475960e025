/*
 * A list row that shows one recommended app: its icon, a shortened name, its sub-catalog, a
 * formatted download rank, and an action button whose label, colours and background follow the
 * app's download type. bindApp fills the row from a ListAppBean and, if the download manager knows
 * the app, registers the row as the listener of its DownloadInfo. onProgress stores each new
 * percentage in the bean and posts a Message through UiManager, and messageHandler then rewrites
 * the button from the bean. The owner reaches the button and two panels through getters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class NeedAppItemView extends LinearLayout implements
		DownloadProgressListener {

	/**
	 * Bean currently bound; bindApp replaces it each time, and onProgress compares reported ids
	 * against its id.
	 */
	ListAppBean appBean;
	Context context;
	Button actionButton;
	private AppIconImageView iconView;
	private TextView nameText;
	private TextView catalogText;
	private TextView rankText;
	private ImageView signatureBadge;
	private final int nameLimit = 8;
	private View iconPanel;
	private View actionPanel;
	/**
	 * DownloadInfo found for the bound app at the last bindApp, or null when the download manager
	 * has none for it.
	 */
	private DownloadInfo downloadInfo;

	public NeedAppItemView(Context c) {
		super(c);
		context = c;
		initViews();
	}

	public NeedAppItemView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		initViews();
	}

	/**
	 * Inflates need_activity_item into this layout itself and caches the child views; both
	 * constructors call it, so every finder here relies on that layout's ids.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.need_activity_item, this);

		actionButton = (Button) findViewById(R.id.need_action);
		nameText = (TextView) findViewById(R.id.need_name);
		catalogText = (TextView) findViewById(R.id.need_catalog);
		rankText = (TextView) findViewById(R.id.need_downcount);
		iconView = (AppIconImageView) findViewById(R.id.need_icon);
		signatureBadge = (ImageView) findViewById(R.id.need_signature);
		iconPanel = findViewById(R.id.need_panel_icon);
		actionPanel = findViewById(R.id.need_panel_action);
	}

	public Button getActionButton() {
		return actionButton;
	}

	/**
	 * pressed is passed to the image loader as its scrolling flag. A cached bitmap is shown at
	 * once; otherwise the default icon appears and NeedAppImageCallback receives the later load.
	 */
	public void bindApp(ListAppBean appBean, Boolean pressed) {

		this.appBean = appBean;

		// 应用icon
		AppIconImageView icon = iconView;
		String imageUrl = BitmapUtil.buildImageUrl(appBean.getLogoUrl(),
				appBean.getLogoThUrls());
		boolean scrolling = pressed;

		// The icon view's id is set to the app id, so it changes with each bind.
		icon.setId(appBean.getId());
		// Outside a BasicActivity the loader and icon get page id -1.
		int pageId = context instanceof BasicActivity ? ((BasicActivity) context)
				.getPageId() : -1;
		NeedAppImageCallback cb = new NeedAppImageCallback(this, icon,
				appBean, pageId);
		CachedBitmap cachedBitmap = ImageLoader.getInstance()
				.loadImageById(pageId, imageUrl, appBean.getId(),
						Cache.PIC_TYPE.APP_LIST_SMALL, cb, scrolling);
		if (cachedBitmap != null) {
			icon.setCachedBitmap(appBean.getId(), cachedBitmap, pageId);
		} else {
			icon.setImageResource(R.drawable.default_app_icon);
		}

		// 设置是否需要显示非官方图标
		signatureBadge.setVisibility(GONE);

		// 名称
		String name = appBean.getName();
		// Names longer than nameLimit are cut, e.g. a 10-character name becomes its first 8
		// characters plus "...".
		if (name.length() > nameLimit) {
			name = name.substring(0, nameLimit) + "...";
		}
		nameText.setText(name);

		// 分类
		catalogText.setText(appBean.getSubCatalogName());

		// 排名
		rankText.setText(CountFormatter.formatCount(context, appBean
				.getDownloadRankInt(), 1));

		// 下载按钮
		if (appBean.getDownLoadType() == 0 || appBean.getDownLoadType() == -1
				|| appBean.getDownLoadType() == 1) {
			// Types 0, -1 and 1 show the stored progress percentage, e.g. "45%", with no
			// background; the white text colour set first is then replaced by the colour state
			// list.
			actionButton.setTextColor(Color.WHITE);
			actionButton.setText(appBean.getTempprogressdata() + "%");
			actionButton.setBackgroundDrawable(null);
			actionButton.setTextColor(context.getResources().getColorStateList(
					R.color.need_action_color));
		} else if (appBean.getDownLoadType() == 3) {
			// Type 3 shows the install label on no background.
			actionButton.setText(R.string.need_install);
			actionButton.setBackgroundDrawable(null);
			actionButton.setTextColor(context.getResources().getColor(
					R.color.need_action_color));
		} else if (appBean.getDownLoadType() == 2) {
			// Icon
			if (appBean.getSignatureType() == 1
					|| appBean.getSignatureType() == 2) {
				// Signature types 1 and 2 make the badge visible; it was hidden above, so other
				// types keep it hidden.
				signatureBadge.setVisibility(VISIBLE);
			}
			actionButton.setBackgroundResource(R.drawable.btn_green_open);
			actionButton.setText(R.string.appitem_btn_text_download);
			actionButton.setTextColor(Color.WHITE);
		} else if (appBean.getDownLoadType() == -2) {
			actionButton.setTextColor(Color.WHITE);
			// For type -2 the button reads upgrade when the bean is an upgrade entry and open
			// otherwise; an upgrade with signature type 4 gets the highlight text colours.
			if (((ListAppBean) appBean).isUpgradeListbean()) {

				if (appBean.getSignatureType() == 1
						|| appBean.getSignatureType() == 2) {
					actionButton.setBackgroundResource(R.drawable.btn_green_open);
					signatureBadge.setVisibility(VISIBLE);
				} else {
					if (appBean.getSignatureType() == 4) {
						actionButton.setTextColor(context.getResources()
								.getColorStateList(R.drawable.highlight_color));
					}
					actionButton.setBackgroundResource(R.drawable.btn_green_open);
				}
				actionButton.setText(R.string.appitem_btn_text_upgrage);
			} else {
				actionButton.setText(R.string.appitem_btn_text_open);
				actionButton.setBackgroundResource(R.drawable.btn_green_open);
			}
		} else if (appBean.getDownLoadType() == 8) {
			actionButton.setBackgroundResource(R.drawable.btn_green_open);
			actionButton.setText(R.string.need_installing);
			actionButton.setBackgroundDrawable(null);
			appBean.setDownLoadType(8);
			actionButton.setTextColor(context.getResources().getColorStateList(
					R.color.need_action_color));
		} else if (appBean.getDownLoadType() == 7) {
			actionButton.setText(R.string.appitem_btn_text_download);
			actionButton.setBackgroundResource(R.drawable.btn_green_open);
			actionButton.setTextColor(Color.WHITE);
			// Type 7 is drawn as a download button and rewritten to type 2 in the bean, so later
			// binds take the type-2 branch.
			appBean.setDownLoadType(2);
		} else if (appBean.getDownLoadType() == 8) {
			actionButton.setBackgroundResource(R.drawable.btn_green_open);
			actionButton.setText(R.string.need_installing);
			actionButton.setBackgroundDrawable(null);
			appBean.setDownLoadType(8);
			actionButton.setTextColor(context.getResources().getColorStateList(
					R.color.need_action_color));
		}
		// Clearing first means a row with no matching download keeps no reference to the previous
		// app's info.
		downloadInfo = null;
		downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(
				appBean.getId());
		if (downloadInfo != null) {
			// Registering this row lets progress reach onProgress; the id check there keeps a
			// reused row from showing another app's progress.
			downloadInfo.setListener(this);
		}
	}

	@Override
	public void onProgress(int id, int currentPro) {
		if (id == appBean.getId()) {
			appBean.setTempprogressdata(currentPro);
			// The percentage travels in msg.what; the handler takes the button text from the
			// bean's stored value and uses what only to detect completion at 100.
			Message msg = new Message();
			msg.what = currentPro;
			UiManager.getInstance().sendMessage(msg, messageHandler);
		}
	}

	private MessageCallback messageHandler = new MessageCallback() {
		@Override
		public void handle(Message message) {
			actionButton.setTextColor(context.getResources().getColorStateList(
					R.color.need_action_color));
			if (appBean.getSignatureType() == 4) {
				// For signature type 4 the shown percentage starts from the share of the size not
				// covered by getPatchSize2 and adds the progress scaled by the patch share, so the
				// patch download is shown against the full size.
				int progress = (int) ((int) ((appBean.getSize() - appBean
						.getPatchSize2()) / appBean.getSize() * 100.0)
						+ appBean.getTempprogressdata() * (appBean
								.getPatchSize2() / appBean.getSize()));
				actionButton.setText(progress + "%");
			} else {
				actionButton.setText(appBean.getTempprogressdata() + "%");
			}
			actionButton.setBackgroundDrawable(null);
			// At 100 the button switches to the installing label and the bean to type 8 when
			// ApkPathHelper.debugMode is set, otherwise back to the download label in white.
			if (message.what == 100) {
				if (ApkPathHelper.debugMode) {
					actionButton.setBackgroundResource(R.drawable.btn_green_open);
					actionButton.setText(R.string.need_installing);
					actionButton.setBackgroundDrawable(null);
					appBean.setDownLoadType(8);
					actionButton
							.setTextColor(context.getResources().getColorStateList(
									R.color.need_action_color));
				} else {
					actionButton.setBackgroundResource(R.drawable.btn_green_open);
					actionButton.setText(context.getResources().getString(
							R.string.appitem_btn_text_download));
					actionButton.setTextColor(Color.WHITE);
				}
			}
		}
	};

	/**
	 * @return the iconPanel
	 */
	public View getIconPanel() {
		return iconPanel;
	}

	/**
	 * @return the actionPanel
	 */
	public View getActionPanel() {
		return actionPanel;
	}

}
