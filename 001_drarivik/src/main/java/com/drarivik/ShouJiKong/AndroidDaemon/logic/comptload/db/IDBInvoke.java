package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;

/**
 * The database component as the host calls it; DBInvokeAdapter forwards each call to the loaded
 * DBCompt.
 */
public interface IDBInvoke {

	public int getVersion();

	public Object handleSQL(String seg, Object h, short type, String sql_type);

	public void setDbDataIter(IDdDataCallback iter);

	public boolean init();

	public void unInit();

	public void setLogIter(ILogCallback iter);

	public void onDestroy();

	public void setNetWorkStateIter(INetWorkStateCallback iter);

	public void setContext(Context context);

	public int supportedMinCallbackVersion();

	public void setUiHandleCallback(IUiHandleCallback iter);

	public void setCallbackVersion(ICallbackVersion iter);
}
