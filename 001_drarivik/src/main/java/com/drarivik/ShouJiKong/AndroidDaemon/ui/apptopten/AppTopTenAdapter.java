/*
 * Feeds a list view with a mixed sequence of app entries and topic entries, and turns taps on them
 * into downloads, installs, launches, upgrade dialogs or new screens. Callers queue topics with
 * addTopics and then pass apps to addApps, which interleaves both into items and records each
 * topic's index in topicPositions. getItemViewType, getView and both click handlers read that set
 * to tell topics from apps and to turn a list position into a rank among apps only. A download
 * listener registered in the constructor updates matching app beans as progress arrives and
 * refreshes the list; destroy unregisters it. Click handlers set a value on the shared MapPath and
 * hand it on with the bean or screen parameters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppTaskHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache.PIC_TYPE;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchItemClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeAdapter;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeSet;

public class AppTopTenAdapter extends BaseAdapter implements View.OnClickListener , AdapterView.OnItemClickListener{
    static final String TAG= AppTopTenAdapter.class.getSimpleName();
    /**
     * Holds TopicBean and ListAppBean objects in display order; the rest of the adapter tells them
     * apart with instanceof or through topicPositions.
     */
    ArrayList<Object> items = new ArrayList<Object>();

    /**
     * Topics waiting to be placed; addApps removes each one it inserts, so a queued topic lands in
     * items only once.
     */
    private LinkedList<TopicBean> pendingTopics = new LinkedList<TopicBean>();
    private MapPath mapPath  = null;
    /**
     * Sorted indices in items where topics sit; headSet(position).size() gives the number of
     * topics before a position, so position minus that count is the app's 0-based rank among apps.
     */
    private TreeSet<Integer> topicPositions = new TreeSet<Integer>();
    Context context;
    private AppActionCallback callback = null;
    /**
     * Passed to every bind call, so a change takes effect as each row is next drawn by getView.
     */
    private boolean iconsEnabled = true;
    public AppTopTenAdapter(Context context , MapPath mapPath , AppActionCallback cb){
        this.context = context;

        this.mapPath = mapPath;

        this.callback = cb;

        // Registers for download progress as soon as the adapter exists; only destroy removes this
        // listener again.
        DownloadAppReceiver.addListener(downloadListener);
    }


    public final void addApps(ArrayList<ListAppBean> beans) {
        // count is 1-based and restarts on every call, so a topic goes in before the 11th, 22nd,
        // 33rd app of this batch. Example with 25 apps and 3 queued topics: apps 1 to 10, topic,
        // apps 11 to 21, topic, apps 22 to 25, then the leftover third topic at the end.
        int count = 1;
        for (ListAppBean b : beans) {
            // With an empty queue no topic is inserted and the batch is simply appended.
            if (count % 11 == 0 && pendingTopics.size() > 0) {
                TopicBean topic = pendingTopics.get(0);
                items.add(topic);
                pendingTopics.remove(0);
                // Records the topic's absolute index in items, which also counts rows from earlier
                // batches.
                topicPositions.add(items.size() - 1);
            }
            items.add(b);
            count++;
        }
        //应用放完后如还有剩余的 topic，放一个在最后
        if (pendingTopics.size() > 0) {
            TopicBean topic = pendingTopics.get(0);
            items.add(topic);
            pendingTopics.remove(0);
            topicPositions.add(items.size() - 1);
        }
        notifyDataSetChanged();
    }
    /**
     * Queues topics; addApps takes them from the front of this queue.
     */
    public final void addTopics(ArrayList<TopicBean> topics) {
        // Topics queued after addApps has run only show up during a later addApps call.
        pendingTopics.addAll(topics);
    }
    public final void setIconsEnabled(boolean iconsEnabled) {
        this.iconsEnabled = iconsEnabled;
    }
    public final boolean isIconsEnabled() {
        return iconsEnabled;
    }

    /**
     * Empties items and detaches the download listener registered in the constructor.
     */
    public final void destroy(){
        if(items!=null){
            items.clear();
        }
        DownloadAppReceiver.removeListener(downloadListener);
    }

    /**
     * Builds the animation start point from the row's icon: its on-screen x and y, width, height
     * and bitmap. Returns null when there is no holder or the app view has no icon view.
     */
    private static AnimationParams getAnchorRect(ItemHolder itemHolder) {
        AnimationParams params = null;
        if (itemHolder != null) {
            AppIconImageViewNew iconView = itemHolder.appView.getIconView();
            int[] val = new int[2];
            if (iconView != null) {
                iconView.getLocationOnScreen(val);
                params = new AnimationParams(val[0], val[1], iconView.getWidth(), iconView.getHeight(), iconView.getBitmap());
            }
        }
        return params;
    }

    /**
     * Runs for each progress event and updates every ListAppBean that matches, without stopping at
     * the first match.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public final void onDownloadProgress(int downloadpersent, String packagename, int listitemid, int curdownloadtype) {
        	if(items != null) {
	            for (Object o : items) {
	    			if(o instanceof ListAppBean){
	        			ListAppBean item = (ListAppBean)o;
	        			// Because && binds tighter than ||, a bean matches either by a list id
	        			// other than -1 equal to its own id, or by a non-empty package name equal
	        			// to its own.
	        			if(item != null && listitemid != -1 && item.getId() == listitemid || (packagename != null && packagename.length() > 0 && packagename.equals(item.getPkname()))){
	                        item.setTempprogressdata(downloadpersent);
	                        item.setDownLoadType(curdownloadtype);
	                        // Type 3 re-reads the installed version code from the device so the
	                        // bean reflects what is now installed.
	                        if(curdownloadtype==3){
	                            item.setVersioncode(ScreenUtil.getVersionCode(item.getPkname(), DaemonApplication.appContext));
                                if (ApkPathHelper.debugMode){
                                    BasicActivity.showToast(context.getString(R.string.message_install_success , item.getName()) , Toast.LENGTH_SHORT);
                                }
	                        }else if(curdownloadtype == -2){ // 已安装版本与应用版本一致时，不再视为可升级
	                        	int versionCode = ScreenUtil.getVersionCode(item.getPkname(), DaemonApplication.appContext);
	                            if(item.getVersioncode() == versionCode){
	                            	// Clearing the flag and switching to type 3 makes onClick
	                            	// launch the app instead of offering an upgrade.
	                            	item.setUpgradeListbean(false);
	                            	item.setDownLoadType(3);
	                            }
                            }
	                        Logger.debug(TAG, "downloadtype-->" + item.getDownLoadType() +
	                                "upgrade-->" + item.isUpgradeListbean());
	        				// Skips the refresh while the app detail screen is on top.
	        				if(!UiManager.getInstance().isAppDetailTop()) {
	        					notifyDataSetChanged();
	        				}
	                    }
	    			}
	            }
        	}
        }
    };

    @Override
    public int getCount() {
        return ((items!=null && items.size()>0)? items.size():0);
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return ((position >= 0 && position < items.size())? items.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, which onItemClick relies on to index items.
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // Type 0 is a topic and 1 an app; getViewTypeCount returns 2 to match, so a recycled view
        // always carries the holder fields for its own type.
        if (topicPositions.contains(position)){
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView,final ViewGroup viewGroup) {
        ItemHolder holder ;
        Object obj = getItem(position);
        // Counts topics strictly before this position; position minus this is the app's 0-based
        // rank, e.g. with a topic at 10, position 12 gives 12 - 1 = 11.
        int prevTopicNum = topicPositions.headSet(position).size();
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case 0:
                    TopicItem topicItem = new TopicItem(context);
                    convertView = topicItem;
            		topicItem.bindData((TopicBean)obj , iconsEnabled);
                    holder =  new ItemHolder();
                    holder.topicView = topicItem;
                    convertView.setTag(holder);
                    break;
                case 1:
                    NormalAppItemView appItemView = new NormalAppItemView(context);
                    convertView = appItemView;
                    appItemView.bindDataWithPosition((ListAppBean)obj ,
                            Boolean.valueOf(iconsEnabled) ,
                            (position - prevTopicNum));
                    holder = new ItemHolder();
                    holder.appView = appItemView;
                    holder.actionButton = holder.appView.getActionButton();
                    // The action button carries three tags that onClick reads back: the bean, the
                    // adapter position, and the holder under the default key.
                    holder.actionButton.setTag(R.id.btn_app_state,(ListAppBean)obj);
                    holder.actionButton.setTag(R.id.tag_appview_pos, new Integer(position));
                    holder.actionButton.setTag(holder);
                    holder.actionButton.setOnClickListener(this);
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        } else {
            // A recycled view already holds an ItemHolder of the same type, so only the data and
            // the button tags are refreshed.
            holder = (ItemHolder) convertView.getTag();
            switch (viewType){
                case 0:
            		holder.topicView.bindData((TopicBean)obj, iconsEnabled);
                    break;
                case 1:
                    holder.appView.bindDataWithPosition((ListAppBean)obj ,
                            Boolean.valueOf(iconsEnabled) ,
                            (position - prevTopicNum));
                    // Tags are set again because the recycled button now stands for a different
                    // bean and position.
                    holder.actionButton = holder.appView.getActionButton();
                    holder.actionButton.setTag(R.id.btn_app_state,(ListAppBean)obj);
                    holder.actionButton.setTag(R.id.tag_appview_pos, new Integer(position));
                    holder.actionButton.setTag(holder);
                    holder.actionButton.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, topic or app, accepts clicks.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before acting on the button.
        BasicActivity.hideKeyboard(context, v);
        ListAppBean listAppBean = (ListAppBean) v.getTag(R.id.btn_app_state);
        // Upgradable beans get action 5 and path value 11; all others get action 3 and path value
        // 9.
        if(listAppBean.isUpgradeListbean() == true){
        	listAppBean.setAction(5);
            if (mapPath!=null){           	
            	mapPath.setCurrentPathValue(11);
            }
        }else {
        	listAppBean.setAction(3);
            if (mapPath!=null){
            	mapPath.setCurrentPathValue(9);
            }
        }

        // 获取Button父对象ViewHolder
        ItemHolder itemHolder = (ItemHolder) v.getTag();

        // The position tag set in getView gives the adapter index of this row, topics included.
        int position = (Integer) v.getTag(R.id.tag_appview_pos);
        int prevTopicNum = topicPositions.headSet(position).size();

        // Stamps the bean with path data, its 1-based rank among apps and the current time in
        // seconds before any action, so whatever the branches below start carries them; position
        // 12 with one topic before it gives rank 12.
        listAppBean.setTab1(mapPath.getFirstPathKey());
        MapPath mapPathsendsearchresult=new MapPath();
        mapPathsendsearchresult.copyFrom(mapPath);
        listAppBean.setPath(mapPath.encodePaths());
        listAppBean.setPosition(position - prevTopicNum+1);
        listAppBean.setDownloadTime(System.currentTimeMillis()/1000);
        //已下载
        if(listAppBean.getDownLoadType() == 2){
            // 是否是补丁已安装提示更新 1补丁 2完整包
            if (listAppBean.getSignatureType() == 1 && listAppBean.isUpgradeListbean()){
            	// In this downloaded state the upgrade dialogs get no callback and no anchor,
            	// unlike the upgradable branch below.
            	UpgradeAdapter.showUpgradeDialog(listAppBean ,
            			R.string.upgrade_dialog_message3 ,
            			R.string.upgrade_dialog_right , 
            			R.string.upgrade_dialog_left ,
                        null , null , null ,mapPath);
            } else if (listAppBean.getSignatureType() == 2 && listAppBean.isUpgradeListbean()){
            	UpgradeAdapter.showUpgradeDialog(listAppBean, 
            			R.string.upgrade_dialog_message2 , 
            			R.string.upgrade_dialog_right , 
            			R.string.upgrade_dialog_left , 
            			null , null , null ,mapPath);
            } else if (!AppTaskHelper.installDownloadedApk(context,
                    new InstallInfo(listAppBean.getId(), ApkPathHelper.buildApkPath(listAppBean), null))) {
            	// Falls back to a fresh download only when installing the local APK returns false.
            	AppDownloadManager.getInstance().startDownload(listAppBean, callback , getAnchorRect(itemHolder));
            }
        } else if(listAppBean.getDownLoadType() == 3) {
            // The installed state tries, in order, launching, installing the downloaded APK and
            // downloading again, each only if the previous step returned false.
            if (!AppTaskHelper.launchApp(listAppBean.getPkname(), context)) {
                if (!AppTaskHelper.installDownloadedApk(context, new InstallInfo(listAppBean.getId(), ApkPathHelper.buildApkPath(listAppBean), null))) {
                    AppDownloadManager.getInstance().startDownload(listAppBean, callback, getAnchorRect(itemHolder));
                }
            }
        } else if (listAppBean.getDownLoadType() == -2){ //可升级
          //补丁升级
          if (listAppBean.getSignatureType() == 1 && listAppBean.isUpgradeListbean()){
              // Every upgradable case first refuses devices whose SDK level is below the bean's
              // minimum, showing a toast and doing nothing else.
              if(listAppBean.getmMinsdkVersion()>DeviceInfo.getSdkVersion()){
                  Toast.makeText(context, R.string.toast_notsupportsdkversion, Toast.LENGTH_SHORT).show();
              }else{
            	  if (mapPath!=null){
                  	mapPath.setCurrentPathValue(11);
                  }
                  // Patch and full-package upgrades differ only in the dialog message; both hand
                  // the callback and the icon anchor on to the dialog.
                  UpgradeAdapter.showUpgradeDialog(listAppBean, 
                  		R.string.upgrade_dialog_message1, 
                  		R.string.upgrade_dialog_ok , 
                  		R.string.upgrade_dialog_cancel ,
                          callback , getAnchorRect(itemHolder) , null ,mapPath);
              }
          } else if (listAppBean.getSignatureType() == 2 && listAppBean.isUpgradeListbean()){
              if(listAppBean.getmMinsdkVersion()>DeviceInfo.getSdkVersion()){
                  Toast.makeText(context, R.string.toast_notsupportsdkversion, Toast.LENGTH_SHORT).show();
              }else{
            	  if (mapPath!=null){
                  	mapPath.setCurrentPathValue(11);
                  }
                  UpgradeAdapter.showUpgradeDialog(listAppBean, 
                  		R.string.upgrade_dialog_message, 
                  		R.string.upgrade_dialog_ok , 
                  		R.string.upgrade_dialog_cancel , 
                  		callback , getAnchorRect(itemHolder) , null ,mapPath);
              }

            }else {
                // Without a patch or full-package upgrade flag, the download starts straight away;
                // the path value still follows the upgrade flag.
                if(listAppBean.getmMinsdkVersion()>DeviceInfo.getSdkVersion()){
                    Toast.makeText(context, R.string.toast_notsupportsdkversion, Toast.LENGTH_SHORT).show();
                }else {
                    if (mapPath!=null){
                        if (listAppBean.isUpgradeListbean()){
                            mapPath.setCurrentPathValue(11);
                        }else {
                            mapPath.setCurrentPathValue(9);
                        }

                    }
                    AppDownloadManager.getInstance().startDownload(listAppBean, callback  , getAnchorRect(itemHolder));
                }
            }
        }

        // Refreshes rows after every branch, including download types other than 2, 3 and -2,
        // which only receive the bookkeeping above.
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Uses id rather than pos; since getItemId returns the position, id indexes items
        // directly.
        int position = (int)id;
        Object obj = getItem(position);
        int prevTopicNum = topicPositions.headSet(position).size();
        if (obj instanceof TopicBean){
            //应用专题
            TopicBean mBean = (TopicBean) obj;
            // Section entries do nothing on click.
            if(mBean.beanType == TopicBean.BEAN_TYPE.SECTION) {
            	return;            }
            TopicAppParam topicAppParam = new TopicAppParam();
            try {
                topicAppParam.setTopicId(((TopicBean) obj).index);
            }catch (NumberFormatException e){
                // If setTopicId throws NumberFormatException for this index, topic 1 is opened
                // instead.
                topicAppParam.setTopicId(1);
            }
            // When the context activity has a parent, the next screen is started from that parent;
            // the cast requires context to be an Activity.
            Activity parent2 = ((Activity)context).getParent();
            mapPath.setCurrentPathValue(23);
            topicAppParam.setTopicName(mBean.summary);
            if (parent2 != null){
                UiManager.getInstance().startActivity(7, 1, topicAppParam ,mapPath, parent2);
            }else {            	
                UiManager.getInstance().startActivity(7, 1, topicAppParam ,mapPath, (Activity) context);
            }
        }
        if (obj instanceof ListAppBean){
            ListAppBean listAppBean   = (ListAppBean)obj;
            // Beans in state 1 ignore clicks.
            if(listAppBean.getState() == 1)
            	return;
            Logger.info(TAG, "onItemClick！" +listAppBean.getId());
            AppDetailParam appDetailActivityParam = new AppDetailParam();
            // Fills the detail parameters from the bean's fields as these setters pair them,
            // including its 1-based rank among apps.
            appDetailActivityParam.setPosition(listAppBean.getId());
            appDetailActivityParam.setListIndex(listAppBean.getCatalog());
            appDetailActivityParam.setSelectedIndex(listAppBean.getDownLoadType());
            appDetailActivityParam.setPageCount(position-prevTopicNum +1);
            appDetailActivityParam.setPicType(PIC_TYPE.APP_LIST_SMALL);
            appDetailActivityParam.setIconUrl(listAppBean.getName());
            appDetailActivityParam.setFlags(listAppBean.getDownloadRankInt());
            appDetailActivityParam.setVersionName(listAppBean.getLastUpdateTime());
            appDetailActivityParam.setPackageName(listAppBean.getVersion());
            appDetailActivityParam.setUpgradeText(String.valueOf(listAppBean.getSize()));
            appDetailActivityParam.setCancelText(String.valueOf(listAppBean.getPatchSize2()));
            appDetailActivityParam.setBean(listAppBean);
            Activity parent2 = ((Activity)context).getParent();
            if (mapPath!=null){
            	Logger.debug("path", "adapter click--->" + mapPath.encodePaths());
            	// Path value 2 marks the step into app detail; it is set only when a MapPath
            	// exists.
            	mapPath.setCurrentPathValue(2);
            }

            if (parent2 != null){
            	
                UiManager.getInstance().startActivity(1, 1, appDetailActivityParam,this.mapPath, parent2);

            }else {
            	
                UiManager.getInstance().startActivity(1, 1, appDetailActivityParam,this.mapPath, (Activity) context);
            }
            // Clears the click position remembered by SearchItemClickListener once the detail
            // screen is requested.
            SearchItemClickListener.resetClickedPosition();
        }
    }
}
