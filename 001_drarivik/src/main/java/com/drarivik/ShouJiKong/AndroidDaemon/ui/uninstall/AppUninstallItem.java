/*
 * Renders one installed app as a list row with a checkbox, icon, name, size/version line and a
 * collapsible detail panel holding launch, settings and uninstall buttons. The adapter calls bind
 * for each position. bind fills the views from a ListAppBean and reopens the panel if this row's
 * package is the one held in the static selection. Icon clicks toggle the panel and move that
 * shared selection, and the next growth in height is reported once to the SizeChangeListener.
 * Uninstall clicks show a confirm dialog whose answer comes back through onButtonClick, which
 * either uninstalls directly or hands off to AppSwitchController with this row as its
 * ToggleCallback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.root.RootAccess;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppPackageHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogTag;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.applist.AppSwitchController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.applist.ToggleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.util.ArrayList;

public class AppUninstallItem extends LinearLayout
		implements View.OnClickListener, Checkable, DialogCallback,
		ToggleCallback {
	/**
	 * Told when a row's detail panel opens: the row, its position and the panel's height.
	 */
	public interface OnExpendViewOpen {
		void onExpendViewOpen(View view, int position, int height);
	}

	/**
	 * Shared by every row: the package whose detail panel is open. A recycled row that rebinds to
	 * that package reopens its panel, and rows for any other package show it closed.
	 */
	private static String selectedPkname = null;
	/**
	 * The row that last opened its panel. It may since have been rebound to another package, so
	 * onClick compares its bean before collapsing it.
	 */
	private static AppUninstallItem selectedItem = null;

	private ListAppBean bean = null;
	private View checkArea = null;
	private CheckBox checkBox = null;
	private AppIconImageView iconView = null;
	private TextView nameText = null;
	private TextView sizeVersionText = null;
	private ImageView arrowIcon = null;
	Button uninstallButton = null;
	private View detailPanel = null;
	private View launchButton = null;
	private View clearButton = null;
	private View upperDivider = null, lowerDivider = null, expandButton = null;
	CheckChangeListener checkListener = null;
	private SizeChangeListener sizeListener = null;
	/**
	 * Stays -1 until bind, and the checkbox listener reports nothing while it is negative.
	 */
	int position = -1;
	private CompoundButton.OnCheckedChangeListener checkChangeListener = null;
	/**
	 * Set when a click expands the panel and cleared once onSizeChanged reports the growth, so
	 * each expansion is reported at most once.
	 */
	private boolean pendingExpand = false;

	PendingTask pendingTask = null;

	public AppUninstallItem(Context context) {
		super(context);
	}

	public AppUninstallItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	public void toggle() {
		checkBox.setChecked(!checkBox.isChecked());
	}

	@Override
	protected void onFinishInflate() {
		checkArea = findViewById(R.id.checkbox_area);
		checkBox = (CheckBox) findViewById(R.id.checkbox);

		checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (null != checkListener && position >= 0) {
					checkListener.onItemChecked(isChecked, position);
				}
			}
		};
		// The checkbox takes no touches itself, because onClick toggles it from the whole check
		// area. Changes made through setChecked, including those from the adapter, still fire the
		// listener above.
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		checkBox.setClickable(false);

		iconView = (AppIconImageView) findViewById(R.id.app_icon_image);
		nameText = (TextView) findViewById(R.id.name_text);
		sizeVersionText = (TextView) findViewById(R.id.size_version_text);
		arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
		uninstallButton = (Button) findViewById(R.id.uninstall_button);
		detailPanel = findViewById(R.id.detail_panel);
		launchButton = findViewById(R.id.launch_button);
		clearButton = findViewById(R.id.clear_button);
		expandButton = findViewById(R.id.app_icon_area);
		expandButton.setOnClickListener(this);
		uninstallButton.setOnClickListener(this);
		launchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		checkArea.setOnClickListener(this);

		upperDivider = findViewById(R.id.upper_divider);
		lowerDivider = findViewById(R.id.lower_divider);
	}

	/**
	 * Fills the row for one list position. The view is recycled, so the panel, button and divider
	 * states are set again on every call.
	 */
	public final void bind(ListAppBean bean, int position) {
		this.bean = bean;
		this.position = position;

		if (this.bean != null) {
			AppIconImageView imgView = iconView;
			ListAppBean bindBean = this.bean;
			imgView.setId(bindBean.getId());
			Bitmap iconBitmap = null;

			// Page id of the hosting BasicActivity, or -1 for any other context; it is stored with
			// the icon.
			int pageId = -1;
			Context cxt = getContext();
			if (cxt instanceof BasicActivity) {
				pageId = ((BasicActivity) cxt).getPageId();
			}
			CachedBitmap cacheBitmap = null;
			// Icons are cached by package name, so rows for the same package share one bitmap.
			cacheBitmap = Cache.get(Cache.PIC_TYPE.LOCAL_APP_ICON,
					bindBean.getPkname());
			if (cacheBitmap != null) {
				Logger.e("upgrate image get",
						"bean id:"+bindBean.getId()+", bean apkname:"+bindBean.getPkname());
 				imgView.setCachedBitmap(bindBean.getId(), cacheBitmap, pageId);
			} else {
				Drawable d = null;
				if (bindBean.getPkname() != null
						&& bindBean.getPkname().length() > 0) {
					d = AppPackageHelper.getAppIcon(this.bean.getPkname(),
 							getContext());
					// Only bitmap-backed icons are copied and cached. Other drawables and empty
					// package names fall back to the default icon with nothing cached, so the
					// lookup runs again on the next bind.
					if (d != null && d instanceof BitmapDrawable) {
						iconBitmap = BitmapUtil.copyBitmap(((BitmapDrawable) d).getBitmap());
					}
				}
				if (iconBitmap != null) {
					CachedBitmap newBitmap = new CachedBitmap(
							iconBitmap, pageId, bindBean.getPkname(), Cache.PIC_TYPE.LOCAL_APP_ICON);
					imgView.setCachedBitmap(bindBean.getId(), newBitmap, pageId);
					Cache.put(Cache.PIC_TYPE.LOCAL_APP_ICON, bindBean.getPkname(), newBitmap);
				} else {
					imgView.setImageResource(R.drawable.default_icon);
				}
			}

			if (this.bean.getName() != null) {
				nameText.setText(this.bean.getName());
			}
			if (this.bean.getVersion() != null) {
				String sizeText;
				// Beans without a source apk URL always show 0.1M.
				if (this.bean.getSoureApkUrl() == null) {
					sizeText = "0.1M";
				} else {
					// size in MB rounded to one decimal, at least 0.1
					long size = this.bean.getSizeInt();
					// Example: 1,572,864 bytes is 1.5 MB, times 10 rounds to 15, giving "1.5M  V"
					// plus the version. 10,000 bytes rounds to 0.0 and is shown as 0.1.
					double sizeMb = 0.0;
					if (size > 0L) {
						sizeMb = Math.round(size / 1024.0 / 1024.0 * 10.0) / 10.0;
					}
					sizeText = (sizeMb <= 0.0 ? 0.1 : sizeMb) + "M";
				}
				sizeVersionText.setText(new StringBuilder()
						.append(sizeText)
						.append("  V").append(this.bean.getVersion())
						.toString());
			}
			if (selectedPkname != null
					&& selectedPkname.equals(this.bean.getPkname())) {
				setDetailVisible(View.VISIBLE);
			} else {
				setDetailVisible(View.GONE);
			}
			// An uninstall already running for this bean keeps the button disabled across rebinds.
			if (this.bean.isAtuoUninstalling()) {
				uninstallButton.setText(R.string.uninstalling);
				uninstallButton.setEnabled(false);
			} else {
				uninstallButton.setText(R.string.app_uninstall);
				uninstallButton.setEnabled(true);
			}

			// The first row shows neither divider.
			int vis = (this.position == 0) ? View.GONE : View.VISIBLE;
			upperDivider.setVisibility(vis);
			lowerDivider.setVisibility(vis);
		}
	}

	/**
	 * Handles clicks from the icon area, launch, settings, uninstall and check area buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_icon_area: {
			// A closed panel means this click opens it.
			boolean isExpand = (detailPanel.getVisibility() == View.GONE);
			setDetailVisible(isExpand ? View.VISIBLE : View.GONE);
			if (isExpand) {
				// Collapse the previously opened row only if it still shows the selected package.
				// A recycled row now holding another app is left alone.
				if (selectedItem != null && selectedPkname != null) {
					String itemPkname = (selectedItem.bean == null) ? null
							: selectedItem.bean.getPkname();
					if (selectedPkname.equals(itemPkname)) {
						selectedItem.setDetailVisible(View.GONE);
					}
				}
				if (this.bean != null) {
					selectedPkname = this.bean.getPkname();
				}
				selectedItem = this;
				pendingExpand = true;
			} else {
				// Closing clears the shared selection, so no row reopens its panel on rebind.
				clearSelection();
			}
		}
			break;
		case R.id.launch_button:
			if (this.bean != null) {
				try {
					// Launch failures are logged and otherwise ignored.
					AppTaskHelper.launchApp(this.bean.getPkname(), getContext());
				} catch (Exception e) {
					Logger.logException("AppUninstallItem", e);
				}
			}
			break;
		case R.id.clear_button:
			if (this.bean != null) {
				AppTaskHelper.openAppSettings(getContext(),
						this.bean.getPkname());
			}
			break;
		case R.id.uninstall_button:
			// No second dialog while the bean is already uninstalling.
			if (this.bean != null && !this.bean.isAtuoUninstalling()) {
				localUninstall(this.bean, uninstallButton);
			}
			break;
		case R.id.checkbox_area:
			checkBox.setChecked(!checkBox.isChecked());
			break;
		default:
			break;
		}
	}

	/**
	 * Forgets the open row; because the state is static, this affects every row.
	 */
	public static void clearSelection() {
		selectedPkname = null;
		selectedItem = null;
	}

	/**
	 * Asks for confirmation on the top activity, and shows nothing if there is none or it is
	 * finishing. The bean and button travel in the dialog tag and come back in onButtonClick.
	 */
	private void localUninstall(ListAppBean bean, Button button) {
		if (bean != null) {
			Activity cxt = UiManager.getInstance().getTopActivity();
			if (cxt != null && !cxt.isFinishing()) {
				DialogParams params = new DialogParams();
				params.title = cxt.getString(R.string.app_uninstall_title);
				params.message = cxt.getString(
						R.string.app_uninstall_content, bean.getName());
				params.rightText = cxt.getString(R.string.ok);
				params.leftText = cxt.getString(R.string.cancel);
				DialogTag tag = new DialogTag();
				tag.data = bean;
				tag.button = button;
				params.extra = tag;
				DialogUtil.showConfirmDialog(cxt, params, this);
			}
		}
	}

	/**
	 * Receives the confirm dialog's answer. Only the right (OK) button acts, and the bean comes
	 * from the DialogTag filled in by localUninstall.
	 */
	@Override
	public final void onButtonClick(ClickButton button, Object tag,
			int checkStatus) {
		Object data = null;
		Button targetButton = null;
		if (tag instanceof DialogTag) {
			targetButton = ((DialogTag) tag).button;
			data = ((DialogTag) tag).data;
		}
		switch (button) {
		case right: {
			// Three conditions send the request to AppSwitchController, which shows its own
			// dialog, and nothing is uninstalled here: the device has a su binary, debug mode is
			// off, and prefs still ask for the auto-uninstall tip.
			if (RootAccess.hasSuBinary()) {
				if (!ApkPathHelper.debugMode) {
					if (AppPrefs.shouldPopAutoUninstallTips()) {
						AppSwitchController c = new AppSwitchController(
								(ListAppBean) data, this);
						c.showConfirmDialog(targetButton);
						return;
					}
				}
			}
			ensurePendingTask();
			// Otherwise uninstall through AppTaskHelper. The button is disabled only if the bean
			// is now flagged as uninstalling.
			AppTaskHelper
					.uninstallApp(getContext(), (ListAppBean) data, uninstallButton);
			if (this.bean.isAtuoUninstalling()) {
				uninstallButton.setText(R.string.uninstalling);
				uninstallButton.setEnabled(false);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the empty PendingTask marker once and keeps it for the life of the row.
	 */
	final void ensurePendingTask() {
		if (pendingTask == null) {
			pendingTask = new PendingTask() {
			};
		}
	}

	/**
	 * Swaps the arrow icon to match. On opening, it hides the launch button for packages without a
	 * launch intent; it reads the bean, so it needs a bound row.
	 */
	private void setDetailVisible(int visible) {
		int resid = (visible == View.GONE) ? R.drawable.app_expand_button
				: R.drawable.app_collape_button;
		detailPanel.setVisibility(visible);
		arrowIcon.setImageResource(resid);
		if (visible == View.VISIBLE) {
			if (!isHasLauncher()) {
				launchButton.setVisibility(View.GONE);
			} else {
				launchButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void setSizeListener(SizeChangeListener callback) {
		sizeListener = callback;
	}

	public final void setCheckListener(CheckChangeListener checkListener) {
		this.checkListener = checkListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only growth while the panel is open counts. Example: a height change from 120 to 200
		// reports 80, with the icon area as the view.
		if (h > oldh && sizeListener != null && detailPanel != null
				&& detailPanel.getVisibility() == View.VISIBLE) {
			if (pendingExpand) {
				sizeListener.onItemResized(expandButton, h - oldh);
				pendingExpand = false;
			}
		}
	}

	/**
	 * True when the package manager returns a launch intent for the bound package.
	 */
	private boolean isHasLauncher() {
		boolean isHas = false;
		Context cxt = getContext();
		String pkname = bean.getPkname();
		if (cxt != null && pkname != null) {
			isHas = (cxt.getPackageManager().getLaunchIntentForPackage(pkname) != null);
		}
		return isHas;
	}

	/**
	 * Disables the button at once, then starts the uninstall after 1200 ms. The button state is
	 * set again inside the runnable because a bind in the meantime may have restored it.
	 */
	@Override
	public final void enableApp(ListAppBean bean) {
		if (bean != null) {
			uninstallButton.setText(R.string.uninstalling);
			uninstallButton.setEnabled(false);
			UiManager.getInstance().postRunnableDelayed(new Runnable() {
				private final ListAppBean targetBean = bean;

				@Override
				public void run() {
					uninstallButton.setText(R.string.uninstalling);
					uninstallButton.setEnabled(false);
					ensurePendingTask();
					AppTaskHelper.uninstallApp(getContext(),
							targetBean, uninstallButton);
				}
			}, 1200);
		}
	}

	/**
	 * Uninstalls right away, without the delay or button change that enableApp uses.
	 */
	@Override
	public final void disableApp(ListAppBean bean) {
		if (bean != null) {
			AppTaskHelper.uninstallApp(getContext(), bean, uninstallButton);
		}
	}

	@Override
	public final void enableQueues(ArrayList<BaseQueue> queueList) {

	}

	@Override
	public final void disableQueues(ArrayList<BaseQueue> queueList) {

	}

}
