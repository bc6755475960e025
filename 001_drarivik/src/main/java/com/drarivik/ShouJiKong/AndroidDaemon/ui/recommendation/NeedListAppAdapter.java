/*
 * Backs a list of apps waiting to be installed or upgraded and drives their download, install and
 * launch actions. The constructor registers a progress listener with DownloadAppReceiver, and
 * release must be called to unregister it and clear the data. addBeans loads rows and reports the
 * pending count, getView routes each row's action button to onClick, and submitAllWithTracking
 * hands the whole list to AppDownloadManager with this adapter as install callback. The context is
 * cast to NeedListActivity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StorageUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NeedListAppAdapter extends BaseAdapter implements OnClickListener,InstallResultCallback {
    /**
     * Number of beans whose download type is neither 3 nor 2. addBeans sets it, onClick lowers it
     * when a download starts, and each change is reported through countListener.
     */
    private int pendingCount;
    /**
	 * 是否显示进度
	 */
	private boolean showProgress = true;
	/**
     * 列表数据
     */
    ArrayList<ListAppBean> beans = null;
    /**
     * 上下文
     */
    Context context;
    
    /**
     * Navigation path stamped onto beans before download. Its current value is set per action (9,
     * 11 or 20) before it is encoded.
     */
    private MapPath pathTracker;
    
    private CountListener countListener;
    
    public NeedListAppAdapter(Context context,CountListener countListener,MapPath pathTracker){
        this.context = context;
        beans = new ArrayList<ListAppBean>();
        this.countListener = countListener;
        DownloadAppReceiver.addListener(downloadListener);
        this. pathTracker=pathTracker;
    }
    /**
     * Scans all installed packages one by one. Returns the matching package's versionCode, or -1
     * when the package is absent or the PackageManager call throws a RuntimeException.
     */
    private static int getInstalledVersionCode(String packageName){
		try{
			List<PackageInfo> packageinfos = DaemonApplication.instance.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
			int size = packageinfos.size();
			for(int i=0;i<size;i++){
				PackageInfo info = packageinfos.get(i);
				if(info != null && info.packageName.equals(packageName)){
					return info.versionCode;
				}
			}
		}catch(RuntimeException exception){
			exception.printStackTrace();
		}
		return -1;
	}
    
    /**
     * Updates each bean that matches the event, either by id (when the invocation id is not -1) or
     * by a non-empty package name.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public void onDownloadProgress(int progress, String pkname, int invocationID, int downLoadtype) {
            if(beans != null){
           	   for(ListAppBean bean:beans){
           		   if(bean != null && invocationID != -1 && bean.getId() == invocationID || pkname != null && pkname.length() > 0 && pkname.equals(bean.getPkname())){
           			   bean.setTempprogressdata(progress);
           			   bean.setDownLoadType(downLoadtype);
           			   if(downLoadtype == 3) {
               			   // Once the type is 3, the stored version code is replaced with the
               			   // installed one, or with -1 when the package is not found.
               			   bean.setVersioncode(getInstalledVersionCode(bean.getPkname()));
               			   if(ApkPathHelper.debugMode){
							   BasicActivity.showToast(context.getString(R.string.debug_mode_tips,bean.getName()),Toast.LENGTH_SHORT) ;
               			   }
               		   }
           			   else if(downLoadtype == -2){
	           				int also_oldcode_download = getInstalledVersionCode(bean.getPkname());//下载完成后，从系统获取的apk版本号
	           				// If the installed version already equals the bean's version code, the
	           				// bean stops being an upgrade entry and is moved to type 3.
	           				if(bean.getVersioncode() == also_oldcode_download){
	           					bean.setUpgradeListbean(false);
	           					bean.setDownLoadType(3);
	           				}

           			   }
           			   
           			   //如果是top页面显示则不需要刷新主要界面
           			   if(!UiManager.getInstance().isAppDetailTop()){
           				   notifyDataSetChanged();
           			   }
           		   }
           	   }
           	}
        }
    };
    
    private void submitAll(ArrayList<ListAppBean> list){
	    // Iterator.remove drops entries inside the loop without a ConcurrentModificationException.
	    // Entries of download type 3, 0 or 2 are removed, and only the rest are started.
	    for(Iterator<ListAppBean> iter=list.iterator();iter.hasNext();) {
	        ListAppBean app=iter.next();
	        if (app!=null&&app.getDownLoadType()==3||app.getDownLoadType()==0||app.getDownLoadType()==2) {
		    	iter.remove();
	        }
	    }
	    AppDownloadManager.getInstance().startDownloads(list,this);
	}
    
    /**
     * 更新待装个数
     */
    private void updateCount(){
        // This subtracts from the value it finds, so callers must first reset it to beans.size().
        // For example, five beans with two of type 3 and one of type 2 leave a count of 2.
        for(ListAppBean bean:beans){
            if(bean.getDownLoadType()==3||bean.getDownLoadType()==2){
                pendingCount--;
            }
        }
        countListener.onCountChanged(pendingCount);
    }
    
    
    @Override
    public void onAppInstalled(ListAppBean app, AppActionCallback callback, AnimationParams animation) {
        (  UiManager.getInstance()).finishActivity(1,(   (NeedListActivity)context));
    }
    @Override
	public void onAppsInstalled(ArrayList<ListAppBean> apps){
    	// The returned apps are queued for download before the activity closes.
    	AppDownloadManager.getInstance().queueDownloads(apps);
    	(   UiManager.getInstance()).finishActivity(1,(   (NeedListActivity)context));
    }
	public void setShowProgress(boolean isshow) {
		this.showProgress= isshow;
	}
	
	public boolean isShowProgress() {
		return this.showProgress;
	}
	
	public void release(){
	    if(beans != null){
	        beans.clear();
	    }
	    DownloadAppReceiver.removeListener(downloadListener);
	}
    
	/**
	 * New rows are appended, not replaced, and the count is then recomputed over all rows. A null
	 * list keeps the data but still refreshes and recounts.
	 */
	public void addBeans(ArrayList<ListAppBean> list){
        if(list != null){
            beans.addAll(list);
            Logger.log("NeedListAppAdapter","beanlist size:"+beans.size());
        }
        notifyDataSetChanged();
        pendingCount=beans.size();
        updateCount();
	}
	/**
	 * Each non-null bean gets action 5 if it is an upgrade entry or 3 otherwise, plus path value
	 * 20 and position -1. Single-row clicks instead record their row position.
	 */
	public void submitAllWithTracking(){
	       ArrayList<ListAppBean> res=new ArrayList<ListAppBean>();
           for(ListAppBean bean:beans){
               if(bean!=null){
                   
                   if(bean.isUpgradeListbean()) {
	                  bean.setAction(5);
                   }
                   else {
	               bean.setAction(3);
                   }
	           pathTracker.setCurrentPathValue(20);
	           
                   bean.setTab1(pathTracker.getFirstPathKey());
                   bean.setPath(pathTracker.encodePaths());
                   bean.setPosition(-1);
                   res.add(bean);
               }
           }
           submitAll(res);
       
	}
	@Override
	public int getCount() {
		// Both methods tolerate a null list, and getItem returns null for a position at or beyond
		// the end.
		return (this.beans == null || this.beans.size() == 0) ? 0 : this.beans.size();
	}
	@Override
	public Object getItem(int position) {
		return (this.beans == null || this.beans.size() == 0 || position >= this.beans.size()) ? null : this.beans.get(position);
	}
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ListAppBean item = (ListAppBean) this.getItem(position);
		
		ViewHolder holder;
		// A new row creates a NeedAppItemView and stores its ViewHolder as the view's tag. A
		// recycled row fetches that holder and rebinds it to the new item.
		if(itemView == null){
			NeedAppItemView view = new NeedAppItemView(context);
			
			view.bindApp(item,showProgress);
			holder = new ViewHolder(this);
			holder.itemView = view;
			
			itemView = view;
			itemView.setTag(holder);
		}else{
			holder = (ViewHolder) itemView.getTag();
			holder.itemView.bindApp(item,showProgress);
		}
		
		holder.actionButton = holder.itemView.getActionButton();
		
		
		// The button carries the item and position under resource keys and the holder under its
		// plain tag. onClick reads all three back, so the keys must match there.
		holder.actionButton.setTag(R.id.TAG_ACTION_CONTENTITEM, item);
		holder.actionButton.setTag(R.id.TAG_POSITION_INTEGER, new Integer(position));
		holder.actionButton.setTag(holder);
		holder.actionButton.setOnClickListener(this);
		
		if(position == this.getCount()){
		  holder.badgeView =holder. itemView.getIconPanel();
		  holder.progressView = holder.itemView.getActionPanel();
	    	  
		  holder.badgeView.setVisibility(View.GONE);
		  holder.progressView.setVisibility(View.GONE);
		}
		

		return itemView;
	}

    @Override
    public void onClick(View v) {
        BasicActivity.hideKeyboard(context,v);
        int position = (Integer) v.getTag(R.id.TAG_POSITION_INTEGER);
        ListAppBean bean = (ListAppBean) v.getTag(R.id.TAG_ACTION_CONTENTITEM);
        
        // Upgrade entries record action 5 and path value 11, and others record action 3 and path
        // value 9. The encoded path, tab, row position and download time in seconds are then
        // stored on the bean.
        if(bean.isUpgradeListbean()){
            pathTracker.setCurrentPathValue(11);
            bean.setAction(5);
        }else {
            pathTracker.setCurrentPathValue(9); 
            bean.setAction(3);
        }
            bean.setTab1(pathTracker.getFirstPathKey());
            bean.setPath(pathTracker.encodePaths());
            bean.setPosition(position);
        bean.setDownloadTime(System.currentTimeMillis()/1000);
        // For type 2, upgrade entries with signature type 1 or 2 show a dialog. Otherwise the
        // downloaded APK is installed, and the download restarts only if that returns false.
        if (bean.getDownLoadType() == 2) {
            if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
                UpgradeAdapter.showUpgradeDialog(bean, R.string.signature_install_diff_sign_msg,
                        R.string.signature_install_continue, R.string.kuoRongCard,
                        null, null, null,pathTracker); 
            }
            else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
                UpgradeAdapter.showUpgradeDialog(bean, R.string.signature_install_same_version_msg,
                        R.string.signature_install_continue,   R.string.kuoRongCard,
                        null, null, null,pathTracker); 
            } 
            else if (AppTaskHelper.installDownloadedApk(context,new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), null))) {  
              
            }
            else {
                AppDownloadManager.getInstance().startDownload(bean, null, null);
            } 
        }
        else if (bean.getDownLoadType() == 3) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.actionButton = holder.itemView.getActionButton();
            if (holder.actionButton.getText().equals(context.getString(R.string.chX))){

            } 
            else if (AppTaskHelper.launchApp(bean.getPkname(), context)) {
                
            } 
            else if (AppTaskHelper.installDownloadedApk(context,new InstallInfo(bean.getId(), ApkPathHelper.buildApkPath(bean), null))) {
               
            }
            else {
                AppDownloadManager.getInstance().startDownload(bean, null, null);
            }
        }
        else if (bean.getDownLoadType() == -2) {
            // For type -2, the device SDK must reach the bean's minimum SDK. Upgrade entries with
            // signature type 1 or 2 get a dialog carrying a RetryAction built with the current
            // pending count.
            if (bean.getmMinsdkVersion() > DeviceInfo.getSdkVersion()) {
                Toast.makeText(context, R.string.sdk_version_too_low_please_select_another_version, Toast.LENGTH_SHORT).show();
			} 
            else if (bean.getSignatureType() == 1 && bean.isUpgradeListbean()) {
                UpgradeAdapter.showUpgradeDialog(bean, R.string.signature_upgrade_diff_sign_msg,
                        R.string.signature_upgrade_continue, R.string.gotoUgradeDialog,
                        null, null, new RetryAction(this, countListener, pendingCount),pathTracker); 
            }
            else if (bean.getSignatureType() == 2 && bean.isUpgradeListbean()) {
                UpgradeAdapter.showUpgradeDialog(bean, R.string.signature_upgrade_same_version_msg,
                        R.string.signature_upgrade_continue, R.string.gotoUgradeDialog,
                        null, null, new RetryAction(this, countListener, pendingCount),pathTracker); 
            } 
            else {
				
				if (StorageUtil.isExternalStorageMounted()) {
					// The count drops only when external storage is mounted, but the download
					// starts either way.
					countListener.onCountChanged(--pendingCount);
				}
				AppDownloadManager.getInstance().startDownload(bean, null,	null);
            }
        }
	   // Every branch ends by refreshing the list.
	   notifyDataSetChanged();
    }
}
