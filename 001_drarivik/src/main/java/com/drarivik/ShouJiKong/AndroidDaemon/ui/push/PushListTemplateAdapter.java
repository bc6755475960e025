/*
 * Adapter for a list of apps pushed to the user: row 0 is drawn by a PushListTemplateTopItemView
 * and every other row by a NormalAppItemView, each bound to a ListAppBean from beanList. Each
 * row's action button carries its bean, position and holder as tags, so onClick can choose
 * install, open or upgrade from the bean's download and signature types, record the click path in
 * the MapPath, and start a download with an icon animation. Tapping a row opens the detail page
 * through UiInstance. The constructor registers a download-progress observer and an upgrade
 * listener that keep beans current and refresh the list, and clear() unregisters both. Data
 * arrives through notifyDataSetChanged(Object), which replaces the list, or through addData, which
 * appends to it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.IMicroService.Mobile.SPhoneHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.DownloadAnimation;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeAdapter;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushListTemplateAdapter extends BaseAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Used to build rows, show toasts and navigate; onItemClick casts it to Activity, so it must
	 * be one.
	 */
	private Context mContext;
	/**
	 * Null until notifyDataSetChanged(Object) assigns it; getCount reports 0 while it is null or
	 * empty.
	 */
	public ArrayList<ListAppBean> beanList;
	/**
	 * Click-path tracker whose current value is set before its encoded path is copied onto a bean
	 * or passed to the detail page.
	 */
	private MapPath mMapPath;
	private static final String TAG = PushListTemplateAdapter.class
			.getSimpleName();
	/**
	 * Beans flagged as upgrade items, collected by getUpgradeList and handed to
	 * AppLoader.filterUpgrade when the upgrade check finishes.
	 */
	private ArrayList<ListAppBean> upgradeBeanList = new ArrayList<ListAppBean>();
	private NormalAppAdapter.PopupWindowImpl mImpl = null;
	/**
	 * Passed unchanged to every row's build call; the owner changes it through setIsScrollOver.
	 */
	private boolean mIsScrollOver = true;

	public PushListTemplateAdapter(Context context, MapPath mapPath,
			NormalAppAdapter.PopupWindowImpl popuwindowimpl) {

		this.mContext = context;
		this.mImpl = popuwindowimpl;
		this.mMapPath = mapPath;
		// Both observers stay registered until clear() is called.
		DownloadAppReceiver.regObserver(dar);
		AppLoader.getInstance().registerUpgradeAppLisener(ual);

	}

	@Override
	public int getCount() {
		if (beanList != null && beanList.size() > 0) {
			return beanList.size();
		}

		return 0;

	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing, but beanList itself must already
		// be set.
		if (position >= 0 && position < beanList.size()) {
			return beanList.get(position);
		}
		return null;

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * A recycled view is rebound only when its tag holds the holder class that the position needs;
	 * otherwise a fresh view replaces it. Either way, the action button is re-tagged afterwards.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		TopViewHolder topViewHolder = null;

		ListAppBean currentItem = (ListAppBean) getItem(position);

		if (convertView == null) {
			if (position == 0) {

				PushListTemplateTopItemView plt = new PushListTemplateTopItemView(mContext);
				plt.build(currentItem, mIsScrollOver);

				topViewHolder = new TopViewHolder();

				topViewHolder.mView = plt;

				convertView = plt;

				convertView.setTag(topViewHolder);

			} else {

				NormalAppItemView av = new NormalAppItemView(mContext);

				av.build(currentItem, mIsScrollOver);

				viewHolder = new ViewHolder();
				viewHolder.mView = av;
				convertView = av;

				convertView.setTag(viewHolder);
			}
		} else {
			Object o = convertView.getTag();

			// The adapter keeps BaseAdapter's single view type, so the list may pass back a view
			// of the other kind; the tag's class decides whether it can be reused.
			if (position == 0) {
				if (o instanceof TopViewHolder) {

					topViewHolder = (TopViewHolder) convertView.getTag();
					topViewHolder.mView.build(currentItem, mIsScrollOver);
				} else {
					PushListTemplateTopItemView plt = new PushListTemplateTopItemView(mContext);
					plt.build(currentItem, mIsScrollOver);
					topViewHolder = new TopViewHolder();
					topViewHolder.mView = plt;
					convertView = plt;
					convertView.setTag(topViewHolder);
				}

			} else {

				if (o instanceof ViewHolder) {
					viewHolder = (ViewHolder) convertView.getTag();
					viewHolder.mView.build(currentItem, mIsScrollOver);

				} else {

					NormalAppItemView av = new NormalAppItemView(mContext);
					av.build(currentItem, mIsScrollOver);
					viewHolder = new ViewHolder();
					viewHolder.mView = av;
					convertView = av;
					convertView.setTag(viewHolder);

				}

			}

		}

		// The tag keys must match those read in onClick: R.id.app_install_btn holds the bean,
		// R.id.app_name the position, and the untagged slot the holder. Re-tagging on every bind
		// keeps a recycled button pointing at its current row.
		if (position == 0) {

			topViewHolder.app_install_Button = topViewHolder.mView
					.getClickButton();
			topViewHolder.app_install_Button.setTag(R.id.app_install_btn,
					currentItem);
			topViewHolder.app_install_Button.setTag(R.id.app_name, new Integer(
					position));
			topViewHolder.app_install_Button.setTag(topViewHolder);

			topViewHolder.app_install_Button.setOnClickListener(this);
			
			// Only the top row gets checkViewStatus; both row kinds set their divider from the
			// position.
			topViewHolder.mView.checkViewStatus();
			topViewHolder.mView.setDivider(position);

		} else {

			viewHolder.app_install_Button = viewHolder.mView.getClickButton();
			viewHolder.app_install_Button.setTag(R.id.app_install_btn,
					currentItem);
			viewHolder.app_install_Button.setTag(R.id.app_name, new Integer(
					position));
			viewHolder.app_install_Button.setTag(viewHolder);
			viewHolder.app_install_Button.setOnClickListener(this);

			viewHolder.mView.setDivider(position);
		}

		return convertView;

	}

	/**
	 * Holder for ordinary rows, stored as the tag of both the row view and its button.
	 */
	private static class ViewHolder {

		public NormalAppItemView mView;
		public Button app_install_Button;
	}

	/**
	 * Holder for row 0. Its button is typed as a plain View.
	 */
	private static class TopViewHolder {

		public PushListTemplateTopItemView mView;
		public View app_install_Button;
	}

	// 判断该应用是否安装了，返回已安装的versionCode，未安装返回-1
	private int isHasInstalled(String pkname) {

		// Walks every installed package and stops at the first name match. Returns -1 when nothing
		// matches or when the package query throws a RuntimeException.
		int versionCode = -1;
		try {

			PackageInfo packInfo = null;

			List<PackageInfo> listAppPack = DaemonApplication.mContext
					.getPackageManager().getInstalledPackages(4096);

			for (Iterator<PackageInfo> iterator = listAppPack.iterator(); iterator
					.hasNext();) {

				packInfo = iterator.next();
				if (packInfo != null && packInfo.packageName.equals(pkname)) {

					versionCode = packInfo.versionCode;
					break;
				}

			}

		} catch (RuntimeException ee) {
			ee.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Appends only when a list already exists; getUpgradeList then scans the whole of beanList,
	 * not just obj.
	 */
	public void addData(ArrayList<ListAppBean> obj) {
		if (this.beanList != null) {
			beanList.addAll(obj);
		}
		getUpgradeList(beanList);
		notifyDataSetChanged();
	}

	/**
	 * Besides emptying both lists, this detaches the observers, so progress and upgrade events no
	 * longer reach this adapter.
	 */
	public void clear() {
		if (this.beanList != null) {
			this.beanList.clear();
		}
		if (this.upgradeBeanList != null) {
			this.upgradeBeanList.clear();
		}
		DownloadAppReceiver.unRegObserver(dar);
		AppLoader.getInstance().unregisterUpgradeAppLisener(ual);
	}

	public void setIsScrollOver(boolean is) {
		mIsScrollOver = is;
	}

	public boolean getIsScrollOver() {
		return mIsScrollOver;
	}

	/**
	 * Takes the caller's list as the data itself. A null obj leaves the adapter empty, and a
	 * non-ArrayList object throws ClassCastException. The upgrade list is emptied before it is
	 * rebuilt.
	 */
	public void notifyDataSetChanged(Object obj) {
		beanList = (ArrayList<ListAppBean>) obj;
		Log.debug(TAG, "getView position notifyDataSetChanged........");
		if (this.upgradeBeanList != null) {
			upgradeBeanList.clear();
		}
		getUpgradeList(beanList);
		this.notifyDataSetChanged();

	}

	/**
	 * Uses the three tags set in getView to find the bean, its row and its holder.
	 */
	public void onClick(View v) {
		BasicActivity.hideInputMethod(mContext, v);
		ListAppBean bean = (ListAppBean) v.getTag(R.id.app_install_btn);

		int position = ((Integer) v.getTag(R.id.app_name)).intValue();

		// 更新操作
		if (bean.isUpgradeListbean()) {

			// An upgrade click sets action 5 and path value 11; a new download sets action 3 and
			// path value 9.
			bean.setAction(5);
			mMapPath.setCurrentPathValue(11);
		} else
			// 新下载
			{
			bean.setAction(3);
			mMapPath.setCurrentPathValue(9);
		}
		bean.setTab1(mMapPath.getFirstPathKey());
		bean.setPath(mMapPath.encodePaths());
		// Stored 1-based, so row 0 records position 1. The download time is stored in seconds.
		bean.setPosition(position + 1);
		bean.setDownloadTime(System.currentTimeMillis() / 1000);

		ViewHolder viewHolder = null;
		TopViewHolder topViewHolder = null;

		Object o = v.getTag();

		// The holder's class decides which icon type supplies the animation start point.
		if (o instanceof ViewHolder) {
			viewHolder = (ViewHolder) o;

		} else {

			topViewHolder = (TopViewHolder) o;

		}
		// --------------------安装---------------------------
		if (bean.getDownLoadType() == 2) {
			// 有升级
			if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
				// For download type 2, an upgrade bean with signature type 1 or 2 gets a
				// confirmation dialog that has no download callback or animation. Any other bean
				// is installed straight from its local file.
				AppUpgradeAdapter
						.showNotifyDialog(bean,
								R.string.upgrade_notify_content4,
								R.string.install_continue,
								R.string.install_cancel, null, null, null,
								mMapPath);
			} else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
				AppUpgradeAdapter
						.showNotifyDialog(bean,
								R.string.upgrade_notify_content3,
								R.string.install_continue,
								R.string.install_cancel, null, null, null,
								mMapPath);
			} else {
				// 直接安装
				boolean isInstalled = CAppTask.installApk(
						mContext,
						new InstallInfo(bean.getId(), CConstant
								.getFilePathByName(bean), null));
				// When installing from the local file fails, the app is downloaded again.
				if (!isInstalled) {

					if (viewHolder != null) {
						DownLoadAppManager.getInstance().startDownloadTask(
								bean, mImpl,
								getAnimationPosParam(viewHolder));
					} else {
						DownLoadAppManager.getInstance().startDownloadTask(
								bean, mImpl,
								getAnimationPosParam(topViewHolder));
					}

				}
			}

			// ---------------打开------------------------
		} else if (bean.getDownLoadType() == 3) {

			// Type 3 falls back in stages: open the app, else install the local file, else
			// download it.
			boolean isOpened = CAppTask.openApp(bean.getPkname(), mContext);
			if (!isOpened) {

				boolean isInstalled = CAppTask.installApk(
						mContext,
						new InstallInfo(bean.getId(), CConstant
								.getFilePathByName(bean), null));
				if (!isInstalled) {
					if (viewHolder != null) {
						DownLoadAppManager.getInstance().startDownloadTask(
								bean, mImpl,
								getAnimationPosParam(viewHolder));
					} else {
						DownLoadAppManager.getInstance().startDownloadTask(
								bean, mImpl,
								getAnimationPosParam(topViewHolder));
					}

				}
			}
			// --------------------更新---------------------------
		} else if (bean.getDownLoadType() == -2) {

			// 有升级
			if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {

				// 先判断手机SDK版本
				if (bean.getmMinsdkVersion() > SPhoneHelper.getPhoneSDKByInt()) {
					// Every type -2 branch checks the minimum SDK first; for example, a bean
					// needing 21 on a phone reporting 19 only shows a toast.
					Toast.makeText(mContext, R.string.sdk_low_tips,
							Toast.LENGTH_SHORT).show();
				} else if (viewHolder != null) {
					// The dialog receives mImpl and the animation point so that confirming can
					// start the download the same way a direct start does.
					AppUpgradeAdapter.showNotifyDialog(bean,
							R.string.upgrade_notify_content2,
							R.string.upgrade_continue, R.string.upgrade_cancel,
							mImpl, getAnimationPosParam(viewHolder), null,
							mMapPath);
				} else {
					AppUpgradeAdapter.showNotifyDialog(bean,
							R.string.upgrade_notify_content2,
							R.string.upgrade_continue, R.string.upgrade_cancel,
							mImpl, getAnimationPosParam(topViewHolder), null,
							mMapPath);
				}
			} else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {

				// 先判断手机SDK版本
				if (bean.getmMinsdkVersion() > SPhoneHelper.getPhoneSDKByInt()) {
					Toast.makeText(mContext, R.string.sdk_low_tips,
							Toast.LENGTH_SHORT).show();
				} else if (viewHolder != null) {
					AppUpgradeAdapter.showNotifyDialog(bean,
							R.string.upgrade_notify_content1,
							R.string.upgrade_continue, R.string.upgrade_cancel,
							mImpl, getAnimationPosParam(viewHolder), null,
							mMapPath);
				} else {
					AppUpgradeAdapter.showNotifyDialog(bean,
							R.string.upgrade_notify_content1,
							R.string.upgrade_continue, R.string.upgrade_cancel,
							mImpl, getAnimationPosParam(topViewHolder), null,
							mMapPath);
				}
			} else {

				// A type -2 bean that is not an upgrade item, or has another signature type,
				// downloads directly once the SDK check passes.
				if (bean.getmMinsdkVersion() > SPhoneHelper.getPhoneSDKByInt()) {
					Toast.makeText(mContext, R.string.sdk_low_tips,
							Toast.LENGTH_SHORT).show();
				} else if (viewHolder != null) {
					DownLoadAppManager.getInstance().startDownloadTask(bean,
							mImpl, getAnimationPosParam(viewHolder));
				} else {
					DownLoadAppManager.getInstance().startDownloadTask(bean,
							mImpl, getAnimationPosParam(topViewHolder));
				}

			}
		}
		// Refreshes after every click, including download types that match no branch.
		notifyDataSetChanged();

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Uses id rather than position; getItemId returns the adapter position, so id indexes
		// beanList directly.
		int realPosition = (int) id;
		ListAppBean bean = (ListAppBean) getItem(realPosition);
		if (bean != null) {
			Log.info(TAG, "onItemClick！" + bean.getId());
			AppDetailParam param = new AppDetailParam();
			param.setId(bean.getId());
			param.setCatalog(bean.getCatalog());
			param.setDownloadType(bean.getDownLoadType());
			param.setPosition(realPosition + 1);

			// A non-null parent means the page sits inside a tab-group activity, which then
			// performs the navigation.
			Activity activity = ((Activity) mContext).getParent();
			if (mMapPath != null) {
				mMapPath.setCurrentPathValue(2);
			}

			if (activity != null) {
				// 使用tabgroup-》activity身份跳转到详情页
				UiInstance.getInstance().activeView(1, 1, param, mMapPath,
						activity);

			} else {
				// 使用子activity身份跳转到详情页，也就是从别的页面跳转，而不是本页面
				UiInstance.getInstance().activeView(1, 1, param, mMapPath,
						(Activity) mContext);

			}

		}
	}

	/**
	 * Only upgradefinish does work; update is left empty.
	 */
	private AppLoader.UpgradeAppListener ual = new AppLoader.UpgradeAppListener() {

		public void update() {
		}

		public void upgradefinish() {

			// Hands the collected upgrade beans to AppLoader, then redraws with whatever it
			// changed.
			AppLoader.getInstance().filterUpgrade(upgradeBeanList);

			notifyDataSetChanged();

		}

	};

	/**
	 * Receives download progress and updates every bean that matches by id or by package name.
	 */
	private DownloadAppReceiver.IProgressListener dar = new DownloadAppReceiver.IProgressListener() {

		public void progressListener(int progressdata, String pkname, int id,
				int downloadType) {

			if (beanList != null) {
				for (ListAppBean bean : beanList) {


					// An id of -1 never matches, and a null or empty package name is ignored, so
					// either key alone can identify the bean.
					if ((bean != null && id != -1 && bean.getId() == id)
							|| (pkname != null && pkname.length() > 0 && pkname
									.equals(bean.getPkname()))) {

						bean.setTempprogressdata(progressdata);
						bean.setDownLoadType(downloadType);

						// Type 3 means installed: the bean takes the version now on the device, or
						// -1 if the package is not found. A success toast appears only when
						// CConstant.isGetRoot is set.
						if (downloadType == 3) {
							// 安装成功后修改versionCode
							int versioncode = isHasInstalled(bean.getPkname());
							bean.setVersioncode(versioncode);
							if (CConstant.isGetRoot) {
								BasicActivity.showToast(mContext.getString(
										R.string.app_install_success,
										bean.getName()), Toast.LENGTH_SHORT);
							}

						} else if (downloadType == -2) {

							// An upgrade counts as done when the installed version equals the
							// bean's version; for example, 12 and 12 clears the upgrade flag and
							// turns the bean into an openable app (type 3).
							int versioncode = isHasInstalled(bean.getPkname());
							if (bean.getVersioncode() == versioncode) {
								bean.setUpgradeListbean(false);
								bean.setDownLoadType(3);
							}
						}
						Log.debug(TAG, "downloadtype-->"
								+ bean.getDownLoadType() + "upgrade-->"
								+ bean.isUpgradeListbean());

						// The refresh runs once per matching bean, and not at all while the detail
						// page is showing.
						if (!UiInstance.getInstance().isDetailShow()) {
							notifyDataSetChanged();
						}

					}
				}

			}

		}

	};

	/**
	 * Only appends, so a caller that wants a fresh list must clear upgradeBeanList first, as
	 * notifyDataSetChanged(Object) does.
	 */
	private void getUpgradeList(ArrayList<ListAppBean> beanList) {
		if (beanList == null || this.upgradeBeanList == null) {

			return;
		}

		for (int i = 0; i < beanList.size(); i++) {
			if (beanList.get(i).isUpgradeListbean()) {
				upgradeBeanList.add(beanList.get(i));

			}
		}
	}
	
	/**
	 * Builds the animation start point from the icon's screen position, size and bitmap. It
	 * returns null when there is no holder or no icon, and that null is what startDownloadTask
	 * then receives.
	 */
	private DownloadAnimation.AnimationPosParam getAnimationPosParam(
			ViewHolder viewHolder) {
		DownloadAnimation.AnimationPosParam param;

		if (viewHolder == null) {
			param = null;
		} else {

			AppIconImageViewNew imageView = viewHolder.mView.getIconImg();
			int[] position = new int[2];

			if (imageView != null) {
				imageView.getLocationOnScreen(position);

				param = new DownloadAnimation.AnimationPosParam(position[0],
						position[1], imageView.getWidth(),
						imageView.getHeight(), imageView.getImageBitmap());
			} else {
				param = null;
			}

		}

		return param;

	}

	/**
	 * Version for the top row, which takes the icon's drawable instead of a bitmap.
	 */
	private DownloadAnimation.AnimationPosParam getAnimationPosParam(
			TopViewHolder viewHolder) {
		DownloadAnimation.AnimationPosParam param;

		if (viewHolder == null) {
			param = null;
		} else {
			AppIconImageView imageView = viewHolder.mView.getIconImg();
			int[] position = new int[2];

			if (imageView != null) {
				imageView.getLocationOnScreen(position);

				param = new DownloadAnimation.AnimationPosParam(position[0],
						position[1], imageView.getWidth(),
						imageView.getHeight(), imageView.getDrawable());
			} else {
				param = null;
			}

		}

		return param;

	}

}
