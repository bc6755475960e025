/*
 * Backs the app-upgrade list. It is a BaseAdapter that shows the updatable apps first and the
 * ignored apps after them in one position range, and it turns clicks on each row into download,
 * install, open, ignore or detail-view actions. A progress observer is registered in the
 * constructor and removed by clear(); it updates each matching bean's progress and download type,
 * drops installed apps, and refreshes both the rows and the one-key button. The one-key flow
 * starts in oneKeyDownload or autoUpgradeAllApp, which check storage and network, then shows
 * confirmation dialogs whose answers come back through onClick(ClickButton, Object, int) by
 * request code. That flow ends in upgradeAndInstallApp or the mobile-data branch.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.params.DialogParam;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.params.UpgradeAllDialogParam;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.DownloadAnimation;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.DownLoadAppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.AutoInstaller;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;

/**
 * 可更新列表adapter
 */
public class AppUpgradeAdapter extends BaseAdapter implements View.OnClickListener, AutoInstaller.OnStartInstallListener, AbsListView.OnScrollListener, DialogUtil.IDialogClickListener {

   /**
    * Request codes passed to DialogUtil.showDialog and switched on in the dialog callback: the
    * first marks the confirm-all dialog, the second the mobile-data download dialog.
    */
   private static final int UPDATE_ALL_REQUEST = 1;
   private static final int UPDATE_ONE_REQUEST = 2;

   private static final String TAG = AppUpgradeAdapter.class.getSimpleName();

   private Context context = null;
   /**
    * Updatable apps; they take list positions 0 to size-1, and the ignored apps follow them.
    */
   private ArrayList<ListAppBean> mUpdateBeanList = null;
   private ArrayList<ListAppBean> mIgnoreBeanList = null;
   /**
    * Time of the last accepted one-key press; presses within 500 ms of it are dropped.
    */
   private long clickTime = 0;
   /**
    * Every item view inflated by getView is added here so scroll state can be pushed to it;
    * emptied by clear().
    */
   private ArrayList<ListViewScrollListener> mListViewScrollListener;

   /**
    * One-key button whose text and background checkOneKeyState switches; taken from the header by
    * setHeadView or replaced by the button passed into the upgrade flow.
    */
   private Button mOnekeyBtn = null;
   private ViewGroup mHeadView = null;

   private MapPath mMapPath;
   private UiInstance.OnHandlerListener mListener;
   private AppUninstallItem.OnExpendViewOpen mOnExpendViewOpen = null;
   /**
    * When true, the row at position 0 shows its blankHeader spacer.
    */
   private boolean hasHeader = true;
   /**
    * Download progress observer, registered in the constructor and unregistered in clear().
    */
   private DownloadAppReceiver.IProgressListener ipl2 = new DownloadAppReceiver.IProgressListener() {

      @Override
      public void progressListener(int progressdata, String pkname, int id, int downloadType) {
         if (null != mUpdateBeanList) {
            for (ListAppBean lab : mUpdateBeanList) {
               // 根据id或包名判断
               if ((id != -1 && lab.getId() == id) || (null != pkname && pkname.length() > 0 && pkname.equals(lab.getPkname()))) {
                  lab.setTempprogressdata(progressdata);
                  lab.setDownLoadType(downloadType);
                  // The one-key button is rechecked before a finished bean is removed, so the
                  // count still includes it.
                  checkOneKeyState(lab.getId(), lab.getDownLoadType());
                  if (downloadType == 3) { // 安装完成
                     // After this removal the loop is always left, by the return below or the
                     // break, so the iterator is never advanced over the changed list.
                     mUpdateBeanList.remove(lab);

                     if (CConstant.isGetRoot) {
                        // With root install, the success toast and message 1 to the UI handler are
                        // sent here; when the list becomes empty the method returns without
                        // refreshing the rows.
                        BasicActivity.showToast(context.getString(R.string.app_install_success, lab.getName()), Toast.LENGTH_SHORT);

                        Message msg = new Message();
                        msg.what = 1;
                        UiInstance.getInstance().sendMessageToHandler(msg, mListener);
                        if (mUpdateBeanList.size() == 0) {
                           return;
                        }
                     }
                  }
                  if (!UiInstance.getInstance().isDetailShow()) {
                     // 只有APP更新页面有列表展示才刷新列表
                     notifyDataSetChanged();
                  }
                  // Only the first matching bean is updated per callback.
                  break;
               }
            }
         }
      }
   };

   /**
    * Starts with empty lists, clears UpdateItemView's expanded-row index and registers the
    * progress observer; clear() must be called later to remove that observer.
    */
   public AppUpgradeAdapter(Context mContext, MapPath mapPath, UiInstance.OnHandlerListener listener) {
      context = mContext;
      mUpdateBeanList = new ArrayList<ListAppBean>();
      mIgnoreBeanList = new ArrayList<ListAppBean>();
      UpdateItemView.clearExpendIndex();
      mMapPath = mapPath;
      mListener = listener;
      DownloadAppReceiver.regObserver(ipl2);
      mListViewScrollListener = new ArrayList<AppUpgradeAdapter.ListViewScrollListener>();
   }

