/*
 * Row view for the first-ranked app: it inflates push_listview_item_top and shows a ListAppBean's
 * icon, name, download count, size and description. refreshView sets the action button's label,
 * background and clickability from the bean's download type. bindData must run before refreshView
 * or onProgress, since both read appBean. onProgress stores the progress in the bean and posts a
 * Message through UiManager, whose handler updates the button text and, at 100, switches to
 * install or installed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CountFormatter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

/**
 * 第1名模板动态
 */
public class PushListTemplateTopItemView extends LinearLayout implements
		DownloadProgressListener {

	/**
	 * Also returned to the adapter for the download animation's start bounds.
	 */
	private AppIconImageView appIconView;
	private TextView nameView;
	private TextView rankView;
	private TextView sizeView;
	private TextView descriptionView;
	private View topBar;
	private View bottomBar;
	public Boolean checked = false;

	/**
	 * Package-private; the adapter reaches it through getDownloadButton and sets its tags and
	 * click listener.
	 */
	View downloadButton;
	TextView downloadButtonText;

	/**
	 * Shown only for signature types 1 and 2 in the downloaded and upgrade states; refreshView
	 * hides it first.
	 */
	private ImageView badgeView;// 升级标签

	private Context context;
	/**
	 * Set by bindData; null before the first bind.
	 */
	ListAppBean appBean;

	/**
	 * Looked up again on every bind; when found, this view becomes its progress listener.
	 */
	private DownloadInfo downloadInfo = null;
	private TextView sizeLabel; // 仅用于差分升级标签显示
	private FrameLayout patchContainer; // 仅用于显示真实的差分大小

	/**
	 * Both constructors build the child views through initViews.
	 */
	public PushListTemplateTopItemView(Context contexts) {
		super(contexts);
		this.context = contexts;
		initViews();
	}

	public PushListTemplateTopItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the layout into this view; each looked-up id must exist in that layout, or the
	 * field stays null and later calls fail.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.push_listview_item_top, this);

		appIconView = (AppIconImageView) this.findViewById(R.id.icon);
		nameView = (TextView) this.findViewById(R.id.name);
		rankView = (TextView) this.findViewById(R.id.dlcount);
		sizeView = (TextView) this.findViewById(R.id.rgsize);
		sizeLabel = (TextView) this.findViewById(R.id.push_size_lable);
		patchContainer = (FrameLayout) this
				.findViewById(R.id.push_patch_container);
		descriptionView = (TextView) this.findViewById(R.id.push_brief);
		topBar = this.findViewById(R.id.topBar);
		bottomBar = this.findViewById(R.id.bottomBar);
		downloadButton = this.findViewById(R.id.push_downapp);
		downloadButtonText = (TextView) this
				.findViewById(R.id.push_text_downapp_top);

		badgeView = (ImageView) this.findViewById(R.id.overlay);
	}

	public View getDownloadButton() {
		return downloadButton;
	}

	/**
	 * A 0 position hides both bars; the adapter calls this only for row 0.
	 */
	public void setDividerVisible(int position) {
		if (position == 0) {
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		} else {
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgress(int id, int progress) {
		// Progress for other ids is ignored; the percentage travels as message.what so the handler
		// can detect 100.
		if (id == appBean.getId()) {
			appBean.setTempprogressdata(progress);
			Message message = new Message();
			message.what = progress;
			UiManager.getInstance().sendMessage(message, downloadListener);

		}
	}

	private MessageCallback downloadListener = new MessageCallback() {
		@Override
		public void handle(Message message) {
			// For signature type 4 the part not covered by the patch counts as done. With floating
			// sizes of 20 and 5: num1 is 75, and at 40% download shown progress is 75 + 40 × 0.25
			// = 85.
			if (appBean.getSignatureType() == 4) {
				// 差分升级：已有部分按比例计入进度
				int num1 = (int) ((appBean.getSize() - appBean.getPatchSize2())
						/ appBean.getSize() * 100.0);
				int progress = (int) (num1 + appBean.getTempprogressdata()
						* (appBean.getPatchSize2() / appBean.getSize()));
				downloadButtonText.setText(progress + "%");
			} else {
				downloadButtonText.setText(appBean.getTempprogressdata() + "%");
			}
			// While downloading the button is gray and not clickable.
			downloadButton.setClickable(false);
			downloadButton.setBackgroundResource(R.drawable.button_big_gray);
			// At 100, debug mode shows installed and sets type 8; otherwise the button becomes
			// clickable with the install label, replacing the percentage text set above.
			if (message.what == 100) {
				if (ApkPathHelper.debugMode) {
					downloadButton.setClickable(false);
					downloadButton
							.setBackgroundResource(R.drawable.button_big_gray);
					downloadButtonText.setText(R.string.toptenlist_installed);
					appBean.setDownLoadType(8);
				} else {
					downloadButton.setClickable(true);
					downloadButton
							.setBackgroundResource(R.drawable.btn_download_top);
					downloadButtonText.setText(R.string.push_text_install_top);

				}
			}
		}
	};

	/**
	 * 设置icon及其他数据
	 * 
	 * @param bean
	 */
	public void bindData(ListAppBean bean, Boolean bl) {
		// A view can be rebound to any bean; bl is passed to the image loader as its permission to
		// fetch.
		appBean = bean;
		AppIconImageView iconview = appIconView;
		String iconImgUrl = BitmapUtil.buildImageUrl(appBean.getLogoUrl(),
				appBean.getLogoThUrls());
		boolean toLoad = bl;
		// With image display turned off and networkType 1 or 2, the default icon is shown and the
		// loader is not asked.
		if (!AppPrefs.isImgDisplay()
				&& (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
			iconview.setImageResource(R.drawable.defaulticon);
		} else {
			int pageId = -1;
			// The icon view's id becomes the bean id on each bind.
			iconview.setId(bean.getId());
			if (context instanceof BasicActivity) {
				pageId = ((BasicActivity) context).getPageId();
			}

			PushTopItemBinder binder = new PushTopItemBinder(this, iconview, bean,
					pageId);
			// A cached bitmap is shown at once; otherwise a placeholder is shown and the binder is
			// handed to the loader.
			CachedBitmap bitmap = ImageLoader.getInstance().loadImageById(
					pageId, iconImgUrl, bean.getId(), PIC_TYPE.APP_LIST_SMALL,
					binder, toLoad);
			if (bitmap != null) {
				iconview.setCachedBitmap(bean.getId(), bitmap, pageId);
			} else {
				iconview.setImageResource(R.drawable.app_icon_default);
			}
		}
		// Button state is refreshed before the download record is looked up.
		refreshView();
		downloadInfo = null;
		downloadInfo = AppDownloadManager.getInstance().findDownloadInfo(
				appBean.getId());
		if (downloadInfo != null) {
			downloadInfo.setListener(this);
		}
	}

	public AppIconImageView getAppIconView() {
		return appIconView;
	}

	/**
	 * Maps download type to button state: 0, -1, 1 and -3 show the percentage on a gray disabled
	 * button; 3 shows open; 2 and 7 show install, with 7 rewritten to 2; -2 shows upgrade or
	 * download; 8 shows installed. Other types leave the button as the previous bind left it.
	 */
	protected void refreshView() {
		badgeView.setVisibility(View.GONE);
		// A null description leaves whatever text the view held before.
		if (appBean.getDescription() != null) {
			descriptionView.setText(appBean.getDescription());
		}
		sizeView.setVisibility(View.VISIBLE);

		if (appBean.getDownLoadType() == 0 || appBean.getDownLoadType() == -1
				|| appBean.getDownLoadType() == 1
				|| appBean.getDownLoadType() == -3) {
			downloadButton.setBackgroundResource(R.drawable.button_big_gray);
			downloadButton.setClickable(false);
			downloadButtonText.setText(appBean.getTempprogressdata() + "%");

		} else if (appBean.getDownLoadType() == 3) {
			// 已安装，点击即启动应用
			downloadButton.setClickable(true);
			downloadButton.setBackgroundResource(R.drawable.btn_download_top);
			downloadButtonText.setText(R.string.push_text_open_top);

		} else if (appBean.getDownLoadType() == 2) {
			// 已经下载完成，显示安装
			if (appBean.getSignatureType() == 1
					|| appBean.getSignatureType() == 2) {
				badgeView.setVisibility(View.VISIBLE);
			}

			downloadButton.setClickable(true);
			downloadButton.setBackgroundResource(R.drawable.btn_download_top);
			downloadButtonText.setText(R.string.push_text_install_top);

		} else if (appBean.getDownLoadType() == -2) {
			if (appBean.isUpgradeListbean()) {
				if (appBean.getSignatureType() == 1
						|| appBean.getSignatureType() == 2) {
					badgeView.setVisibility(View.VISIBLE);
				} else if (appBean.getSignatureType() == 4) {
					patchContainer.setVisibility(View.VISIBLE);
					// Patch upgrades show the full size in the label and the patch size in green
					// in sizeView.
					sizeLabel.setText(appBean.getSize() + "M");
					String sizeLableTwo = "<font color=#60ad1c>"
							+ appBean.getPatchSize2() + "M";
					sizeView.setText(Html.fromHtml(sizeLableTwo));
				}

				downloadButton.setClickable(true);
				downloadButtonText.setText(R.string.push_upgrade_top);

			} else {
				downloadButton.setClickable(true);
				downloadButtonText.setText(R.string.push_text_download_top);
			}
			downloadButton.setBackgroundResource(R.drawable.btn_download_top);

		} else if (appBean.getDownLoadType() == 8) {
			downloadButton.setClickable(false);
			downloadButton.setBackgroundResource(R.drawable.button_big_gray);
			downloadButtonText.setText(R.string.toptenlist_installed);
			appBean.setDownLoadType(8);
		} else if (appBean.getDownLoadType() == 7) {
			downloadButton.setBackgroundResource(R.drawable.btn_download_top);
			downloadButtonText.setText(R.string.push_text_install_top);
			downloadButton.setClickable(true);
			// Rewriting 7 to 2 makes the adapter's next tap take the downloaded branch.
			appBean.setDownLoadType(2);
		}

		// Shows the formatted download count from getDownloadRankInt.
		rankView.setText(CountFormatter.formatCount(context,
				appBean.getDownloadRankInt(), 1));
		String name = appBean.getName();
		nameView.setText(name);
		// Apps not shown as a patch upgrade always hide the patch container and show the plain size.
		if (appBean.getSignatureType() != 4 || appBean.getDownLoadType() != -2
				|| !appBean.isUpgradeListbean()) {
			patchContainer.setVisibility(View.GONE);
			sizeView.setText(appBean.getSize() + "M");
		}
	}
}
