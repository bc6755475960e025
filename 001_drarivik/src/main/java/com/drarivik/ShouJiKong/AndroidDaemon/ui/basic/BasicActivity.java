/*
 * Base activity that ties each screen to a request key. onCreate derives pageId from the launch
 * Message, and onDestroy uses it to cancel network and image requests and to clear cached data for
 * that page. It carries the data-collection MapPath across instance-state saves and tracks whether
 * the activity is resumed. Refresh work requested through execute() is deferred until the next
 * onResume. Static helpers share one Toast and show or hide the soft keyboard.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ActivityLifecycleHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageConvertEngine;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.common.kinfoc.MapPath;

import java.io.Serializable;

/**
 * activity基类.
 */
public class BasicActivity extends FragmentActivity implements ActionCallback {

	/**
	 * One Toast reused by both showToast overloads, so a new message replaces the one on screen
	 * instead of queueing behind it.
	 */
	private static Toast toast = null;
	
	/**
	 * 请求计数器
	 */
	private static short requestCounter = 0;
	/**
	 * True between onResume and onPause; read by isForeground.
	 */
	private boolean resumed = false;
	
	/**
	 * 页面标识，由启动消息的what生成，用于区分所属请求
	 */
	protected int pageId = -1;
	
	/**
	 * 参数对象
	 */
	protected Object extraData = null;

	/**
	 * 数据采集路径
	 */
	public MapPath mapPath = null;
	
	/**
	 * Set by execute(), then consumed and cleared by onResume.
	 */
	private boolean pendingRefresh = false;

	/**
	 * 生成请求唯一编码
	 * 生成规则：高16位为pageId的低16位，低16位逐步增加，最大值达到后，自动归零
	 */
	protected static int nextRequestCode(int pageId) {
		// Example: pageId 3 with counter 5 gives 0x30000 | 5 = 196613. Because & binds tighter
		// than |, only the counter's low 16 bits are merged in.
		int data = (pageId<<16)&(~0xffff);
		data = data|requestCounter&0xffff;
		
		// The short counter turns negative after 32767 and is reset to 0, so the low half stays
		// within 0..32767.
		requestCounter += 1;
		if (requestCounter < 0) {
			requestCounter = 0;
		}
		return data;
	}

	/**
	 * 复用同一个Toast显示提示
	 * @param resId
	 */
	public static void showToast(int  resId) {
		if (toast != null) {
			toast.setText(DaemonApplication.instance.getString(resId));
		    toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(DaemonApplication.instance, resId, Toast.LENGTH_SHORT);
		}
		if (toast != null) {
		    toast.show();
		}
	}

	/**
	 * 复用同一个Toast显示提示
	 * @param message
	 * @param duration
	 */
	public static void showToast(String message, int duration) {
		if (toast != null) {
			toast.setText(message);
		    toast.setDuration(duration);
		} else {
			toast = Toast.makeText(DaemonApplication.instance, message, duration);
		}
		if (toast != null) {
		    toast.show();
		}
	}
	
	/**
	 * Any failure, such as a missing input service, is swallowed.
	 */
	public static void showKeyboard(Context context, View view) {
		try {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
		} catch ( Exception e )	 {}
	}
	  
	public static void hideKeyboard(Context context, View view) {
		try {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
			 .hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch(Exception e) {}
	}
	

	@Override
	public final void execute() {
		pendingRefresh = true;
	}

	/**
	 * 启动新的activity
	 * @param mapPath 数据采集路径
	 */
	public final void navigate(MapPath mapPath) {
		// Sets the current path step to 3 before UiManager starts the target. getParent() passes
		// the hosting activity when this one is embedded.
		if (mapPath != null) {
			mapPath.setCurrentPathValue(3);
		}
		
		UiManager.getInstance().startActivity(2, 1, null, mapPath, this.getParent());
	}
	
	public final boolean isForeground() {
		return resumed;
	}
	
	public final int getPageId() {
		return pageId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A MapPath restored from saved state takes priority over the one in the intent.
		if (savedInstanceState != null) {
			mapPath = (MapPath)savedInstanceState.get("mapPath");
		}

		Intent intent = getIntent();
		if ( intent != null ) {
			// Extras and pageId are read only when the intent carries the "OnCreateData" Message;
			// otherwise pageId stays -1.
			Message msg = intent.getParcelableExtra("OnCreateData");
			if ( msg != null ) {
				Serializable serializable = intent.getSerializableExtra("SerializableParam");
				if ( serializable != null ) {
					this.extraData = serializable;
				}
				
				// If both extras are present, the Parcelable replaces the Serializable.
				Parcelable extra = intent.getParcelableExtra("ParcelableParam");
				if ( extra != null ) {
					this.extraData = extra;
				}
				
				if (mapPath == null) {
					mapPath = (MapPath)(intent.getExtras().get("MapPath"));
				}
				
				// The Message's what becomes the upper half of the key, and the counter makes each
				// launch's pageId distinct.
				pageId = msg.what;
				
				// 更改pageId
				pageId = nextRequestCode(pageId);
			}
		}
		UiManager.getInstance().registerActivity(this);
		ActivityLifecycleHelper.refresh(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleanup is keyed by the pageId built in onCreate.
		RequestManager.getInstance().cancelByCategory(pageId);
		
		// 清除等待的请求
		ImageConvertEngine.getInstance().cancelRequests(pageId);
		Cache.clear(pageId);
		UiManager.getInstance().unregisterActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the refresh that execute() requested while the activity was not resumed.
		if (pendingRefresh) {
			ActivityLifecycleHelper.refresh(this);
		}
		pendingRefresh = false;
		resumed = true;

		UiManager.getInstance().onActivityResumed(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapPath != null) {
			outState.putSerializable("mapPath", mapPath);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		UiManager.getInstance().onEnterForeground();
	}
}