   @Override
   public int getCount() {
      // Total rows are the updatable count plus the ignored count, with a null list counting as
      // zero; for example 3 updatable and 2 ignored give 5.
      int size = 0;
      if (null != mUpdateBeanList) {
         size += mUpdateBeanList.size();
      }
      if (null != mIgnoreBeanList) {
         size += mIgnoreBeanList.size();
      }
      return size;
   }

   @Override
   public Object getItem(int position) {
      Object item = null;
      // Positions below the updatable count index mUpdateBeanList, and the rest are shifted down
      // by that count into mIgnoreBeanList, so with 3 updatable apps position 4 returns ignored
      // item 1. Out-of-range positions return null.
      if (position >= 0 && position < getCount()) {
         int upSize = (null == mUpdateBeanList ? 0 : mUpdateBeanList.size());
         if (null != mUpdateBeanList && position < upSize) {
            item = mUpdateBeanList.get(position);
         } else {
            if (null != mIgnoreBeanList && mIgnoreBeanList.size() > 0) {
               item = mIgnoreBeanList.get(position - upSize);
            }
         }
      }
      return item;
   }

   @Override
   public long getItemId(int position) {
      // The row position doubles as its id.
      return position;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      // Rows are inflated once and then recycled. Each new row gets this adapter as its click
      // listener and is registered for scroll notifications. build() receives flags saying whether
      // the row starts the ignored section and whether it belongs to it.
      UpdateItemView itemView = null;
      ListAppBean lab = (ListAppBean) getItem(position);
      if (null != lab) {
         if (null == convertView) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = (UpdateItemView) layoutInflater.inflate(R.layout.upgrage_app_item, null);
            itemView.setClickListener(this);
            itemView.setOnExpendViewOpenListener(mOnExpendViewOpen);
            mListViewScrollListener.add(itemView);
         } else {
            itemView = (UpdateItemView) convertView;
         }
         itemView.build(lab, position, isFirstIgnore(position), getIgnoreSize(), isIgnoreItem(position));
      }
      if (null != itemView) {
         // The spacer visibility is set in both branches because a recycled row may still carry
         // the other state.
         if(hasHeader && position == 0){
            itemView.findViewById(R.id.blankHeader).setVisibility(View.VISIBLE);
         }else{
            itemView.findViewById(R.id.blankHeader).setVisibility(View.GONE);
         }
      }
      return itemView;
   }

   /**
    * The header must contain an upgradeAll button; it becomes the one-key button that progress
    * updates restyle.
    */
   public void setHeadView(ViewGroup headView) {
      mHeadView = headView;
      mOnekeyBtn = (Button)mHeadView.findViewById(R.id.upgradeAll);
   }

   /**
    * 是否是忽略首位
    */
   private boolean isFirstIgnore(int position) {
      // True only for the position equal to the updatable count, and only when there are ignored
      // items; with 3 updatable apps, position 3 is the first ignored row.
      boolean bIgnore = false;
      if (null != mIgnoreBeanList && mIgnoreBeanList.size() > 0) {
         int upSize = (null == mUpdateBeanList ? 0 : mUpdateBeanList.size());
         if (upSize == position) {
            bIgnore = true;
         }
      }
      return bIgnore;
   }

   /**
    * True for every position at or past the updatable count, provided the ignored list is not
    * empty.
    */
   private boolean isIgnoreItem(int position) {
      boolean bIgnore = false;
      if (null != mIgnoreBeanList && mIgnoreBeanList.size() > 0) {
         int upSize = (null == mUpdateBeanList ? 0 : mUpdateBeanList.size());
         if (position >= upSize) {
            bIgnore = true;
         }
      }
      return bIgnore;
   }

   private int getIgnoreSize() {
      int nRet = 0;
      if (null != mIgnoreBeanList) {
         nRet = mIgnoreBeanList.size();
      }
      return nRet;
   }

   /**
    * Adopts the caller's list instances; this adapter later adds to and removes from them on
    * ignore, cancel-ignore and install completion.
    */
   public void notifyDataSetChanged(ArrayList<ListAppBean> bList, ArrayList<ListAppBean> iList) {
      mUpdateBeanList = bList;
      mIgnoreBeanList = iList;
      notifyDataSetChanged();
   }

   /**
    * Empties both lists in place, unregisters the progress observer and forgets the item views, so
    * the adapter receives no further progress.
    */
   public void clear() {
      if (null != mUpdateBeanList) {
         mUpdateBeanList.clear();
      }
      if (null != mIgnoreBeanList) {
         mIgnoreBeanList.clear();
      }
      DownloadAppReceiver.unRegObserver(ipl2);
      mListViewScrollListener.clear();
   }

   @Override
   public void onClick(View v) {
      // Each clickable view carries its bean as the default tag and its position under the
      // upgrade_app_btn key. Views without a bean tag are ignored entirely, and the position
      // passed on is made 1-based.
      Object obj = v.getTag();
      int position = -1;
      Object objPos = v.getTag(R.id.upgrade_app_btn);
      if(objPos instanceof Integer){
         position = (Integer)objPos;
      }
      if (null != obj) {
         switch (v.getId()) {
         case R.id.upgrade_app_btn:
            ListAppBean bean = (ListAppBean) obj;
            if (mMapPath != null) {
               // Records path value 11 in the map path and stores its first key and encoded path
               // on the bean before the bean is handed to the install or download call.
               mMapPath.setCurrentPathValue(11);
               bean.setTab1(mMapPath.getFirstPathKey());
               bean.setPath(mMapPath.encodePaths());
            }
            bean.setPosition(position + 1);
            bean.setAction(5);
            if (bean.getDownLoadType() == 2) {// 已经下载，进行安装
               if (bean.getSignatureType() == 1) { // 相同应用，不同签名
                  showNotifyDialog(bean, R.string.upgrade_notify_content4,
                        R.string.install_continue, R.string.install_cancel, null, null, null, mMapPath);
               } else if (bean.getSignatureType() == 2) { // 相同应用，相同版本，不同签名
                  showNotifyDialog(bean, R.string.upgrade_notify_content3,
                        R.string.install_continue, R.string.install_cancel, null, null, null, mMapPath);
               } else {
                  // If installApk returns false, the bean is queued for download instead.
                  boolean isInstalled = CAppTask.installApk(context, new InstallInfo(bean.getId(), CConstant.getFilePathByName(bean), null));
                  if (!isInstalled) {
                     DownLoadAppManager.getInstance().startDownloadTask(bean, null, null);
                  }
               }
            } else if (bean.getDownLoadType() == 3) { // 打开应用
               // Falls back from opening to installing to downloading, each step taken only when
               // the previous call returns false.
               boolean isOpened = CAppTask.openApp(bean.getPkname(), context);
               if (!isOpened) {
                  boolean isInstalled = CAppTask.installApk(context, new InstallInfo(bean.getId(), CConstant.getFilePathByName(bean), null));
                  if (!isInstalled) {
                     DownLoadAppManager.getInstance().startDownloadTask(bean, null, null);
                  }
               }
            } else if (bean.getDownLoadType() == -2) {// 出错
               if (bean.getSignatureType() == 1) { // 相同应用，不同签名
                  showNotifyDialog(bean, R.string.upgrade_notify_content2,
                        R.string.upgrade_continue, R.string.upgrade_cancel, null, null, null, mMapPath);
               } else if (bean.getSignatureType() == 2) { // 相同应用，相同版本，不同签名
                  showNotifyDialog(bean, R.string.upgrade_notify_content1,
                        R.string.upgrade_continue, R.string.upgrade_cancel, null, null, null, mMapPath);
               } else {
                  DownLoadAppManager.getInstance().startDownloadTask(bean, null, null);
               }
               // Passing -1 makes checkOneKeyState count this bean as downloading, because its own
               // stored download type has not changed yet.
               checkOneKeyState(bean.getId(), -1);
            } else if (bean.getDownLoadType() == 0 || bean.getDownLoadType() == -1) {//停止下载
               DownLoadAppManager.getInstance().stopDownloadTask(bean);
               // Passing 1 excludes this bean from the downloading count, because its stored type
               // still reads -1 or 0.
               checkOneKeyState(bean.getId(), 1);
            } else if (bean.getDownLoadType() == 1 || bean.getDownLoadType() == -3) {// 开始等待下载
               if (bean.getDownLoadType() == -3) {
                  KInfocHelper.reportData(bean.getId(), 5);// 手动重新下载应用汇报
               }
               DownLoadAppManager.getInstance().startDownloadTask(bean, null, null);
               checkOneKeyState(bean.getId(), -1);
            }
            break;
         // Opens the detail view through UiInstance, using the parent activity when the context is
         // hosted inside one, then resets SearchAppAdapter's position to -1.
         case R.id.child:
            bean = (ListAppBean) obj;
            AppDetailParam param = new AppDetailParam();
            param.setId(bean.getId());
            param.setCatalog(bean.getCatalog());
            param.setDownloadType(bean.getDownLoadType());
            param.setPosition(position + 1);
            param.setPic_type(Cache.PIC_TYPE.LOCAL_APP_ICON);
            param.setAppName(bean.getName());
            int count = bean.getDownloadRankInt();
            param.setDownlongRankInt(count);
            param.setLastupdatetime(bean.getLastUpdateTime());
            param.setVersion(bean.getVersion());
            param.setFrom("upgradeList");
            param.setPkName(bean.getPkname());
            param.setSize(String.valueOf(bean.getSize()));
            param.setPatchSize(String.valueOf(bean.getPatchSize2()));
            param.setBean(bean);
            // The context must be an Activity here; a plain Context would fail this cast.
            final Activity activity = (Activity) context;
            Activity parent = activity.getParent();
            if (mMapPath != null) {
               mMapPath.setCurrentPathValue(2);
            }
            if (parent != null) {
               UiInstance.getInstance().activeView(1, 1,
                     param, mMapPath, parent);
            } else {
               UiInstance.getInstance().activeView(1, 1,
                     param, mMapPath, (Activity) context);
            }
            SearchAppAdapter.setPosition(-1);
            break;
         case R.id.ignore_btn:
         case R.id.cancel_ignore_btn:
            bean = (ListAppBean) obj;
            // Cancel-ignore moves the bean back to the updatable list, re-sorts it, deletes its
            // ignore record by package name and saves the upgrade count. Ignore does the reverse
            // and also deletes any task in download type -1 or 0.
            if (v.getId() == R.id.cancel_ignore_btn) {
               if (null != mIgnoreBeanList) {
                  mIgnoreBeanList.remove(bean);
               }
               if (null == mUpdateBeanList) {
                  mUpdateBeanList = new ArrayList<ListAppBean>(1);
               }
               mUpdateBeanList.add(bean);
               // The sorted list returned by sortUpgradeList replaces mUpdateBeanList.
               mUpdateBeanList = AppLoader.getInstance().sortUpgradeList(mUpdateBeanList, false);
               DbManager.getInstance().handleSQL("AppDbAdapter.DEL_IGNORED_APP_BY_PKNAME", bean.getPkname(), SQLType.DELETE,
                     "TABLE_NAME_MARKETAPPLIST");
               AppLoader.getInstance().saveUpgradeNumToDB(null, 3, true);
            } else {
               // 该状态下不能忽略
               if (bean.getDownLoadType() == 8) {
                  // Returning here also skips the handler message and the list refresh below.
                  return;
               }
               if (null != mUpdateBeanList) {
                  mUpdateBeanList.remove(bean);
               }
               if (null == mIgnoreBeanList) {
                  mIgnoreBeanList = new ArrayList<ListAppBean>(1);
               }
               mIgnoreBeanList.add(bean);
               AppLoader.getInstance().sortUpgradeList(mIgnoreBeanList, false);
               DbManager.getInstance().handleSQL("AppDbAdapter.INSERT_IGNORED_APP", bean.getPkname(), SQLType.INSERT,
                     "TABLE_NAME_MARKETAPPLIST");
               if (bean.getDownLoadType() == -1 || bean.getDownLoadType() == 0) {
                  DownLoadAppManager.getInstance().delDownloadTask(bean);
               }
               AppLoader.getInstance().saveUpgradeNumToDB(mUpdateBeanList, 3, false);
            }
            // Message 3 tells the handler whether any updatable app remains: obj is false when the
            // list is null or empty, and true otherwise.
            Message msg = new Message();
            if (null == mUpdateBeanList || mUpdateBeanList.size() == 0) {
               msg.what = 3;
               msg.obj = false;
            } else {
               msg.what = 3;
               msg.obj = true;
            }
            UiInstance.getInstance().sendMessageToHandler(msg, mListener);
            // The bean's expanded state is dropped because its row has moved between sections.
            UpdateItemView.removeExpend(bean.getPkname());
            break;
         }
         // Runs for every view that carries a bean tag, even when its id matches no case.
         notifyDataSetChanged();
      }
   }

   /**
    * downloadType 1 stops and 2 deletes the tasks of qualifying apps in one batch, while 0 starts
    * the confirm-all flow after the storage and network checks. Nothing happens when the updatable
    * list is empty or when the press comes within 500 ms of the last accepted one.
    */
   public void oneKeyDownload(int downloadType, Button oneKey) {
      if (System.currentTimeMillis() - clickTime > 500L) {
         clickTime = System.currentTimeMillis();
         if (null != mUpdateBeanList && mUpdateBeanList.size() > 0) {
            if (downloadType != 0) {
               ArrayList<ListAppBean> tmpList = new ArrayList<ListAppBean>();
               for (int i = 0; i < mUpdateBeanList.size(); i++) {
                  ListAppBean alb = mUpdateBeanList.get(i);
                  // Every bean gets path value 16, including those then skipped for signature type
                  // 1, 2 or 3.
                  mMapPath.setCurrentPathValue(16);
                  alb.setPath(mMapPath.encodePaths());
                  if (alb.getSignatureType() == 1 || alb.getSignatureType() == 2
                        || alb.getSignatureType() == 3) {
                     continue;
                  }
                  // Stopping picks beans in download types -1 and 0; deleting also picks type 1.
                  if (downloadType == 1) {
                     if (alb.getDownLoadType() == -1 || alb.getDownLoadType() == 0) {
                        tmpList.add(alb);
                     }
                  } else if (downloadType == 2) {
                     if (alb.getDownLoadType() == -1 || alb.getDownLoadType() == 0
                           || alb.getDownLoadType() == 1) {
                        tmpList.add(alb);
                     }
                  }
               }
               if (downloadType == 1) {
                  DownLoadAppManager.getInstance().stopDownloadTaskByOnetime(tmpList);
               } else if (downloadType == 2) {
                  DownLoadAppManager.getInstance().delDownloadTaskByOnetime(tmpList);
               }
               notifyDataSetChanged();
            } else {
               if (checkSDCard()) {
                  int networkType = checkNetwork();
                  // Network types 0 to 3 lead to the confirm dialog. checkNetwork has already
                  // shown a toast for type 4, and other values do nothing.
                  if (networkType >= 0 && networkType <= 3) {
                     showUpgradeAllDialog(networkType, oneKey);
                  }
               }
            }
         }
      }
   }

   /**
    * Forwards to DialogUtil.showNotifyDialog with the map path's first key and encoded paths, or
    * the literal "error" for both when no map path is given.
    */
   public static void showNotifyDialog(ListAppBean listAppBean, int nTipContent, int nRightText, int nLeftText,
         NormalAppAdapter.PopupWindowImpl onriginalPopupWindowImpl, DownloadAnimation.AnimationPosParam m_imageViewPos, NeedListAppAdapter.DownloadInfo downloadInfo, MapPath mapPath) {
      if (null != mapPath) {
         DialogUtil.showNotifyDialog(listAppBean, nTipContent, nRightText, nLeftText, onriginalPopupWindowImpl, m_imageViewPos,
               mapPath.getFirstPathKey(), mapPath.encodePaths(), downloadInfo);
      } else {
         DialogUtil.showNotifyDialog(listAppBean, nTipContent, nRightText, nLeftText, onriginalPopupWindowImpl, m_imageViewPos,
               "error", "error", downloadInfo);
      }
   }

   /**
    * Shows three choices: the first runs oneKeyDownload(1), the second oneKeyDownload(2), and the
    * third only closes. After either action the given view, which must be a Button, is reset to
    * the upgrade-all text and green background, AppUpgradeActivity.isFirstClick is cleared, and a
    * one-key report with code 3 or 4 is sent.
    */
   public void showSelectDialog(View buttonView) {
      View v = View.inflate(context, R.layout.onekey_dialog, null);
      TextView txt1 = (TextView) v.findViewById(R.id.notify_select_1);
      TextView txt2 = (TextView) v.findViewById(R.id.notify_select_2);
      TextView txt3 = (TextView) v.findViewById(R.id.notify_select_3);
      txt1.setText(context.getString(R.string.upgrade_all_pause));
      final Dialog dialog = new Dialog(context, R.style.dialog);
      WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
      // Dims the screen behind the dialog by half.
      wl.dimAmount = 0.5f;
      dialog.getWindow().setAttributes(wl);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      dialog.setContentView(v);
      txt1.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            // A null button is accepted because oneKeyDownload only uses it when downloadType is
            // 0.
            oneKeyDownload(1, null);
            ((Button) buttonView).setText(context.getString(R.string.upgrade_all));
            ((Button) buttonView).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.install_button_selector_green));
            AppUpgradeActivity.isFirstClick = false;
            KInfocHelper.sendOnekeyUp(AppManagerActivity.getFromPath(), 3);
         }
      });
      txt2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            oneKeyDownload(2, null);
            ((Button) buttonView).setText(context.getString(R.string.upgrade_all));
            ((Button) buttonView).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.install_button_selector_green));
            AppUpgradeActivity.isFirstClick = false;
            KInfocHelper.sendOnekeyUp(AppManagerActivity.getFromPath(), 4);
         }
      });
      txt3.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Starts the upgrade with no dialog, but only when storage is mounted and the network type is
    * 3; other types do nothing beyond the toasts from the checks.
    */
   public void autoUpgradeAllApp(Button onekey) {
      if ((null != mUpdateBeanList && mUpdateBeanList.size() > 0)) {
         if (checkSDCard()) {
            int networkType = checkNetwork();
            if(networkType == 3){
               upgradeAndInstallApp(onekey);
            }
         }
      }
   }

   /**
    * Treats only MEDIA_MOUNTED as usable and shows the no-SD-card toast otherwise.
    */
   private boolean checkSDCard() {
      boolean bSDCard = false;
      String stat = Environment.getExternalStorageState();
      if ((null != stat) && (stat.equals(Environment.MEDIA_MOUNTED) == true)) {
         bSDCard = true;
      }
      if (!bSDCard) {
         BasicActivity.showToast(DaemonApplication.mContext.getString(R.string.NoSDcard), Toast.LENGTH_SHORT);
      }
      return bSDCard;
   }

   /**
    * Returns the network type from ConnectionChangedReceiver unchanged and shows the no-network
    * toast when it is 4.
    */
   private int checkNetwork() {
      int networkType = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
      if (networkType == 4) {
         BasicActivity.showToast(DaemonApplication.mContext.getString(R.string.download_manager_noNetwork), Toast.LENGTH_SHORT);
      }
      return networkType;
   }

   /**
    * Shows nothing when there is no top activity or it is finishing. It counts beans of signature
    * type 0 or 4, and for those with a positive patch size it adds full size minus patch size;
    * sizes 10000 and 8000 with patch sizes 3000 and 0 give a count of 2 and a total of 7000. The
    * size-bearing text is used only when that total is positive.
    */
   private void showUpgradeAllDialog(int connectType, Button onekey) {
      Activity activity = UiInstance.getInstance().getTopActivity();

      if (activity != null && !activity.isFinishing()) {
         int canDlToatl = 0;
         int sizeTotal = 0;
         for (int i = 0; i < mUpdateBeanList.size(); i++) {
            ListAppBean alb = mUpdateBeanList.get(i);
            mMapPath.setCurrentPathValue(16);
            alb.setPath(mMapPath.encodePaths());
            if (alb.getSignatureType() == 0 || alb.getSignatureType() == 4) {
               canDlToatl++;
               if (alb.getPatchSize() > 0) {
                  sizeTotal += alb.getSizeInt() - alb.getPatchSize();
               }
            }
         }
         DialogParam dialogParam = new DialogParam();
         dialogParam.title = activity.getString(R.string.app_upgrade_btn_text);
         if (sizeTotal > 0) {
            dialogParam.content = activity.getString(R.string.upgrade_all_tips2, canDlToatl, StringUtil.getSize(sizeTotal));
         } else {
            dialogParam.content = activity.getString(R.string.upgrade_all_tips, canDlToatl);
         }
         dialogParam.lButtonText = activity.getString(R.string.bt_cancel);
         dialogParam.rButtonText = activity.getString(R.string.bt_ok);
         dialogParam.rButton = dialogParam.new ButtonColor();
         DialogUtil.getGreenButtonColor(dialogParam.rButton, activity);
         
         // The network type and button travel in the dialog message so doUpgradeAllDialog can act
         // on them.
         UpgradeAllDialogParam upgradeAllDialogParams = new UpgradeAllDialogParam();
         upgradeAllDialogParams.onekey = onekey;
         upgradeAllDialogParams.type = connectType;
         
         dialogParam.message = upgradeAllDialogParams;        
         dialogParam.requestCode = UPDATE_ALL_REQUEST;
         DialogUtil.showDialog(activity, dialogParam, this);
      }
   }

   /**
    * Asks whether to download on mobile data and shows the rounded size still to fetch. The button
    * itself is the dialog message so the UPDATE_ONE_REQUEST callback can restyle it.
    */
   private void showDownloadDialog(Button onekey) {
      Activity activity = UiInstance.getInstance().getTopActivity();

      if (activity != null && !activity.isFinishing()) {
         double size = getNeedDownloadSize(mUpdateBeanList);
         DialogParam dialogParam = new DialogParam();
         dialogParam.content = activity.getString(R.string.mobile_download_tip, size);
         dialogParam.message = onekey;
         dialogParam.lButtonText = activity.getString(R.string.next_download);
         dialogParam.rButtonText = activity.getString(R.string.resume_download);
         dialogParam.requestCode = UPDATE_ONE_REQUEST;
         DialogUtil.showDialog(activity, dialogParam, this);
      }
   }

   /**
    * Sums getNeedDownloadSize over beans in download types -2 and 1 and rounds to one decimal;
    * 3.46 plus 1.2 gives 4.66, returned as 4.7. A null or empty list gives 0.
    */
   private double getNeedDownloadSize(ArrayList<ListAppBean> updateBeanList) {
      double size = 0;
      if ((null != updateBeanList && updateBeanList.size() > 0)) {
         for (ListAppBean app : updateBeanList) {
            if (app.getDownLoadType() == -2 || app.getDownLoadType() == 1) {
               size += app.getNeedDownloadSize();
            }
         }
      }
      return Math.round(size * 10.0) / 10.0;
   }

   /**
    * True when every updatable bean is in download type 2 or 3, and also for a null or empty list.
    */
   private boolean isAllDownloaded() {
      boolean bAllDownload = true;
      if (null != mUpdateBeanList) {
         for (int i = 0; i < mUpdateBeanList.size(); i++) {
            int tmp = mUpdateBeanList.get(i).getDownLoadType();
            if (tmp != 3 && tmp != 2) {
               bAllDownload = false;
               break;
            }
         }
      }
      return bAllDownload;
   }

   /**
    * Has no body, so a single-bean start reported through this listener has no effect here.
    */
   @Override
   public void onStartDownload(ListAppBean appBean, NormalAppAdapter.PopupWindowImpl onriginalPopupWindowImpl, DownloadAnimation.AnimationPosParam animationPosParam) {

   }

   /**
    * Called with the bean list to start: queues it for download, refreshes the rows, and, if a
    * one-key button is known, switches it to the cancel text and orange background.
    */
   @Override
   public void onStartDownloadList(ArrayList<ListAppBean> appBeanList) {
      DownLoadAppManager.getInstance().addAllDownloadInfoToDBAndQueue(appBeanList);
      notifyDataSetChanged();

      if (null != mOnekeyBtn) {
         mOnekeyBtn.setText(context.getString(R.string.upgrade_cancel));
         mOnekeyBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange_bg_selector));
      }
   }

   public void setOnExpendViewOpenListener(AppUninstallItem.OnExpendViewOpen listener) {
      mOnExpendViewOpen = listener;
   }

   /**
    * Implemented by the item views that getView registers, so they learn whether scrolling has
    * stopped.
    */
   public static interface ListViewScrollListener {
      public void notifyListViewScrollState(boolean scrollEnd);
   }
   
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
     // scrollEnd is true only for SCROLL_STATE_IDLE; touch scrolling and flinging both report
     // false.
     boolean scrollEnd = false;
     if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        scrollEnd = true;
     }
     for(ListViewScrollListener listener : mListViewScrollListener){
        listener.notifyListViewScrollState(scrollEnd);
     }
   }
   
   @Override
   public void onScroll(AbsListView view, int firstVisibleItem , int visibleItemCount , int totalItemCount) {
      // Sends message 2 with the first visible position on every scroll callback.
      Message msg = new Message();
      msg.what = 2;
      msg.obj = firstVisibleItem;
      UiInstance.getInstance().sendMessageToHandler(msg, mListener);
   }

   /**
    * Routes dialog answers by request code; a message of the wrong type is ignored.
    */
   @Override
   public void onClick(DialogUtil.ClickButton action, Object message, int requestCode) {
     switch(requestCode){ 
     case UPDATE_ALL_REQUEST:
        if( message instanceof UpgradeAllDialogParam)
           doUpgradeAllDialog(action, (UpgradeAllDialogParam)message);
        break;
     case UPDATE_ONE_REQUEST:
        if(message instanceof Button){
           final Button onekey = (Button)message;
           switch (action) {
           // Declining mobile download records beans in types -2 and 1, skipping signature types 1
           // to 3, as stopped, and a toast shows how many.
           case left:
              ArrayList<ListAppBean> tmpList = new ArrayList<ListAppBean>();
              for (int i = 0; i < mUpdateBeanList.size(); i++) {
                 ListAppBean alb = mUpdateBeanList.get(i);
                 if (alb.getSignatureType() == 1 || alb.getSignatureType() == 2
                       || alb.getSignatureType() == 3) {
                    continue;
                 }
                 alb.setTab1(mMapPath.getFirstPathKey());
                 alb.setPath(mMapPath.encodePaths());
                 alb.setAction(5);
                 if (alb.getDownLoadType() == -2 || alb.getDownLoadType() == 1) {
                    tmpList.add(alb);
                 }
              }
              if (tmpList.size() > 0) {
                 DownLoadAppManager.getInstance().addAllDownloadInfoOfStopToDB(tmpList);
                 Toast.makeText(context, context.getString(R.string.pause_more_on_mobile_tip, tmpList.size()), Toast.LENGTH_SHORT).show();
              }
              break;
           case right:
              // Accepting enables mobile downloads, installs beans already in type 2 and gathers
              // types -2 and 1. AutoInstaller is offered first when the device is rooted, root is
              // not yet granted and the preference asks for the tip.
              DownLoadAppManager.getInstance().setDownloadOnMobile(true);
              if (mUpdateBeanList != null) {
                 ArrayList<ListAppBean> tmpList2 = new ArrayList<ListAppBean>();
                 for (int i = 0; i < mUpdateBeanList.size(); i++) {
                    ListAppBean alb = mUpdateBeanList.get(i);
                    if (alb.getSignatureType() == 1 || alb.getSignatureType() == 2
                          || alb.getSignatureType() == 3) {
                       continue;
                    }
                    alb.setTab1(mMapPath.getFirstPathKey());
                    alb.setPath(mMapPath.encodePaths());
                    alb.setAction(5);
                    if (alb.getDownLoadType() == -2 || alb.getDownLoadType() == 1) {
                       tmpList2.add(alb);
                    } else if (alb.getDownLoadType() == 2) {
                       CAppTask.installApk(context, new InstallInfo(alb.getId(), CConstant.getFilePathByName(alb), null));
                    }
                 }
                 if (tmpList2.size() > 0) {
                    if (SSuExecUtil.IsMobileRoot() && !CConstant.isGetRoot && AppMarketSharePreferences.getPopAutoInstallTipsOnekey()) {
                       AutoInstaller autoInstaller = new AutoInstaller(tmpList2, this);
                       autoInstaller.show();
                    } else {
                       DownLoadAppManager.getInstance().addAllDownloadInfoToDBAndQueue(tmpList2);
                    }
                    KInfocHelper.sendOnekeyUp(AppManagerActivity.getFromPath(), 2);
                    // The button switches to cancel styling here in both branches; in the
                    // AutoInstaller branch onStartDownloadList styles it again once the list is
                    // started.
                    mOnekeyBtn = onekey;
                    onekey.setText(context.getString(R.string.upgrade_cancel));
                    onekey.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange_bg_selector));
                 }
              }
              break;
           default:    
              break;
           }
        }
        break;
        default:
           break;
     }
   }

   /**
    * On confirm with network type 1 or 2, it upgrades directly only when every app is already
    * downloaded, and otherwise asks about mobile-data download; any other type upgrades directly.
    * Cancel clears AppUpgradeActivity.isFirstClick.
    */
   private void doUpgradeAllDialog(DialogUtil.ClickButton action, UpgradeAllDialogParam message) {
      int type = message.type;
      Button onekey = message.onekey;
      switch (action) {
      case right:
         if (type == 1 || type == 2) {
            if (isAllDownloaded()) {// 判断是否全部已经下载
               upgradeAndInstallApp(onekey);
            } else {
               showDownloadDialog(onekey);
            }
         } else {
            upgradeAndInstallApp(onekey);
         }
         break;
      case left:// 取消不更新
         AppUpgradeActivity.isFirstClick = false;
         break;
      }
   }

   /**
    * Skips signature types 1, 2 and 3, installs beans in type 2 right away, and collects types -2
    * and 1 for download. When anything is collected, the given button becomes the tracked one-key
    * button and the one-key report with code 2 is sent.
    */
   private void upgradeAndInstallApp(Button onekey) {
      ArrayList<ListAppBean> tmpList = new ArrayList<ListAppBean>();
      for (int i = 0; i < mUpdateBeanList.size(); i++) {
         ListAppBean alb = mUpdateBeanList.get(i);
         if (alb.getSignatureType() == 1 || alb.getSignatureType() == 2
               || alb.getSignatureType() == 3) {
            continue;
         }
         alb.setTab1(mMapPath.getFirstPathKey());
         alb.setPath(mMapPath.encodePaths());
         alb.setAction(5);
         if (alb.getDownLoadType() == -2 || alb.getDownLoadType() == 1) {
            tmpList.add(alb);
         } else if (alb.getDownLoadType() == 2) {
            CAppTask.installApk(context, new InstallInfo(alb.getId(), CConstant.getFilePathByName(alb), null));
         }
      }
      if (tmpList.size() > 0) {
         mOnekeyBtn = onekey;
         // In the AutoInstaller branch the button is left unchanged here; onStartDownloadList
         // restyles it once the installer starts the list.
         if (SSuExecUtil.IsMobileRoot() && !CConstant.isGetRoot && AppMarketSharePreferences.getPopAutoInstallTipsOnekey()) {
            AutoInstaller autoInstaller = new AutoInstaller(tmpList, this);
            autoInstaller.show();
         } else {
            DownLoadAppManager.getInstance().addAllDownloadInfoToDBAndQueue(tmpList);
            onekey.setText(context.getString(R.string.upgrade_cancel));
            onekey.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange_bg_selector));
         }
         KInfocHelper.sendOnekeyUp(AppManagerActivity.getFromPath(), 2);
      }
   }

   /**
    * Counts beans in download type -1 or 0, with the clicked bean overridden: downloadType 1
    * excludes it and -1 includes it. A count of zero sets the upgrade-all green style, a count
    * equal to the list size sets the cancel orange style, and a partial count leaves the button as
    * is. For example, types -1, 0 and 2 with a call for the third bean's id and -1 give 3, so the
    * button reads cancel.
    */
   private void checkOneKeyState(int id, int downloadType) {
      if (null != mOnekeyBtn && null != mUpdateBeanList && mUpdateBeanList.size() > 0) {
         int numDownload = 0;
         for (int i = 0; i < mUpdateBeanList.size(); i++) {
            ListAppBean lab = mUpdateBeanList.get(i);
            if ((downloadType != 1 || id != lab.getId())
                  && (lab.getDownLoadType() == -1 || lab.getDownLoadType() == 0 || (downloadType == -1 && id == lab.getId()))) {
               numDownload++;
            }
         }
         if (numDownload == 0) {
            mOnekeyBtn.setText(context.getString(R.string.upgrade_all));
            mOnekeyBtn
                  .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.install_button_selector_green));
         } else if (numDownload == mUpdateBeanList.size()) {
            mOnekeyBtn.setText(context.getString(R.string.upgrade_cancel));
            mOnekeyBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange_bg_selector));
         }
      }
   }
   
   /**
    * Decides whether row 0 shows the blank spacer the next time the rows are drawn.
    */
   public void setHasHeader(boolean hasHeader){
      this.hasHeader = hasHeader;
   }
}
