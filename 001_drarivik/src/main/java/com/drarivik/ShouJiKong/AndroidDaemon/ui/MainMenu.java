/*
 * Shows a full-screen popup menu with feedback and settings entries. The constructor pads the
 * popup down by the status bar plus header height, so the menu appears below them. showMenu
 * records the source, shows the popup and plays fold on the inner menu layout. hideMenu plays
 * unfold, and when that ends a message is posted through UiInstance whose handler dismisses the
 * popup. Item clicks dismiss at once, report through KInfocHelper.sendMenu and forward to the
 * listener given to setOnItemClickListener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;

public class MainMenu {
	// ***********菜单***************************
	private PopupWindow mMenu;
	private View mPopupLayout;
	private LinearLayout menuLayout;

	private final int FEEDBACK = 1;
	private final int SETTINGS = 2;
	private Animation fold;

	private Context context;
	private Animation unfold;

	/**
	 * Set on each showMenu call and read by hideMenu and item clicks to choose the first sendMenu
	 * argument: 1 when true, 2 otherwise.
	 */
	private boolean mIsFromSystemMenu = false;

	private OnClickMenuItem onClickMenuItem;

	public interface OnClickMenuItem {
		public void onClickWeixinItem();

		public void onClickFeedbackItem();

		public void onClickSettingsItem();
	}

	public MainMenu(Context context) {

		this.context = context;
		fold = AnimationUtils.loadAnimation(context, R.anim.fold);
		unfold = AnimationUtils.loadAnimation(context, R.anim.unfold);
		// The context must be an Activity, or this cast throws ClassCastException.
		int statusBarheight = UIutil.getStatusHeight((Activity) context);

		int headerHeight = context.getResources().getDimensionPixelSize(
				R.dimen.header_height);
		// For example, a 50 px status bar plus a 96 px header gives 146 px of top padding, while
		// the popup itself still fills the window.
		int plusheight = statusBarheight + headerHeight;

		mPopupLayout = View.inflate(context, R.layout.menu_list, null);
		initMenuView(mPopupLayout);
		mMenu = new PopupWindow(mPopupLayout, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		menuLayout = (LinearLayout) mPopupLayout.findViewById(R.id.menu);
		mPopupLayout.setPadding(0, plusheight, 0, 0);
		// A focusable popup receives key events, which lets the sub_view key listener see Back and
		// Menu.
		mMenu.setFocusable(true);
		mMenu.setBackgroundDrawable(null);
		mMenu.setOutsideTouchable(true);
		mMenu.setTouchable(true);
	}

	private void initMenuView(View menuLayout) {

		View subView = menuLayout.findViewById(R.id.sub_view);

		menuLayout.findViewById(R.id.feedback).setOnClickListener(
				new MyMenuOnClickListener(FEEDBACK));

		menuLayout.findViewById(R.id.settings).setOnClickListener(
				new MyMenuOnClickListener(SETTINGS));

		// sub_view must be focusable in touch mode as well, or its key listener gets no events.
		subView.setFocusable(true);
		subView.setFocusableInTouchMode(true);
		subView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to key down. It returns false, so Back and Menu start hiding but are
				// not consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_BACK:
						hideMenu();
						break;
					default:
						break;
					}
				}
				return false;
			}
		});

		subView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down on sub_view while the popup is showing starts hiding and consumes
				// the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& mMenu.isShowing()) {
					hideMenu();
					return true;
				}

				return false;
			}
		});

		// The popup is not dismissed here directly. An empty message goes through UiInstance to
		// mUIHandler once unfold has finished.
		unfold.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Message msg = new Message();
				UiInstance.getInstance().sendMessageToHandler(msg, mUIHandler);
			}
		});
	}

	/**
	 * Any message routed to this listener dismisses the popup.
	 */
	private UiInstance.OnHandlerListener mUIHandler = new UiInstance.OnHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			mMenu.dismiss();
		}
	};

	public boolean isShowingMenu() {
		return mMenu == null ? false : mMenu.isShowing();
	}

	public void showMenu(boolean fromSystem) {

		mIsFromSystemMenu = fromSystem;

		// Shows the popup only when it is hidden. Visibility and the fold animation are applied on
		// every call, so calling this while the menu is shown replays fold.
		if (mMenu != null && !mMenu.isShowing()) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View contentView = inflater.inflate(R.layout.tab_main, null);
			mMenu.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		}
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.startAnimation(fold);
	}

	public void hideMenu() {

		// Reports on every call, even when the menu is not showing. A second argument of 0 marks a
		// hide, while items use 2 and 3.
		KInfocHelper.sendMenu(mIsFromSystemMenu ? 1 : 2, 0);

		menuLayout.startAnimation(unfold);
	}

	/**
	 * index is FEEDBACK or SETTINGS, fixed when initMenuView attaches the listener.
	 */
	class MyMenuOnClickListener implements OnClickListener {
		int index;

		public MyMenuOnClickListener(int _index) {
			index = _index;
		}

		@Override
		public void onClick(View v) {
			// Dismisses without the unfold animation. onClickMenuItem is called without a null
			// check, so setOnItemClickListener must run before any item is clicked.
			mMenu.dismiss();
			switch (index) {
			case FEEDBACK:
				KInfocHelper.sendMenu(mIsFromSystemMenu ? 1 : 2, 2);
				onClickMenuItem.onClickFeedbackItem();
				break;
			case SETTINGS:
				KInfocHelper.sendMenu(mIsFromSystemMenu ? 1 : 2, 3);
				onClickMenuItem.onClickSettingsItem();
				break;
			default:
				break;
			}
		}
	}

	public void setOnItemClickListener(
			OnClickMenuItem onClickMenuItem) {
		this.onClickMenuItem = onClickMenuItem;
	}

}
