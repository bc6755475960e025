/*
 * Backs a list that mixes app rows with topic rows, both stored in one flat beanList. addTopicBean
 * queues topics, and addData appends a batch of apps, splicing queued topics in and recording
 * their indexes in mSeparatorsSet. getItemViewType and the rank arithmetic in getView, onItemClick
 * and onClick all read that set, so it must stay in step with beanList. The constructor registers
 * a download-progress observer that updates matching app beans and redraws. clear unregisters it.
 * Row taps open a topic or app detail view, while the install button runs the open, install,
 * download or upgrade flow chosen by the bean's download type.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Context;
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
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.DownloadAnimation;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeAdapter;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeSet;

public class ToptenAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = ToptenAdapter.class.getSimpleName();
	private Context mContext;
	private static final int TYPE_TOPIC_ITEM = 0;
	private static final int TYPE_LIST_ITEM = 1;
	private static final int TYPE_TOTAL_NUM = 2;

	/**
	 * Flat row list in display order, holding ListAppBean and TopicBean objects mixed together.
	 */
	private ArrayList<Object> beanList = new ArrayList<Object>();
	/**
	 * Topics waiting to be placed; addData takes them from the head, one per insertion point.
	 */
	private LinkedList<TopicBean> topiclist = new LinkedList<TopicBean>();

	private MapPath mMapPath = null;
	/**
	 * Indexes in beanList that hold a topic. Its headSet(p).size() is the number of topics above
	 * row p, which turns a row index into an app-only index.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private NormalAppAdapter.PopupWindowImpl impl = null;
	
	/**
	 * Forwarded to every item build call; the adapter itself never reads it.
	 */
	private boolean isScrollOver = true;
	
	public void setIsScrollOver(boolean is){
		isScrollOver = is;
	}
	
	public boolean getIsScrollOver(){
		return isScrollOver;
	}
	
	/**
	 * Matches a list app either by download id (when id is not -1) or by non-empty package name,
	 * so an event can hit a bean through either key.
	 */
	private DownloadAppReceiver.IProgressListener dar = new DownloadAppReceiver.IProgressListener() {
		@Override
		public void progressListener(int progressdata, String pkname, int id,
				int downloadType) {
			if (beanList != null){
				for (Object tmpBean : beanList) {
					if (tmpBean instanceof ListAppBean) {
						ListAppBean bean = (ListAppBean) tmpBean;
						if ((bean != null && id != -1 && bean.getId() == id)
								|| (pkname != null && pkname.length() > 0 && pkname
										.equals(bean.getPkname()))) {
							bean.setTempprogressdata(progressdata);
							bean.setDownLoadType(downloadType);
							// For 3, the app is treated as installed: the bean's version code is
							// refreshed from the device, and the success toast is shown only when
							// CConstant.isGetRoot is set.
							if (downloadType == 3) {
								int versionCode = UIutil
										.isHasInstalled(bean.getPkname(),
												DaemonApplication.mContext);
								bean.setVersioncode(versionCode);
								if (CConstant.isGetRoot) {
									BasicActivity
											.showToast(
													mContext.getString(
															R.string.app_install_success,
															bean.getName()),
													0);
								}
							} else if (downloadType == -2) {
								// For -2, if the installed version already equals the bean's
								// version code, the upgrade flag is dropped and the bean is
								// switched to 3, so onClick will open it instead of upgrading.
								int versionCode = UIutil
										.isHasInstalled(bean.getPkname(),
												DaemonApplication.mContext);
								if (bean.getVersioncode() == versionCode) {
									bean.setUpgradeListbean(false);
									bean.setDownLoadType(3);
								}
							}

							Log.debug(TAG,
									"downloadtype-->" + bean.getDownLoadType()
											+ "upgrade-->"
											+ bean.isUpgradeListbean());
							// Skips the redraw while a detail view is up; the bean fields are
							// still updated, so the next redraw shows them.
							if (!UiInstance.getInstance().isDetailShow()) {
								notifyDataSetChanged();
							}
						}
					}
				}
			}
			
		}
	};

	public ToptenAdapter(Context context, MapPath path, NormalAppAdapter.PopupWindowImpl impl) {
		super();
		this.mContext = context;
		mMapPath = path;
		this.impl = impl;
		// The observer stays registered until clear is called.
		DownloadAppReceiver.regObserver(dar);
	}

	@Override
	public int getCount() {
		// beanList is created at field initialisation, so this normally reduces to its size, and 0
		// when empty.
		return beanList != null ? (beanList.size() > 0 ? beanList.size() : 0)
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return (position >= 0 && position < beanList.size()) ? beanList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself, and onItemClick relies on this to recover the index.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types, so a recycled convertView always matches the row's kind, and the casts
		// in getView hold.
		return mSeparatorsSet.contains(position) ? TYPE_TOPIC_ITEM
				: TYPE_LIST_ITEM;
	}

	@Override
	public int getViewTypeCount() {

		return TYPE_TOTAL_NUM;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Object bean = getItem(position);
		// Counts the topics above this row, so position - num is the zero-based index among apps
		// only, which is passed to the row as its rank.
		int num = mSeparatorsSet.headSet(position).size();
		int type = getItemViewType(position);
		
		if(view == null){
			switch (type) {
			case TYPE_TOPIC_ITEM: {
					TopicItem item = new TopicItem(mContext);
					view = (View) item;
					((TopicItem) item).build((TopicBean) bean,isScrollOver);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.item = item;
					view.setTag(viewHolder);
				break;
			}
			case TYPE_LIST_ITEM: {
					NormalAppItemView av = new NormalAppItemView(mContext);
					av.build((ListAppBean) bean, isScrollOver, position - num);
					view = (View) av;
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.mView = av;
					viewHolder.app_install_Button = viewHolder.mView.getClickButton();
					// The button carries three tags that onClick reads back: the bean under
					// app_install_btn, the row position under app_name, and the holder as the
					// plain tag.
					viewHolder.app_install_Button.setTag(R.id.app_install_btn,(ListAppBean) bean);
					viewHolder.app_install_Button.setTag(R.id.app_name,new Integer(position));
					viewHolder.app_install_Button.setTag(viewHolder);
					viewHolder.app_install_Button.setOnClickListener(this);
					view.setTag(viewHolder);
				break;
			}
			default:
				break;
			}
		}else{
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			switch (type) {
			case TYPE_TOPIC_ITEM:
				// Recycled rows are rebuilt with the new bean, and their button tags are rewritten
				// so a click acts on the current row, not the one the view first showed.
				viewHolder.item.build((TopicBean) bean,isScrollOver);
				break;
			case TYPE_LIST_ITEM:
				viewHolder.mView.build((ListAppBean) bean, isScrollOver, position - num);
				viewHolder.app_install_Button = viewHolder.mView.getClickButton();
				viewHolder.app_install_Button.setTag(R.id.app_install_btn,(ListAppBean) bean);
				viewHolder.app_install_Button.setTag(R.id.app_name,new Integer(position));
				viewHolder.app_install_Button.setTag(viewHolder);
				viewHolder.app_install_Button.setOnClickListener(this);
				break;
			default:
				break;
			}
		}
		return view;
	}
	
	private static class ViewHolder{
		public TopicItem item;
		public NormalAppItemView mView;
		public Button app_install_Button;
	}

	public void addTopicBean(ArrayList<TopicBean> list) {
		// Topics are only queued here; they appear in the list on the next addData call.
		topiclist.addAll(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses id rather than position because getItemId returns this adapter's own index.
		int realPosition = (int) id;
		Object tmpBean = getItem(realPosition);
		int num = mSeparatorsSet.headSet(realPosition).size();
		if (tmpBean instanceof TopicBean) {
			TopicBean bean = (TopicBean) tmpBean;
			// Header topics are not clickable.
			if (bean.type == TopicBean.BEAN_TYPE.HEADER) {
				return;
			}
			TopicAppParam tagParam = new TopicAppParam();
			// A tag id that fails to parse falls back to 1.
			try {
				tagParam.setId(bean.tagId);
			} catch (NumberFormatException e) {
				tagParam.setId(1);
			}
			// mContext must be an Activity. When it is hosted inside a parent activity, the view
			// is opened from the parent.
			Activity activity = ((Activity) mContext).getParent();
			mMapPath.setCurrentPathValue(23);
			tagParam.setName(bean.text);
			if (activity != null) {
				UiInstance
						.getInstance()
						.activeView(7, 1, tagParam,
								mMapPath, activity);
			} else {
				UiInstance
						.getInstance()
						.activeView(7, 1, tagParam,
								mMapPath, (Activity) mContext);
			}
		}
		if (tmpBean instanceof ListAppBean) {
			ListAppBean bean = (ListAppBean) tmpBean;
			// Apps with item type 1 do not open a detail page.
			if (bean.getItemType() != 1) {
				Log.info(TAG, "onItemClick！" + bean.getId());
				AppDetailParam param = new AppDetailParam();
				param.setId(bean.getId());
				param.setCatalog(bean.getCatalog());
				param.setDownloadType(bean.getDownLoadType());
				// One-based rank among apps. For example, with topics at 10 and 22, row 23 has num
				// 2, so the rank is 23 - 2 + 1 = 22.
				param.setPosition(realPosition - num + 1);
				param.setPic_type(Cache.PIC_TYPE.APP_LIST_SMALL);
				param.setAppName(bean.getName());
				param.setDownlongRankInt(bean.getDownloadRankInt());
				param.setLastupdatetime(bean.getLastUpdateTime());
				param.setVersion(bean.getVersion());
				param.setSize(String.valueOf(bean.getSize()));
				param.setPatchSize(String.valueOf(bean.getPatchSize2()));
				param.setBean(bean);
				Activity activity = ((Activity) mContext).getParent();
				if (mMapPath != null) {
					Log.debug("path", "adapter click--->" + mMapPath.encodePaths());
					mMapPath.setCurrentPathValue(2);
				}
				if (activity != null) {
					UiInstance.getInstance().activeView(1,
							1, param, mMapPath, activity);
				} else {
					UiInstance.getInstance().activeView(1,
							1, param, mMapPath, (Activity) mContext);
				}

				SearchAppAdapter.setPosition(-1);
			}
		}
	}

	// Inserts a pending topic before every 11th app, and one more at the end.
	public void addData(ArrayList<ListAppBean> templist) {
		// The counter restarts at 1 for each batch, so insertion points are per batch. With an
		// empty list, 25 apps and 3 queued topics, topics land at rows 10, 22 and 27, and the set
		// becomes {10, 22, 27}.
		int i = 1;
		for (ListAppBean bean : templist) {
			if (i % 11 == 0 && topiclist.size() > 0) {
				TopicBean tempBean = topiclist.get(0);
				beanList.add(tempBean);
				topiclist.remove(0);
				// The topic was just appended, so its index is size - 1.
				mSeparatorsSet.add(beanList.size() - 1);
			}
			beanList.add(bean);
			i++;
		}
		// Places at most one trailing topic after the batch. Any further queued topics wait for
		// the next batch.
		if (topiclist.size() > 0) {
			TopicBean tempBean = topiclist.get(0);
			beanList.add(tempBean);
			topiclist.remove(0);
			mSeparatorsSet.add(beanList.size() - 1);
		}
		notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		BasicActivity.hideInputMethod(mContext,v);
		ListAppBean bean = (ListAppBean) v.getTag(R.id.app_install_btn);
		// Upgrade-list apps get action 5 and path value 11; all others get action 3 and path value
		// 9.
		if (bean.isUpgradeListbean()) {
			bean.setAction(5);
			if(mMapPath != null)
				mMapPath.setCurrentPathValue(11);
		} else {
			bean.setAction(3);
			if(mMapPath != null)
				mMapPath.setCurrentPathValue(9);
		}
		ViewHolder  viewHolder = (ViewHolder)v.getTag();
		int position = (Integer) v.getTag(R.id.app_name);
		int num = mSeparatorsSet.headSet(position).size();
		bean.setTab1(mMapPath.getFirstPathKey());
		MapPath mapPath = new MapPath();
		mapPath.copyFrom(mMapPath);
		bean.setPath(mMapPath.encodePaths());
		// The same one-based app rank as in onItemClick, computed from the position stored on the
		// button.
		bean.setPosition(position - num + 1);
		bean.setDownloadTime(System.currentTimeMillis() / 1000);
		// For type 2, signature types 1 and 2 on upgrade-list apps show a confirmation dialog
		// first, and no download is started here. Otherwise the local package file is installed,
		// and a download starts only if that install fails.
		if (bean.getDownLoadType() == 2) {
			if (bean.getSignatureType() == 1
					&& bean.isUpgradeListbean()) {
				AppUpgradeAdapter.showNotifyDialog(bean,
						R.string.upgrade_notify_content4,
						R.string.install_continue, R.string.install_cancel,
						null, null, null, mMapPath);
			} else if (bean.getSignatureType() == 2
					&& bean.isUpgradeListbean()) {
				AppUpgradeAdapter.showNotifyDialog(bean,
						R.string.upgrade_notify_content3,
						R.string.install_continue, R.string.install_cancel,
						null, null, null,mMapPath);
			} else {
				boolean isInstalled = CAppTask.installApk(mContext,
						new InstallInfo(bean.getId(), CConstant
								.getFilePathByName(bean), null));
				if (!isInstalled) {
					DownLoadAppManager.getInstance().startDownloadTask(bean,
							impl, getAnimationPosParam(viewHolder));
				}
			}
		} else if (bean.getDownLoadType() == 3) {
			// 打开
			boolean isOpened = CAppTask.openApp(bean.getPkname(), mContext);
			if (!isOpened) {
				boolean isInstalled = CAppTask.installApk(mContext,
						new InstallInfo(bean.getId(), CConstant
								.getFilePathByName(bean), null));
				if (!isInstalled) {
					DownLoadAppManager.getInstance().startDownloadTask(bean,
							impl, getAnimationPosParam(viewHolder));
				}
			}
		} else if (bean.getDownLoadType() == -2) {
			// The minimum-SDK check comes before any dialog or download for type -2, so an
			// incompatible app only shows the low-SDK toast.
			if (bean.getSignatureType() == 1
					&& bean.isUpgradeListbean()) {
				if (bean.getmMinsdkVersion() > SPhoneHelper
						.getPhoneSDKByInt()) {
					Toast.makeText(mContext, R.string.sdk_low_tips,
							Toast.LENGTH_SHORT).show();
				} else {
					if(mMapPath != null)
						mMapPath.setCurrentPathValue(11);
					// Here the dialog gets impl and the animation position, which the type-2
					// dialogs do not.
					AppUpgradeAdapter.showNotifyDialog(bean,
							R.string.upgrade_notify_content2,
							R.string.upgrade_continue, R.string.upgrade_cancel,
							impl, getAnimationPosParam(viewHolder), null, mMapPath);
				}
			} else if (bean.getSignatureType() == 2
					&& bean.isUpgradeListbean()) {
				if (bean.getmMinsdkVersion() > SPhoneHelper
						.getPhoneSDKByInt()) {
					Toast.makeText(mContext, R.string.sdk_low_tips,
							Toast.LENGTH_SHORT).show();
				} else {
					if(mMapPath != null)
						mMapPath.setCurrentPathValue(11);
					AppUpgradeAdapter.showNotifyDialog(bean,
							R.string.upgrade_notify_content1,
							R.string.upgrade_continue, R.string.upgrade_cancel,
							impl, getAnimationPosParam(viewHolder), null,mMapPath);
				}
			} else {
				if (bean.getmMinsdkVersion() > SPhoneHelper
						.getPhoneSDKByInt()) {
			    		Toast.makeText(mContext, R.string.sdk_low_tips, Toast.LENGTH_SHORT).show();		
				} else {
					if(mMapPath != null){
					    if(bean.isUpgradeListbean()){
						mMapPath.setCurrentPathValue(11);
					    }else{
						mMapPath.setCurrentPathValue(9);
					    }
					}
						DownLoadAppManager.getInstance()
								.startDownloadTask(bean, impl, getAnimationPosParam(viewHolder));
				}
			}
		}
		// Redraws so the rows show the bean's new action and state.
		notifyDataSetChanged();
	}
	
	private DownloadAnimation.AnimationPosParam getAnimationPosParam(ViewHolder viewHolder){
		// Returns null when no holder is given or the row has no icon. Otherwise it returns the
		// icon's on-screen position, size and bitmap for the download animation.
		if(viewHolder == null)
			return null;
		AppIconImageViewNew imageView = (AppIconImageViewNew) viewHolder.mView.getIconImg();
		int[] position = new int[2];
		DownloadAnimation.AnimationPosParam posParam = null;
		if (imageView != null) {
			imageView.getLocationOnScreen(position);
			posParam = new DownloadAnimation.AnimationPosParam(
					position[0], position[1], imageView.getWidth(),
					imageView.getHeight(), imageView.getImageBitmap());
		}
		return posParam;
	}

	/**
	 * After this, progress events no longer reach this adapter.
	 */
	public void clear() {
		if(beanList!=null)
		    beanList.clear();
		DownloadAppReceiver.unRegObserver(dar);
	}

}
