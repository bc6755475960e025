/*
 * A list row for one app in the upgrade list: bind fills it from a ListAppBean, choosing icon,
 * version labels, sizes and the action button from the bean's download and signature state. The
 * expanded or collapsed change-log state is kept per package name in a static map, so it is shared
 * by every row and outlives row reuse; onClick toggles it and bindInfo redraws that part. During a
 * download, onProgress posts to UiManager, and progressCallback then redraws the progress bar,
 * size text and button. onFinishInflate must run before bind, and bind before any progress call,
 * since both read the fields they set.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppPackageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.SizeChangeListener;

import java.util.HashMap;

public class UpdateItemView extends LinearLayout implements View.OnClickListener, DownloadProgressListener, ItemStateListener
{
	/**
	 * Package name to expanded flag, static so every row shares it; a missing key counts as
	 * collapsed.
	 */
	private static HashMap<String, Boolean> selectedPackages = new HashMap<String, Boolean>();

	private Context context;
	private ImageView badgeIcon;
	private View divider;
	private AppIconImageView appIcon;
	private TextView nameText;
	private TextView versionText;
	private TextView newVersionText;
	private TextView sizeText;
	private Button actionButton;
	ProgressBar progressBar;
	ListAppBean appBean;
	/**
	 * Public flag that nothing in this class reads.
	 */
	public Boolean pending = false;
	private DownloadInfo downloadInfo = null;
	/**
	 * Starting point of the progress bar for patch downloads: the share of the full size that is
	 * already on the device. It stays 0 for full downloads.
	 */
	private int progressBase = 0;
	private boolean sizeChangeEnabled = true;
	/**
	 * Maps n to at most three decimal digits. Values under 1000 (negatives too) come back
	 * unchanged, and 123456 gives 456. The digits are taken from the text form, so 1005 gives
	 * "005" and then 5.
	 */
	private static int lastDigitsOf(long n) {
		return n < 1000 ? (int) n : Integer.parseInt(String.valueOf(n)
				.substring(String.valueOf(n).length() - 3, String.valueOf(n).length()));
	}

	/**
	 * 所有监听到变化生效的区域
	 */
	private View clickArea = null;
	/**
	 * viewgroup展示"另:有两个升级项被忽略"
	 */
	private LinearLayout extraLayout = null;
	/**
	 * 有两个升级项被忽略的textview
	 */
	private TextView extraText = null;
	/**
	 * 详情的button
	 */
	private TextView detailButton = null;
	/**
	 * 更多的button
	 */
	private TextView moreButton = null;
	/**
	 * 显示更新状态的文字
	 */
	private TextView statusText = null;
	/**
	 * 更新信息文字
	 */
	private TextView updateInfoText = null;
	/**
	 * 展开区域的布局
	 */
	private View moreArea = null;
	/**
	 * 展开区域的布局图标
	 */
	private ImageView expandIcon = null;
	/**
	 * 显示详情信息
	 */
	private LinearLayout statusLayout;
	/**
	 * 显示按钮
	 */
	private LinearLayout actionLayout;
	/**
	 * 显示速度信息
	 */
	private LinearLayout secondaryLayout;
	/**
	 * True when bind was called in compact mode: the detail link shows, the status and size area
	 * hides, and no download listener is registered.
	 */
	private boolean compact = false;
	/**
	 * 尺寸变化监听
	 */
	private SizeChangeListener uninstallListener = null;
	/**
	 * 开始更新字符
	 */
	private String updateButtonText;
	private RelativeLayout bottomLayout;
	private TextView dateText;

	private TextView oldSizeText;
	private TextView patchSizeText;
	private TextView hintText;
	private View spacerTop;
	private View spacerBottom;

	public UpdateItemView(Context context) {
		super(context);
		this.context = context;
	}

	public UpdateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Collapses every row at once, because the map is shared by all instances.
	 */
	public static void clearSelection() {
		if (selectedPackages != null){
			selectedPackages.clear();
		}
	}

	/**
	 * Collapses one package so a later bind shows it short again; a null name is ignored.
	 */
	public static void deselectPackage(String packageName) {
		if (packageName != null && selectedPackages != null)
			selectedPackages.remove(packageName);
	}
	/**更新本条目的显示内容
	 */
	private void bindInfo() {
		// Nothing to draw before bind has set appBean.
		if (appBean == null || selectedPackages == null)
		{
			return;
		}

		String packageName = appBean.getPkname();
		String changeLog = appBean.getUpdateInfo();
		boolean hasChangeLog = false;

		if (!TextUtils.isEmpty(changeLog))
		{
			hasChangeLog = true;
		}

		// Expanded only when the package is in the map with true; containsKey comes first, so get
		// never unboxes a missing value.
		boolean isSelected = selectedPackages.containsKey(packageName)
				&& selectedPackages.get(packageName);
		if(TextUtils.isEmpty(changeLog))
		{
			hasChangeLog = false;
		}
		if (!TextUtils.isEmpty(appBean.getLastUpdateTime()))
		{
			// Keeps only the first ten characters of the update time, so the value must be at
			// least that long.
			dateText.setText(appBean.getLastUpdateTime().substring(0, 10));
		}
		else
		{
			dateText.setText("");
		}
		String status = "";
		if (hasChangeLog)
		{
			status += context.getString(R.string.version_info);
			// The change log is parsed twice: the first pass turns the inserted line breaks and
			// entities into text, and the second renders any markup that text still holds.
			updateInfoText.setText(Html.fromHtml(Html.fromHtml(
					StringUtil.replaceNewlinesWithBr(changeLog.trim()))
					.toString()));
			updateInfoText.setVisibility(View.VISIBLE);
		}
		else
		{
			status += context.getString(R.string.unversion_info);
			updateInfoText.setText("");
			updateInfoText.setVisibility(View.GONE);

		}

		// 显示差分包的大小数据
		if (appBean.getSignatureType() == 4)
		{
			// Signature type 4 is drawn as a patch update: the full size is struck through and the
			// smaller patch size is shown beside it.
			oldSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldSizeText.getPaint().setAntiAlias(true);
			oldSizeText.setText(appBean.getSize() + "M");

			patchSizeText.setText(Html.fromHtml(" </font><font color='#60ad1c'>"
					+ getContext().getString(R.string.ignore_patch_size, appBean.getPatchSize2())
					+ "</font>"));
		} else
		{
			// Flags are reset here too, because a reused row may still carry the strike-through
			// from an earlier patch item.
			oldSizeText.getPaint().setFlags(Paint.LINEAR_TEXT_FLAG);
			oldSizeText.getPaint().setAntiAlias(true);
			oldSizeText.setText(appBean.getSize() + "M");

			patchSizeText.setText("");
		}

		statusText.setText(Html.fromHtml(status));
		context.getResources();

		if (isSelected)
		{
			// Expanded rows show the whole change log and the more link, collapsed ones cut it to
			// two lines. A row without a change log keeps whatever line limit it had.
			updateInfoText.setMaxLines(Integer.MAX_VALUE);
			moreButton.setVisibility(View.VISIBLE);
			expandIcon.setImageResource(R.drawable.aui_app_container_item_icon_hide);
		} else
		{
			moreButton.setVisibility(View.GONE);
			expandIcon.setImageResource(R.drawable.aui_app_container_item_icon_show);
			if (hasChangeLog)
			{
				updateInfoText.setMaxLines(2);
			}
		}

		// Compact rows show the detail link, and the expand arrow only when there is a change log
		// to open.
		if (compact)
		{
			moreButton.setVisibility(View.GONE);
			detailButton.setVisibility(View.VISIBLE);

			if(!hasChangeLog){
				expandIcon.setVisibility(View.GONE);
			}
			else{
				expandIcon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			detailButton.setVisibility(View.GONE);
			expandIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the button to the update look, but only when its text is not already the update
	 * string. That skips repeated work on each progress tick and does nothing before
	 * onFinishInflate has loaded updateButtonText.
	 */
	final void showUpdateAvailable()
	{
		hintText.setText(AppDownloadManager.speedText);
		hintText.setVisibility(View.VISIBLE);

		if (updateButtonText != null
				&& !actionButton.getText().equals(updateButtonText))
		{
			if (appBean.getSignatureType() == 1
					|| appBean.getSignatureType() == 2) {
				badgeIcon.setVisibility(View.VISIBLE);
			}

			actionButton
					.setBackgroundResource(R.drawable.aui_app_container_item_update_btn_selector);
			actionButton.setTextColor(0xffffffff);
			actionButton.setText(R.string.update);
			actionButton.setClickable(true);
		}
	}

	/**
	 * Shows downloaded/total in megabytes, using the patch figures for signature type 4 and the
	 * full-package figures otherwise.
	 */
	final void updateSizeText()
	{
		sizeText.setVisibility(View.VISIBLE);
		if (appBean.getSignatureType() == 4)
			sizeText.setText(appBean.getPatchCurSize() + "/"
					+ appBean.getPatchSize2() + "M");
		else
		sizeText.setText(appBean.getCurSize() + "/"
				+ appBean.getSize() + "M");
	}
	/**
	 * Runs through UiManager for each progress message. msg.what carries the percentage given to
	 * onProgress.
	 */
	private MessageCallback progressCallback = new MessageCallback()
	{
		@Override
		public final void handle(Message msg2)
		{
			// Patch downloads scale the percentage onto the remaining part of the bar through
			// updateProgress; full downloads use it as is.
			if (appBean.getSignatureType() == 4)
			{
				updateProgress();
			} else
			{

				progressBar.setSecondaryProgress(msg2.what);
			}
			updateSizeText();
			if (appBean.getDownLoadType() == 0)
			{
				showUpdateAvailable();
			}

		}

	};
	/**
	 * Reacts only to reports for the app this row currently shows, since a reused row may still be
	 * a listener for an older task. The percentage is also saved on the bean so a later bind can
	 * restore the bar.
	 */
	@Override
	public final void onProgress(int id, int percentage)
	{
		if (id == appBean.getId())
		{
			appBean.setTempprogressdata(percentage);
			Message message2 = new Message();
			message2.what = percentage;
			UiManager.getInstance().sendMessage(message2, progressCallback);		}
	}

	/**
	 * One outside listener serves the row, the action button and both links. It can tell them
	 * apart by the tags that bind sets.
	 */
	public final void setClickListener(OnClickListener listener)
	{
		if (clickArea != null)
		{
			clickArea.setOnClickListener(listener);
		}
		if (actionButton != null)
		{
			actionButton.setOnClickListener(listener);
		}
		if (moreButton != null)
		{
			moreButton.setOnClickListener(listener);
		}
		if (detailButton != null)
		{
			detailButton.setOnClickListener(listener);
		}
	}

	/**
	 * Must follow onFinishInflate, because it writes into the views found there. Each call fully
	 * rebinds a reused row: tags, spacers, the "also ignored" footer, change log, icon, versions,
	 * button state and download listener.
	 */
	public final void bind(ListAppBean infoBean,
			int postion, boolean extracContainerShow, int extraCount, boolean compactMode)
	{
		this.appBean = infoBean;
		compact = compactMode;

		if (clickArea != null)
		{
			// The bean is the plain tag and the position is stored under the action_btn id key, so
			// click handlers can read both.
			clickArea.setTag(appBean);
			clickArea.setTag(R.id.action_btn, postion);
		}
		if (actionButton != null)
		{
			actionButton.setTag(appBean);
			actionButton.setTag(R.id.action_btn, postion);
		}
		if (moreButton != null)
		{
			moreButton.setTag(appBean);
		}
		if (detailButton != null)
		{
			detailButton.setTag(appBean);
		}

		// The first row shows neither spacer.
		if (postion == 0)
		{
			spacerTop.setVisibility(View.GONE);
			spacerBottom.setVisibility(View.GONE);
		} else
		{
			spacerTop.setVisibility(View.VISIBLE);
			spacerBottom.setVisibility(View.VISIBLE);
		}

		if (extraLayout != null)
		{
			if (extracContainerShow)
			{
				extraLayout.setVisibility(View.VISIBLE);
				extraText.setText(getContext().getString(R.string.another_upgrade_and_ignore, extraCount));
			} else
			{
				extraLayout.setVisibility(View.GONE);
			}
		}

		bindInfo();
		appIcon.setId(appBean.getId());
		int pageId = -1;
		if (context instanceof BasicActivity)
		{
			pageId = ((BasicActivity) context).getPageId();
		}
		// 从缓存中取出数据
		CachedBitmap __cache = Cache.get(
				Cache.PIC_TYPE.LOCAL_APP_ICON,
				appBean.getPkname());
		if (__cache != null)
		{
			Logger.e("upgrate image get", "bean id:"+appBean.getId()+", bean apkname:"+appBean.getPkname());
			appIcon.setCachedBitmap(appBean.getId(), __cache, pageId);		} else { // 缓存中未取到数据
			// 获取apk里的icon
			String apkPackage = appBean.getPkname();
			Bitmap bitmap = null;
			if (apkPackage != null && apkPackage.length() > 0) {
				Drawable drawable = AppPackageHelper.getAppIcon(appBean.getPkname(), context);
				if ((null != drawable) && (drawable instanceof BitmapDrawable))
				{
					Bitmap b =  ((BitmapDrawable)drawable).getBitmap();
					bitmap = BitmapUtil.copyBitmap(b);
				}
			}
			if ( null != bitmap ) {
				// 构造出可以放入缓存中的数据
				CachedBitmap cache = new CachedBitmap(bitmap,
						pageId, appBean.getPkname(),
						Cache.PIC_TYPE.LOCAL_APP_ICON);
				appIcon.setCachedBitmap(appBean.getId(),cache, pageId);
				// 将此数据放入缓存中
				Cache.put(Cache.PIC_TYPE.LOCAL_APP_ICON,
						appBean.getPkname(), cache);
			} else {
				appIcon.setImageResource(R.drawable.aui_app_container_item_default_icon_normal);
			}

		}

		// The badge is hidden first; the state branches below show it again for signature types 1
		// and 2.
		badgeIcon.setVisibility(View.GONE);

		nameText.setText(appBean.getName());
		if (appBean.getName().contains("Google")){
			appBean.toString();
		}
		//版本号不是以数字开头时,就不加V
		String infoversionall1="";
		String infoversionall2="V";
		try
		{
			infoversionall1=appBean.getVersion();
			if(!TextUtils.isEmpty(infoversionall1))
			{
				Integer.parseInt(""+appBean.getVersion().charAt(0));
			}
			infoversionall1="V";
		}
		catch (NumberFormatException e) {
			infoversionall1="";
		}

		try
		{
			String newVersion=appBean.getNewversion();
				if(!TextUtils.isEmpty(newVersion))
				{
				Integer.parseInt(""+newVersion.charAt(0));
			}
		}
		catch (NumberFormatException e) {
			infoversionall2="";
		}

		String oldVersionStr = null;
		String newVersionStr = null;
		// When both version names match, the last three digits of the version codes are added to
		// tell them apart. For example, old code 1999 and new 2001 give 999 and 1; because 999 >
		// 1, the full new code 2001 is shown instead.
		if (appBean.getVersion() != null && appBean.getNewversion() != null
				&& appBean.getVersion().equalsIgnoreCase(appBean.getNewversion()))
		{
			int oldLast3 = lastDigitsOf(appBean.getVersioncode());
			int newLast3 = lastDigitsOf(appBean.getNewversioncode());

			if (oldLast3 > newLast3)
			{
				newLast3 = (int) appBean.getNewversioncode();
			}
			String oldLabel = "(" + oldLast3 + ")";
			// Long old labels are cut to ten characters including the code label. "1.2.3.4.5.6"
			// with "(456)" becomes "1.2.3...(456)" and loses the V prefix.
			if (appBean.getVersion().length() + oldLabel.length() > 10)
			{
				oldVersionStr = appBean.getVersion().substring(0,
						10 - oldLabel.length())
						+ "..." + oldLabel;
			} else
			{
				oldVersionStr = infoversionall1 + appBean.getVersion() + oldLabel;
			}

			newVersionStr = "<font color='#888888'>"+infoversionall2 + appBean.getNewversion() + "("
					+ newLast3 + ")" +"</font>";

		} else
		{
			// Without a code label the old version is cut to ten characters. A null version leaves
			// oldVersionStr non-null, but the null check before setText skips it.
			oldVersionStr = infoversionall1
					+ (appBean.getVersion() == null ? null
					: (appBean.getVersion().length() > 10 ?
					appBean.getVersion().substring(0, 10): appBean.getVersion()));
			newVersionStr = appBean.getNewversion() == null ? null
					: "<font color='#888888'>" + infoversionall2 +appBean.getNewversion()+"</font>";
		}

		if (appBean.getNewversion() != null && newVersionStr != null)
		{
			newVersionText.setText(Html.fromHtml(newVersionStr));
		}
		// 版本号
		if (appBean.getVersion() != null && oldVersionStr != null)
		{
			versionText.setText(oldVersionStr);
		}

		// Compact rows only show the action area; the full state machine below runs in normal mode
		// only.
		if (compact)
		{
			divider.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			actionLayout.setVisibility(View.VISIBLE);
			secondaryLayout.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
		}
		else
		{
			divider.setVisibility(View.VISIBLE);
			actionButton.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);

			actionButton.setEnabled(true);
			actionButton.setClickable(true);

			if (appBean.getDownLoadType() != 2
					|| appBean.getDownLoadType() != -2
					|| appBean.getDownLoadType() == 7
					|| appBean.getDownLoadType() == -3)
			{
				actionButton.setTextColor(0xffffffff);
				// For patch downloads the bar's primary progress marks the part already present,
				// and the secondary progress grows from there.
				if (appBean.getSignatureType() == 4)
				{
					progressBase = (int) (((appBean.getSize() - appBean.getPatchSize2()) / appBean
							.getSize()) * 100.0);
					progressBar.setProgress(progressBase);
					updateProgress();
				} else
				{
					progressBase = 0;
					progressBar.setProgress(0);
					progressBar
							.setSecondaryProgress(appBean.getTempprogressdata());
					// Type 8 is the finished state, so the bar is filled whatever percentage was
					// saved.
					if (appBean.getDownLoadType() == 8)
					{
						progressBar.setSecondaryProgress(100);
					}
				}
				updateSizeText();
			}

			if (appBean.getSignatureType() != 4
					&& appBean.getSignatureType() != 0
					&& (appBean.getDownLoadType() == -2
					|| appBean.getDownLoadType() == 2)
					)
			{
				badgeIcon.setVisibility(View.VISIBLE);
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);
			}
			// Each download type chooses the button text, its look, and which of the status or
			// action layouts is shown.
			if (appBean.getDownLoadType() == 0)
			{

				actionButton.setText(R.string.update);
				actionButton.setTextColor(0xffffffff);
				if (appBean.getSignatureType() == 1
						|| appBean.getSignatureType() == 2) {
					badgeIcon.setVisibility(View.VISIBLE);
				}
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_update_btn_selector);

				statusLayout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				secondaryLayout.setVisibility(View.GONE);
				sizeText.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hint's space in the layout, and
				// showUpdateAvailable then makes it visible with the current speed text.
				hintText.setVisibility(View.INVISIBLE);

				showUpdateAvailable();
			}
			else if (appBean.getDownLoadType() == -1)
			{
				actionButton.setText(R.string.installed);
				actionButton.setTextColor(context.getResources().getColor(R.color.disabled_text));
				actionButton.setBackgroundDrawable(null);
				actionButton.setClickable(false);
				statusLayout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				secondaryLayout.setVisibility(View.GONE);
				sizeText.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.INVISIBLE);
			}
			else if (appBean.getDownLoadType()  == 1
					|| appBean.getDownLoadType()  == -3)
			{
				if (appBean.getSignatureType() == 1
						|| appBean.getSignatureType() == 2) {
					badgeIcon.setVisibility(View.VISIBLE);
				}
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);
				actionButton.setTextColor(0xffffffff);
				actionButton.setText(R.string.downloading_retry);
				statusLayout.setVisibility(View.VISIBLE);
				actionLayout.setVisibility(View.GONE);
				secondaryLayout.setVisibility(View.GONE);
				sizeText.setVisibility(View.VISIBLE);
				hintText.setVisibility(View.INVISIBLE);
			}
			else if (appBean.getDownLoadType()  == 3)
			{
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_pause_btn_selector);
				actionButton.setText(R.string.downloading_pause);
				actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.aui_app_container_item_downloading_tv_selector));
				statusLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				secondaryLayout.setVisibility(View.VISIBLE);
				sizeText.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
			}
			else if (appBean.getDownLoadType()  == 2)
			{
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);
				actionButton.setText(R.string.downloading_resume);
				actionButton.setTextColor(-1);
				statusLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				secondaryLayout.setVisibility(View.VISIBLE);
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);
				sizeText.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
			}
			else if (appBean.getDownLoadType()  == -2)
			{
				if (appBean.getSignatureType() == 1
						|| appBean.getSignatureType() == 2) {
					badgeIcon.setVisibility(View.VISIBLE);
				}
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);
				actionButton.setTextColor(-1);
				if (appBean.isUpgradeListbean())
				{
					actionButton.setText(R.string.downloading_begin_update);
				}
				else
				{
					actionButton.setText(R.string.downloading_begin_app);
				}
				statusLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				secondaryLayout.setVisibility(View.VISIBLE);
				sizeText.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
			}
			else if (appBean.getDownLoadType()  == 8)
			{
				//下载完成
				actionButton.setTextColor(context.getResources().getColorStateList(R.drawable.aui_app_container_item_install_tv_selector));
				actionButton.setBackgroundDrawable(null);
				actionButton.setText(R.string.downloading_waiting_for_install);
				statusLayout.setVisibility(View.GONE);
				actionLayout.setVisibility(View.VISIBLE);
				secondaryLayout.setVisibility(View.VISIBLE);
				sizeText.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
			}
			else if (appBean.getDownLoadType()  == 7)
			{
				if (appBean.getSignatureType() == 1
						|| appBean.getSignatureType() == 2) {
					badgeIcon.setVisibility(View.VISIBLE);
				}
				actionButton
						.setBackgroundResource(R.drawable.aui_app_container_item_download_btn_selector);
				actionButton.setTextColor(0xffffffff);
				actionButton.setText(R.string.downloading_resume);
				// Type 7 is drawn like a paused download, and the bean is rewritten to type 2 so
				// later binds treat it as paused.
				appBean.setDownLoadType(2);
			}
		}
		//有下载任务则加入监听
		downloadInfo = null;
		if (!compact)
		{
			downloadInfo = AppDownloadManager.getInstance()
					.findDownloadInfo(appBean.getId());
			if (downloadInfo != null)
			{
				downloadInfo.setListener(this);
			}
		}
	}

	/**
	 * 提供设置监听的方法
	 * @param listener
	 */
	public final void setUninstallListener(SizeChangeListener listener)
	{
		uninstallListener = listener;
	}

	@Override
	public final void setSizeChangeEnabled(boolean enabled)
	{
		sizeChangeEnabled = enabled;
	}

	/**
	 * Secondary progress equals the base plus the saved percentage scaled by the patch's share of
	 * the full size, so a finished patch reaches about the full bar. Type 8 forces 100.
	 */
	public final void updateProgress()
	{
		int progress = (int) (progressBase + appBean.getTempprogressdata()
				* (appBean.getPatchSize2() / appBean.getSize()));
		progressBar.setSecondaryProgress(progress);
		if (appBean.getDownLoadType() == 8)
		{
			progressBar.setSecondaryProgress(100);
		}
	}

	//点击事件
	@Override
	public void onClick(View v) {
		if (appBean == null || selectedPackages == null) {
			return;
		}

		String packageName = appBean.getPkname();

		if (selectedPackages.containsKey(packageName) && selectedPackages.get(packageName)) {
			selectedPackages.remove(packageName);
		} else {
			selectedPackages.put(packageName, true);
		}
		bindInfo();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		appIcon = (AppIconImageView) findViewById(R.id.icon_iv);
		nameText = (TextView) findViewById(R.id.name_tv);
		versionText = (TextView) findViewById(R.id.version_tv);
		newVersionText = (TextView) findViewById(R.id.new_version_tv);
		sizeText = (TextView) findViewById(R.id.app_size);
		spacerTop = findViewById(R.id.spacer_top);
		spacerBottom = findViewById(R.id.spacer_bottom);
		actionButton = (Button) findViewById(R.id.action_btn);
		progressBar = (ProgressBar) findViewById(R.id.downloadingProgressForegroundBar);
		statusLayout = (LinearLayout)findViewById(R.id.status_layout);
		actionLayout = (LinearLayout)findViewById(R.id.btn_layout);
		hintText = (TextView)findViewById(R.id.hint_text);
		secondaryLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		clickArea = findViewById(R.id.item_layout);
		extraLayout = (LinearLayout)findViewById(R.id.extra_container);
		extraText = (TextView)extraLayout.findViewById(R.id.extra_text);
		detailButton = (TextView)findViewById(R.id.detail_btn);
		moreButton = (TextView)findViewById(R.id.more_btn);
		// Both links are underlined and anti-aliased so they read as links.
		detailButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		//消除字体间锯齿
		detailButton.getPaint().setAntiAlias(true);
		moreButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		moreButton.getPaint().setAntiAlias(true);
		//监听用来设置展开的
		moreArea = findViewById(R.id.more_container);
		moreArea.setOnClickListener(this);
		//更改gone visible
		statusText = (TextView)findViewById(R.id.status_text);
		updateInfoText = (TextView)findViewById(R.id.update_info_text);
		oldSizeText = (TextView)findViewById(R.id.old_size_text);
		patchSizeText = (TextView)findViewById(R.id.patch_size_text);
		bottomLayout = (RelativeLayout) findViewById(R.id.info_layout);

		dateText = (TextView) findViewById(R.id.date_text);
		expandIcon = (ImageView) findViewById(R.id.expand_icon);
		updateButtonText = context.getResources().getString(R.string.update);
		badgeIcon = (ImageView) findViewById(R.id.badge_appicon);
		divider = findViewById(R.id.divider);
	}

	/**
	 * When the row grows while the expand area is visible, the listener gets the growth, so a list
	 * can scroll to keep it in view. For example, 120 to 200 pixels reports 80. Shrinking reports
	 * nothing, and setSizeChangeEnabled(false) turns reports off.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if ( sizeChangeEnabled)
		{
			if (h > oldh && uninstallListener != null && moreArea != null && moreArea.getVisibility() == View.VISIBLE )
			{
				uninstallListener.onItemResized(clickArea, h - oldh );
			}
		}
	}

}
