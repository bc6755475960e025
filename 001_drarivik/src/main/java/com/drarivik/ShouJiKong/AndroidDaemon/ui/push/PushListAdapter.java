/*
 * Backs a recommended-app list: it holds ListAppBean items, draws position 0 with a larger
 * top-item view and every other row with NormalAppItemView, and turns button taps into download,
 * install, launch or upgrade actions. The constructor registers a download-progress listener and
 * an upgrade-collection listener, and release() removes both and clears the lists, so release()
 * belongs at the end of the list's life. setData replaces appList, clears upgradeList and refills
 * it with items flagged as upgrades; when the upgrade manager finishes collecting, that list is
 * synced and the rows redrawn. Download broadcasts update matching beans in place, and item clicks
 * open the detail page with path data taken from mapPath.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.EngineListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品推荐list页adapter
 */
public class PushListAdapter extends BaseAdapter implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Log tag used for every Logger call in this adapter.
     */
    static final String TAG = PushListAdapter.class.getSimpleName();

    /**
     * Used to build item views, read strings and show toasts; onItemClick casts it to Activity, so
     * item clicks need an Activity here.
     */
    Context context;
    /**
     * Null until setData runs; setData stores the caller's list itself rather than a copy,
     * appendData adds to it, and release() clears it.
     */
    public ArrayList<ListAppBean> appList;
    /**
     * Holds the appList entries whose isUpgradeListbean() is true; it is handed to
     * AppUpgradeManager2.syncUpgradeList when collection finishes.
     */
    ArrayList<ListAppBean> upgradeList = new ArrayList<ListAppBean>();
    /**
     * onClick sets its current value to 11 or 9 and onItemClick sets it to 2, before the encoded
     * path is stored in the bean or passed to the detail page.
     */
    private MapPath mapPath;
    /**
     * Passed on to startDownload and to the -2 upgrade dialogs; the type 2 dialogs get null
     * instead.
     */
    private AppActionCallback topTenListener = null;
    /**
     * Passed to each view's bindData as the flag that lets the image loader fetch icons; a change
     * applies from the next bind.
     */
    private boolean iconsEnabled = true;

    /**
     * Both listeners registered here keep a reference to this adapter until release() removes
     * them.
     */
    public PushListAdapter(Context mContext, MapPath mapPath,
            AppActionCallback listener) {
        this.context = mContext;
        this.topTenListener = listener;
        this.mapPath = mapPath;
        DownloadAppReceiver.addListener(downloadListener);
        AppUpgradeManager2.getInstance().addCollectListener(dataListener);
    }

    /**
     * Callback from AppUpgradeManager2's collection; only onFinish does work.
     */
    private EngineListener dataListener = new EngineListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            // The sync runs before notifyDataSetChanged so that the redraw reflects whatever the
            // sync changed in the beans.
            AppUpgradeManager2.getInstance().syncUpgradeList(upgradeList);
            notifyDataSetChanged();
        }
    };

    /**
     * Walks every installed package until one matches pkgName and returns its versionCode; -1
     * means not found or a RuntimeException from the package manager. Each call fetches the whole
     * package list again.
     */
    private static int getInstalledVersionCode(String pkgName)
    {
        int versionCode = -1;
        try
        {
            List<PackageInfo> packs = DaemonApplication.instance
                    .getPackageManager().getInstalledPackages(
                            PackageManager.GET_PERMISSIONS);
            for (PackageInfo pack : packs)
            {
                // A null pkgName never matches, so it yields -1.
                if (pack != null && pack.packageName.equals(pkgName))
                {
                    versionCode = pack.versionCode;
                    break;
                }
            }
        } catch (RuntimeException re) { // 获取失败时返回-1
            re.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Receives download broadcasts and updates every matching bean, since the loop does not stop
     * at the first match.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public void onDownloadProgress(int progress, String pkgName, int id,int downloadType)
        {
            if(appList == null)
                return;
            for (ListAppBean listAppBean : appList) {
                if (listAppBean == null) {
                    continue;
                }
                // A bean matches on its id when id is not -1, or on its package name when pkgName
                // is non-empty. Example: id -1 with pkgName "a.b" matches by name only; id 5 with
                // an empty name matches only the bean with id 5.
                if (!(( id != -1 && listAppBean.getId() == id ) || ( pkgName != null && pkgName.length() > 0 && pkgName.equals(listAppBean.getPkname())))) {
                    continue;
                }
                listAppBean.setTempprogressdata(progress);
                listAppBean.setDownLoadType(downloadType);
                // Type 3 means installed here; the bean's version code is overwritten with the
                // installed one, or -1 if the package is absent.
                if(downloadType == 3){
                	listAppBean.setVersioncode(getInstalledVersionCode(listAppBean.getPkname()));
                	if (ApkPathHelper.debugMode){
                		BasicActivity.showToast(context.getString(R.string.toptenlist_fast_installing,listAppBean.getName()), Toast.LENGTH_SHORT);
                	}
                }
                else if(downloadType == -2){
                	// Type -2: when the server version equals the installed one, the app is
                	// treated as already installed. Example: server 12, installed 12 gives type 3
                	// and clears the upgrade flag; installed -1 leaves the bean at -2.
                	long serverversion = listAppBean.getVersioncode();
                	int installversion = getInstalledVersionCode(listAppBean.getPkname());
                	if(serverversion == installversion){
                		listAppBean.setUpgradeListbean(false);
                		listAppBean.setDownLoadType(3);
                	}
                }
                Logger.debug(TAG,"downloadtype-->"+listAppBean.getDownLoadType() +"upgrade-->"+listAppBean.isUpgradeListbean());
                // Redraws are skipped while the app-detail page is on top; otherwise one redraw is
                // requested per matching bean.
                if(!UiManager.getInstance().isAppDetailTop())
                {
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Clears both lists and unregisters both listeners registered in the constructor.
     */
    public void release() {
        if (appList != null) {
            appList.clear();
        }
        if (upgradeList != null) {
            upgradeList.clear();
        }
        DownloadAppReceiver.removeListener(downloadListener);
        AppUpgradeManager2.getInstance().removeCollectListener(dataListener);
    }
    
    /**
     * The unchecked cast needs obj to be an ArrayList of ListAppBean or null; anything else throws
     * ClassCastException. A null list leaves upgradeList empty and the count at 0.
     */
    public void setData(Object obj) {
        appList = (ArrayList<ListAppBean>) obj;
        Logger.debug(TAG, "getView position notifyDataSetChanged........");
        if (upgradeList != null) {
            upgradeList.clear();
        }
        collectUpgrades(appList);
        notifyDataSetChanged();
    }

    /**
     * Does nothing to appList when setData has not run yet; collectUpgrades then runs over the
     * whole of appList.
     */
    public void appendData(ArrayList<ListAppBean> list) {
        if (appList != null) {
            appList.addAll(list);
        }
        collectUpgrades(appList);
        notifyDataSetChanged();
    }
    
    public void setIconsEnabled(boolean enabled) {
        this.iconsEnabled = enabled;
    }

    public boolean isIconsEnabled() {
        return iconsEnabled;
    }
    
    @Override
    public int getCount() {
        // Returns 0 for both a null and an empty list.
        return (appList != null && appList.size() > 0) ? appList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return (position >= 0 && position < appList.size()) ? appList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; onItemClick relies on this by using the id as the index.
        return position;
    }

    /**
     * Position 0 always gets a PushListTemplateTopItemView and every other position a
     * NormalAppItemView. A recycled convertView is reused only when its tag holder matches the
     * kind this position needs; otherwise a new view is built and returned instead.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currView = convertView;
        ListAppBean appInfo = (ListAppBean) getItem(position);
        //普通item holder
        NormalItemHolder normalHolder = null;
        //第一名item holder
        TopItemHolder topHolder = null;

        // Fresh view: create the holder and view for this position's kind, bind the bean and store
        // the holder as the view's tag.
        if (convertView == null) {  //没有可重用的itemview
            if (position == 0) { 
                topHolder = new TopItemHolder();
                topHolder.itemView = new PushListTemplateTopItemView(context);
                currView = (PushListTemplateTopItemView) topHolder.itemView;
                ((PushListTemplateTopItemView) currView).bindData(appInfo,iconsEnabled);
                currView.setTag(topHolder);
            } else {   
                normalHolder = new NormalItemHolder();
                normalHolder.itemView = new NormalAppItemView(context);
                currView = (NormalAppItemView) normalHolder.itemView;
                ((NormalAppItemView) currView).bindData(appInfo,iconsEnabled);
                currView.setTag(normalHolder);
            }
        } else {
            // tag不符合时，不重用当前的convertView
            Object holder = convertView.getTag();
            // Reusing a matching holder keeps currView as convertView and only rebinds the bean.
            if (position == 0) {
                if (holder instanceof TopItemHolder) {
                    topHolder = (TopItemHolder) holder;
                    ((PushListTemplateTopItemView) topHolder.itemView).bindData(appInfo,iconsEnabled);
                } else {
                    topHolder = new TopItemHolder();
                    topHolder.itemView = new PushListTemplateTopItemView(context);
                    currView = (PushListTemplateTopItemView) topHolder.itemView;
                    ((PushListTemplateTopItemView) currView).bindData(appInfo,iconsEnabled);
                    currView.setTag(topHolder);
                }
            } else {
                if (holder instanceof NormalItemHolder) {
                    normalHolder = (NormalItemHolder) convertView.getTag();
                    ((NormalAppItemView) normalHolder.itemView).bindData(appInfo,iconsEnabled);
                } else {
                    normalHolder = new NormalItemHolder();
                    normalHolder.itemView = new NormalAppItemView(context);
                    currView = (NormalAppItemView) normalHolder.itemView;
                    ((NormalAppItemView) currView).bindData(appInfo,iconsEnabled);
                    currView.setTag(normalHolder);
                }
            }
        }

        // Each bind rewrites the button's tags with the bean, position and holder, because
        // recycled rows carry the previous row's data; onClick reads only these tags.
        if (position == 0) {
            topHolder.button = ((PushListTemplateTopItemView) topHolder.itemView)
                    .getDownloadButton();
            topHolder.button.setTag(R.id.push_downapp, appInfo);
            topHolder.button.setTag(R.id.push_position, new Integer(position));
            // The plain tag holds the holder so onClick can tell which row kind was tapped and
            // measure the right icon.
            topHolder.button.setTag(topHolder);
            topHolder.button.setOnClickListener(this);
            ((PushListTemplateTopItemView) topHolder.itemView).refreshView();
            // 设置分割线是否可见
            ((PushListTemplateTopItemView) topHolder.itemView)
                    .setDividerVisible(position);
        } else {
            // Normal rows get the same tag layout as the top row, read through getActionButton.
            normalHolder.button = ((NormalAppItemView) normalHolder.itemView)
                    .getActionButton();
            normalHolder.button.setTag(R.id.push_downapp, appInfo);
            normalHolder.button.setTag(R.id.push_position, new Integer(position));
            normalHolder.button.setTag(normalHolder);
            normalHolder.button.setOnClickListener(this);

            ((NormalAppItemView) normalHolder.itemView)
            .setDividersVisible(position);
        }

        // Either convertView, when it was reused, or the newly built view.
        return currView;
    }

    /**
     * Reads the bean and position from the button's tags, records action, path, 1-based position
     * and time, then branches on download type: 2 (downloaded), 3 (installed) or -2 (not yet
     * downloaded or upgradable). Any other type only records the data and redraws.
     */
    @Override
    public void onClick(View view) {
        BasicActivity.hideKeyboard(context, view);
        ListAppBean appInfo = (ListAppBean) view
                .getTag(R.id.push_downapp);
        // Positions are stored 1-based: row 0 is reported as 1.
        int position = ((Integer) view.getTag(R.id.push_position))
                .intValue() + 1;

        // Upgrades use action 5 with path value 11; everything else uses action 3 with path value
        // 9.
        if(appInfo.isUpgradeListbean()){
        	appInfo.setAction(5);
        	mapPath.setCurrentPathValue(11);
        }else{
        	appInfo.setAction(3);
        	mapPath.setCurrentPathValue(9);
        }
        appInfo.setTab1(mapPath.getFirstPathKey());
        appInfo.setPath(mapPath.encodePaths());
        appInfo.setPosition(position);
        // Stored in seconds, not milliseconds.
        appInfo.setDownloadTime((System.currentTimeMillis()) / 1000);

        NormalItemHolder normalHolder = null;
        TopItemHolder topHolder = null;
        // Any holder that is not a NormalItemHolder is taken as a TopItemHolder.
        Object holder = view.getTag();

        if (holder instanceof NormalItemHolder) {
            normalHolder = (NormalItemHolder) view.getTag();
        } else {
            topHolder = (TopItemHolder) view.getTag();
        }

        // Signature type 1 or 2 on an upgrade opens a dialog; otherwise the downloaded APK is
        // installed, and only if that returns false is a new download started, with the tapped
        // icon's bounds.
        if (appInfo.getDownLoadType() == 2) {
        	if (appInfo.getSignatureType() == 1
        			&& appInfo.isUpgradeListbean()) {
        		 UpgradeAdapter.showUpgradeDialog(appInfo,R.string.official_upgrade_text,R.string.upgrade_dialog_confirm,R.string.cancel,
                         null,null,null,mapPath);
        	}else if(appInfo.getSignatureType() == 2
        			&& appInfo.isUpgradeListbean()){
        		UpgradeAdapter.showUpgradeDialog(appInfo, R.string.platform_upgrade_text, R.string.upgrade_dialog_confirm, R.string.cancel,
        				null,null,null,mapPath);
        	}else if (!AppTaskHelper.installDownloadedApk(context, new InstallInfo(appInfo.getId(), ApkPathHelper.buildApkPath(appInfo), null))) {
        		 if (normalHolder != null) {
                     AppDownloadManager.getInstance().startDownload(appInfo,
                             topTenListener, getNormalViewBounds(normalHolder));
                 } else {
                     AppDownloadManager.getInstance().startDownload(appInfo,
                             topTenListener, getTopViewBounds(topHolder));
                 }
        	}
        }
        else if (appInfo.getDownLoadType() == 3) {
        	// 已安装则启动，否则尝试安装，都失败时重新下载
        	if (!AppTaskHelper.launchApp(appInfo.getPkname(), context)
        			&& !AppTaskHelper.installDownloadedApk(context, new InstallInfo(appInfo.getId(), ApkPathHelper.buildApkPath(appInfo), null))) {
        		// Both launch and install failed, so the APK is fetched again.
        		if (normalHolder != null) {
                    AppDownloadManager.getInstance().startDownload(appInfo,
                            topTenListener, getNormalViewBounds(normalHolder));
                } else {
                    AppDownloadManager.getInstance().startDownload(appInfo,
                            topTenListener, getTopViewBounds(topHolder));
                }
        	}
        	
        } else if (appInfo.getDownLoadType() == -2) {
        	// Every -2 branch first compares the app's minimum SDK with the device's; when it is
        	// higher, for example 21 against 19, only a toast is shown.
        	final int deviceVersion = DeviceInfo.getSdkVersion();
        	 // Signature 1 upgrades use the push_update_app dialog, signature 2 upgrades the
        	 // platform_update dialog, and anything else starts a plain download.
        	 if(appInfo.getSignatureType() == 1
        			 && appInfo.isUpgradeListbean()){
        		if(appInfo.getmMinsdkVersion() > deviceVersion){
					Toast.makeText(
							context,
							R.string.appdetail_hint_toast_content_sysmessage,
							Toast.LENGTH_SHORT).show();
        		} else if (normalHolder != null) {
					UpgradeAdapter.showUpgradeDialog(appInfo,R.string.push_update_app,R.string.push_upgrade_finish,R.string.push_upgrade_cancel,
							topTenListener, getNormalViewBounds(normalHolder),null,mapPath);
				} else {
					UpgradeAdapter.showUpgradeDialog(appInfo,R.string.push_update_app,R.string.push_upgrade_finish,R.string.push_upgrade_cancel,
							topTenListener, getTopViewBounds(topHolder),null,mapPath);
				}
        	}else if (appInfo.getSignatureType() == 2
					&& appInfo.isUpgradeListbean()) {
				if(appInfo.getmMinsdkVersion() > deviceVersion){
					Toast.makeText(
							context,
							R.string.appdetail_hint_toast_content_sysmessage,
							Toast.LENGTH_SHORT).show();
				} else if (normalHolder != null) {
					UpgradeAdapter.showUpgradeDialog(appInfo,R.string.platform_update,R.string.push_upgrade_finish,R.string.push_upgrade_cancel,
							topTenListener, getNormalViewBounds(normalHolder),null,mapPath);
				} else {
					UpgradeAdapter.showUpgradeDialog(appInfo,R.string.platform_update,R.string.push_upgrade_finish,R.string.push_upgrade_cancel,
							topTenListener, getTopViewBounds(topHolder),null,mapPath);
				}
			}else {
				if(appInfo.getmMinsdkVersion() > deviceVersion){
					Toast.makeText(
							context,
							R.string.appdetail_hint_toast_content_sysmessage,
							Toast.LENGTH_SHORT).show();
				} else {
					if (normalHolder != null) {
						AppDownloadManager.getInstance().startDownload(appInfo,
								topTenListener, getNormalViewBounds(normalHolder));
					} else {
						AppDownloadManager.getInstance().startDownload(appInfo,
								topTenListener, getTopViewBounds(topHolder));
					}
				}
			}
		}
		// Redraws after every tap so the button reflects the bean's changed state.
		notifyDataSetChanged();
	}

	/**
	 * Returns the icon's screen position, size and drawable for the download animation, or null
	 * when the holder or icon view is null.
	 */
	private static AnimationParams getTopViewBounds(TopItemHolder holder) {
		if (holder != null) {
			AppIconImageView iconView = holder.itemView.getAppIconView();
			int[] location = new int[2];
			if (iconView != null) {
				iconView.getLocationOnScreen(location);
				AnimationParams param = new AnimationParams(location[0],
						location[1], iconView.getWidth(), iconView.getHeight(),
						iconView.getDrawable());
				return param;
			}
		}
		return null;
	}

	/**
	 * Same as getTopViewBounds, except the image comes from getBitmap() on the normal row's icon
	 * view.
	 */
	private static AnimationParams getNormalViewBounds(NormalItemHolder holder) {
		if (holder != null) {
			AppIconImageViewNew iconView = holder.itemView.getIconView();
			int[] location = new int[2];
			if (iconView != null) {
				iconView.getLocationOnScreen(location);
				AnimationParams param = new AnimationParams(location[0],
						location[1], iconView.getWidth(), iconView.getHeight(),
						iconView.getBitmap());
				return param;
			}
		}
		return null;
	}

	/**
	 * Uses the row id as the list index (getItemId returns the position), copies bean fields into
	 * an AppDetailParam and opens the detail page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int location = (int) id;
		ListAppBean appBean = (ListAppBean) getItem(location);
		if (appBean != null) {
			Logger.info(TAG, "onItemClick！" + appBean.getId());
			AppDetailParam appDetailParam = new AppDetailParam();
			// The bean id goes into setPosition, its catalog into setListIndex, its download type
			// into setSelectedIndex and the 1-based index into setPageCount.
			appDetailParam.setPosition(appBean.getId());
			appDetailParam.setListIndex(appBean.getCatalog());
			appDetailParam.setSelectedIndex(appBean.getDownLoadType());
			appDetailParam.setPageCount(location + 1);
			// getParent() is non-null when this Activity is embedded in another one; that parent
			// then starts the detail page.
			Activity parentActivity = ((Activity) this.context).getParent();

			if (mapPath != null) {
				// Path value 2 is set before the page starts so that mapPath carries it.
				mapPath.setCurrentPathValue(2);
			}
			if (parentActivity != null) {
				UiManager.getInstance().startActivity(1, 1,
						appDetailParam, mapPath, parentActivity);
			} else {
				UiManager.getInstance().startActivity(1, 1,
						appDetailParam, mapPath, (Activity) context);
			}
		}

	}

	/**
	 * Appends every entry flagged as an upgrade, without clearing upgradeList first; setData
	 * clears it beforehand.
	 */
	private void collectUpgrades(ArrayList<ListAppBean> list) {
		if (list == null || upgradeList == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isUpgradeListbean()){
				upgradeList.add(list.get(i));
			}
		}
	}
}
