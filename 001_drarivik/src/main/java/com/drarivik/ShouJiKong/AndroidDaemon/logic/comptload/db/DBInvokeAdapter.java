/*
 * Exposes a loosely typed component object through the IDBInvoke interface by calling its methods
 * through reflection. The constructor keeps the object only when its runtime class name matches
 * the expected DB component class, and then passes it the Context. Each forwarding method returns
 * a fallback (-1, null or nothing) when no component is held. Each reflective call looks up the
 * method by name and parameter types every time it runs, and any failure is logged and turned into
 * the fallback. onDestroy forwards the call and then drops the reference, so later calls return
 * their fallback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;

import java.lang.reflect.Method;

public class DBInvokeAdapter implements IDBInvoke {
	private static final String tag = "DBInvokeAdapter";
	/**
	 * Null until the constructor accepts a component, and cleared again by onDestroy; every
	 * forwarding method checks it first.
	 */
	private Object dbCompt = null;

	public DBInvokeAdapter(Context context, Object dbCompt) {
		if (dbCompt == null) {
			return;
		}
		// Compares the exact class name string, so a subclass or any other type leaves dbCompt
		// null and the adapter inert.
		if ("com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt".equals(dbCompt.getClass().getName())) {
			this.dbCompt = dbCompt;
			setContext(context);
		}
	}

	@Override
	public int getVersion() {
		if (dbCompt == null) {
			return -1;
		}
		Method getVersion = null;
		try {
			Class<?> cls = dbCompt .getClass();
			getVersion = cls.getMethod("getVersion");
			// The boxed result is cast to Integer; a non-Integer return throws ClassCastException,
			// which the catch logs and maps to -1.
			return (Integer) getVersion.invoke(dbCompt);
		} catch (Exception e) {
			Logger.e(tag, "" + e);
		}
		return -1;
	}

	@Override
	public Object handleSQL(String seg, Object h, short type, String sql_type) {
		if (dbCompt == null) {
			return null;
		}
		Method handleSQL = null;
		try {
			Class<?> cls = dbCompt.getClass();
			// The lookup must match the parameter types exactly, including the primitive short;
			// the short argument is autoboxed for invoke and unboxed by reflection.
			handleSQL = cls.getMethod("handleSQL", String.class, Object.class, short.class, String.class);
			return handleSQL.invoke(dbCompt, seg, h, type, sql_type);
		} catch (Exception e) {
			Logger.e(tag, "" + e);
		}
		return null;
	}

	@Override
	public void setDbDataIter(IDdDataCallback iter) {
	}

	@Override
	public boolean init() {
		return false;
	}

	@Override
	public void unInit() {
	}

	@Override
	public void setLogIter(ILogCallback iter) {
	}

	@Override
	public void onDestroy() {
		if (dbCompt == null) {
			return;
		}
		Method onDestroy = null;
		try {
			Class<?> cls = dbCompt.getClass();
			onDestroy = cls.getMethod("onDestroy");
			onDestroy.invoke(dbCompt);
		} catch (Exception e) {
			Logger.e(tag, "" + e);
		}
		// Cleared even if the reflective onDestroy failed, so the component is never invoked again
		// through this adapter.
		dbCompt = null;
	}

	@Override
	public void setNetWorkStateIter(INetWorkStateCallback iter) {}

	@Override
	public void setContext(Context context) {
		if (dbCompt == null || context == null) {
			return;
		}
		Method setContext = null;
		try {
			Class<?> cls = dbCompt.getClass();
			setContext = cls.getMethod("setContext", Context.class);
			setContext.invoke(dbCompt, context);
		} catch (Exception e) {
			Logger.e(tag, "" + e);
		}
	}

	@Override
	public int supportedMinCallbackVersion() {
		if (dbCompt == null) {
			return -1;
		}
		Method supportedMinCallbackVersion = null;
		try {
			Class<?> cls = dbCompt.getClass();
			supportedMinCallbackVersion = cls.getMethod("supportedMinCallbackVersion");
			return (Integer) supportedMinCallbackVersion.invoke(dbCompt);
		} catch (Exception e) {
			Logger.e(tag, "" + e);
		}
		return -1;
	}

	@Override
	public void setUiHandleCallback(IUiHandleCallback iter) {
	}

	@Override
	public void setCallbackVersion(ICallbackVersion iter) {
	}
}
