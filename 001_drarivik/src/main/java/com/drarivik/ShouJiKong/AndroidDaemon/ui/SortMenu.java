/*
 * Shows a full-screen popup holding a sort panel with name and size entries. The panel is sized
 * and placed each time it is shown. Clicks on the entries or on the popup layout become
 * MENU_CODE_* values for the listener, and these clicks do not hide the popup themselves. Back
 * sends MENU_CODE_CLOSE, or hides when no listener is set. Menu hides and asks a parent
 * MainTabActivity to show its menu. As in MainMenu, hideMemu plays unfold and the popup is
 * dismissed from a UiInstance handler after the animation ends.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drarivik.appmall.AndroidDaemon.R;

public class SortMenu {

	/**
	 * These codes are the only values passed to OnClickMenuItem.onClickMenu.
	 */
	static public final int MENU_CODE_SORTNAME = 1;
	static public final int MENU_CODE_SORTSIZE = 2;
	static public final int MENU_CODE_CLOSE = 3;
	private PopupWindow mMenu;
	private View mPopupLayout;
	private Animation fold;
	private Animation unfold;
	private View mMenuLayout = null;
	private Context mContext;
	
	/**
	 * Stays null until setOnItemClickListener is called. While it is null, clicks do nothing.
	 */
	private OnClickMenuItem mMenuClickListener = null;
	private OnClickListener mClickListener = null;

	public interface OnClickMenuItem {
		public void onClickMenu(int menuCode);
	}

	public SortMenu(Context context) {
		mPopupLayout = View.inflate(context, R.layout.menu_sort_layout, null);
		fold = AnimationUtils.loadAnimation(context, R.anim.fold);
		unfold = AnimationUtils.loadAnimation(context, R.anim.unfold);

		initMenuView(mPopupLayout);

		mMenu = new PopupWindow(mPopupLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mMenu.setFocusable(true);
		mMenu.setBackgroundDrawable(null);
		mMenu.setOutsideTouchable(true);
		mMenu.setTouchable(true);
		// Assigned after initMenuView, which is fine because only the key listener reads it, and
		// only when a key arrives.
		mContext = context;
	}

	private void initMenuView(View menuLayout) {

		// Reads the mPopupLayout field rather than the parameter. The constructor passes that same
		// view.
		mMenuLayout = mPopupLayout.findViewById(R.id.sort_real_menu);

		mClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMenuClickListener != null) {
					int id = v.getId();
					switch (id) {
					case R.id.sort_name:
						mMenuClickListener.onClickMenu(MENU_CODE_SORTNAME);
						break;
					case R.id.sort_size:
						mMenuClickListener.onClickMenu(MENU_CODE_SORTSIZE);
						break;
					// Any other id is ignored, so a click on mPopupLayout counts as close only if
					// that view carries the menu_root id.
					case R.id.menu_root:
						mMenuClickListener.onClickMenu(MENU_CODE_CLOSE);
						break;
					}
				}
			}
		};
		
		View sortName = mMenuLayout.findViewById(R.id.sort_name);
		sortName.setOnClickListener(mClickListener);

		View sortSize = mMenuLayout.findViewById(R.id.sort_size);
		sortSize.setOnClickListener(mClickListener);
		
		mPopupLayout.setOnClickListener(mClickListener);

		mPopupLayout.setFocusable(true);
		mPopupLayout.setFocusableInTouchMode(true);
		mPopupLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back is consumed. With a listener, closing is left to it. Without one, the
					// menu hides itself.
					if (keyCode == KeyEvent.KEYCODE_BACK){
							if (mMenuClickListener != null) {
								mMenuClickListener.onClickMenu(MENU_CODE_CLOSE);
							} else {
								hideMemu();
							}
						return true;
					}else if(keyCode == KeyEvent.KEYCODE_MENU){
						hideMemu();
						if(mContext instanceof Activity){
							Activity ac = ((Activity)  mContext).getParent();
							if(ac != null && ac instanceof MainTabActivity){
								((MainTabActivity)ac).showMenu(true);
							}
						}
						return true;
					}
				}
				return false;
			}

		});

		// Dismissal is deferred until unfold ends, through UiInstance to mUIHandler.
		unfold.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Message msg = new Message();
				UiInstance.getInstance().sendMessageToHandler(msg, mUIHandler);
			}
		});
	}

	private UiInstance.OnHandlerListener mUIHandler = new UiInstance.OnHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			mMenu.dismiss();
		}
	};

	/**
	 * startX becomes the panel width and top its top margin. For example, showMenu(parent, 300,
	 * 120) gives a 300 px wide panel 120 px below the popup top. The panel's layout params must be
	 * RelativeLayout.LayoutParams. A call made while the menu is showing does nothing.
	 */
	public void showMenu(View parent, int startX, int top) {
		if (mMenu != null && !mMenu.isShowing()) {
			RelativeLayout.LayoutParams layoutParam =  (RelativeLayout.LayoutParams) mMenuLayout.getLayoutParams();
			layoutParam.width = startX;
			layoutParam.topMargin = top;
			mMenuLayout.setLayoutParams(layoutParam);

			// The full-screen popup is placed at TOP with zero offsets, so the layout params alone
			// set where the panel appears.
			mMenu.showAtLocation(parent, Gravity.TOP, 0, 0);
			mMenuLayout.startAnimation(fold);
		}
	}
	
	public boolean isShowing() {
		return mMenu != null &&  mMenu.isShowing();
	}

	/**
	 * Only starts unfold, and the dismiss follows when the animation ends. There is no isShowing
	 * check.
	 */
	public void hideMemu() {
		if (mMenu != null) {
			mMenuLayout.startAnimation(unfold);
		}
	}

	public void setOnItemClickListener(
			OnClickMenuItem onClickMenuItem) {
		this.mMenuClickListener = onClickMenuItem;
	}
}
