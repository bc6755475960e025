/*
 * Shows a bottom popup with four tab entries, kept in static fields so that one popup exists at a
 * time. showPopupwindow records the activity, builds the popup on demand and schedules its
 * dismissal. Clicking an entry dismisses the popup; when a listener is registered, it is told
 * which tab to select (0 to 3) and then UiInstance.backToPreView is called with the recorded
 * activity. The highlighted entry follows MainTabActivity.select_num, which counts from 1, while
 * the listener index counts from 0. window is reset to null on each dismissal, so the next show
 * inflates a fresh popup and re-reads select_num.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.appmall.AndroidDaemon.R;

/**
 * 封装Tab切换的PopupWindow
 * 
 */
public class TabPopupWindows {
	
	protected static final String TAG = TabPopupWindows.class.getSimpleName();
	/**
	 * Receives the tab index from each entry's click; while null, clicks only dismiss the popup
	 * and log.
	 */
	private static ChangeTabImpl tablistener = null;
	
	public interface ChangeTabImpl {
		public void setMainTabCurrentTab(int id);
	}
	
	public static void registerChangeTabListener(ChangeTabImpl listener) {
		tablistener = listener;
	}

	public static void unRegisterChangeTabListener() {
		tablistener = null;
	}
	
	/**
	 * Current popup, or null when none is built; both the dismiss listener and dismissPopupwindow
	 * clear it.
	 */
	private static PopupWindow window = null;
	
	/**
	 * Activity from the last showPopupwindow call; the click handlers and dismissPopupwindow read
	 * it, so showPopupwindow must run first.
	 */
	private static Activity maActivity;
	
	/**
	 * Inflates the layout, wires the four entries, marks the selected one and stores the new popup
	 * in window; it is only called while window is null.
	 */
	private static void makePopupWindow(Context cx) {
	    LinearLayout contentView = (LinearLayout) LayoutInflater.from(cx).inflate(R.layout.tab_popwindow, null);

	    RelativeLayout poprecommendationLayout = (RelativeLayout)contentView.findViewById(R.id.pop_recommendation);
		poprecommendationLayout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	dismissPopupwindow();
		    	if(tablistener != null){
		    		tablistener.setMainTabCurrentTab(0);
		    		UiInstance.getInstance().backToPreView(1, maActivity);
		    	}
		    	Log.debug(TAG, "poprecommendationLayout onclick!");
		    }
	    });
		
		RelativeLayout poptoptenLayout = (RelativeLayout)contentView.findViewById(R.id.pop_topten);
		poptoptenLayout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	dismissPopupwindow();
		    	if(tablistener != null){
		    		tablistener.setMainTabCurrentTab(1);
		    		UiInstance.getInstance().backToPreView(1, maActivity);
		    	}
		    	Log.debug(TAG, "poptoptenLayout onclick!");
		    }
	    });
		
		RelativeLayout popcatagorLayout = (RelativeLayout)contentView.findViewById(R.id.pop_catagor);
		popcatagorLayout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	dismissPopupwindow();
		    	if(tablistener != null){
		    		tablistener.setMainTabCurrentTab(2);
		    		UiInstance.getInstance().backToPreView(1, maActivity);
		    	}
		    	Log.debug(TAG, "popcatagorLayout onclick!");
		    }
	    });
		
		RelativeLayout popmanagerLayout = (RelativeLayout)contentView.findViewById(R.id.pop_manager);
		popmanagerLayout.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	dismissPopupwindow();
		    	if(tablistener != null){
		    		tablistener.setMainTabCurrentTab(3);
		    		UiInstance.getInstance().backToPreView(1, maActivity);
		    	}
		    	Log.debug(TAG, "popmanagerLayout onclick!");
		    }
	    });
		
		// A select_num of 1 to 4 highlights the matching entry, e.g. 3 selects the category entry,
		// whose click sends index 2; any other value leaves every entry unselected.
		if(MainTabActivity.select_num == 1){
			poprecommendationLayout.setSelected(true);
			poptoptenLayout.setSelected(false);
			popcatagorLayout.setSelected(false);
			popmanagerLayout.setSelected(false);
		}else if(MainTabActivity.select_num == 2){
			poprecommendationLayout.setSelected(false);
			poptoptenLayout.setSelected(true);
			popcatagorLayout.setSelected(false);
			popmanagerLayout.setSelected(false);
		}else if(MainTabActivity.select_num == 3){
			poprecommendationLayout.setSelected(false);
			poptoptenLayout.setSelected(false);
			popmanagerLayout.setSelected(false);
			popcatagorLayout.setSelected(true);
		}else if(MainTabActivity.select_num == 4){
			poprecommendationLayout.setSelected(false);
			poptoptenLayout.setSelected(false);
			popcatagorLayout.setSelected(false);
			popmanagerLayout.setSelected(true);
		}
		
		int popupWidth = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		// The popup is full width, with its height taken from the tabmain_height dimension, read
		// through the application context rather than cx.
		int popupHeight = (int)DaemonApplication.mContext.getResources().getDimension(R.dimen.tabmain_height);
		
		window = new PopupWindow(contentView, popupWidth, popupHeight, true); 
		window.setAnimationStyle(R.style.AnimationFade);
		window.setOutsideTouchable(true);  
		window.setFocusable(true);  
		window.setBackgroundDrawable(null);
		
		// Clears window however the popup closes, including outside touches, so that
		// showPopupwindow rebuilds it next time.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				window = null;
			}
		});
	}
	
	/**
	 * show PopupWindows.
	 * @param view View
	 * @param cx  Context
	 * @param act Activity
	 */
	public static void showPopupwindow(View view,Context cx,Activity act) {
		
		maActivity = act;
		if (window == null) {
			makePopupWindow(cx);
		}
		// Skips both showing and scheduling when the popup is already visible.
		if (window != null && !window.isShowing()) {
			window.showAtLocation(view,Gravity.BOTTOM, 0, 0);
			
			Message msg = Message.obtain();
			msg.what = 0;
			// Schedules a callback that calls dismissPopupwindow, passing a 1100L delay, so the
			// popup closes by itself after being shown.
			UiInstance.getInstance().sendMessageDelayedToHandler(msg, 1100L, new UiInstance.OnHandlerListener() {
				@Override
				public void handleMessage(Message msg) {
					dismissPopupwindow();
				}
			});
		}
	}
	
	/**
	 * dismiss PopupWindows.
	 */
	public static void dismissPopupwindow() {
		// Does nothing when no activity was recorded or the activity is finishing; otherwise it
		// dismisses only a popup that is visible.
		if(maActivity != null && !maActivity.isFinishing()){
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
			}
		}
	}

}
