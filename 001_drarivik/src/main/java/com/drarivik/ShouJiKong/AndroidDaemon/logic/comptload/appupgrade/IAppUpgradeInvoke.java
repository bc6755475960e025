package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScanAppResult;

import java.util.ArrayList;

/**
 * The loaded upgrade component as the app calls it; AppUpgradeInvokeAdapter forwards each call by
 * name.
 */
public interface IAppUpgradeInvoke
{
  public int checkBean(IScanAppResult scanResult, IAppUpgradeBean bean, boolean flag);

  public IAppUpgradeBean getApp(String packageName);

  public boolean getIsNotifyUpdateApp();

  public boolean getIsRunning();

  public int getVersion();

  public boolean init();

  public boolean isHasApp(String packageName);

  public boolean isSuperStarApp(String packageName);

  public void loadData(int type, boolean flag);

  public void onResult(boolean success, ArrayList<? extends ArrayList<? extends IScanAppResult>> scanResults, ArrayList<? extends IAppUpgradeBean> upgradeBeans);

  public void putApp(String packageName, IAppUpgradeBean bean);

  public void removeApp(String packageName);

  public void saveUpgradeNumToDB(ArrayList<? extends IAppUpgradeBean> upgradeBeans, int num, boolean flag);

  public void setAlarmUpdateReceiverIter(IAlarmUpdateReceiverCallback callback);

  public void setApkCheckMd5CallbackIter(IApkCheckMd5Callback callback);

  public void setAppListPCA(int value);

  public void setAppUpgradeCallback(IAppUpgradeCallback callback);

  public void setAppUpgradeNetDataIter(IAppUpgradeNetDataCallback callback);

  public void setAppUpgradePopCallback(IAppUpgradePopCallback callback);

  public void setCallbackVersion(ICallbackVersion callbackVersion);

  public void setContext(Context context);

  public void setDbDataIter(IDdDataCallback callback);

  public void setInitUpgradeUpdateTime();

  public void setIsNotifyUpdateApp();

  public void setLastClickUpdAllAppTime();

  public void setLogIter(ILogCallback callback);

  public void setNetWorkStateIter(INetWorkStateCallback callback);

  public void setReported();

  public void setSuperAppPCA(int value);

  public void setUiHandleCallback(IUiHandleCallback callback);

  public ArrayList<Object> sortUpgradeList(ArrayList<? extends IAppUpgradeBean> upgradeBeans, boolean flag);

  public int supportedMinCallbackVersion();

  public void unInit();
}
