/*
 * Full-screen popup menu. Clicks on the rename and delete-package buttons become
 * listener.onChoice(1) or onChoice(2). Back reports 3 to the listener, or hides the menu when
 * there is no listener. Menu hides the popup and opens MainTabActivity's menu when that activity
 * is the context's parent. show sizes the menu container and plays the enter animation; hide plays
 * the exit animation, and the window is dismissed only when that animation ends, through a
 * UiManager message.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

/** 弹出菜单对象 */
public final class ActionPopupWindow
{
	/**
	 * Assigned at the end of the constructor; read by the key listener.
	 */
	Context           context;					//弹出窗口所属的父窗口UI	
	private View      container         = null;	//弹出窗口的默认容器
	private View      rootView;
	
	PopupWindow       popupWindow;				//弹出窗口对象
	private Animation showAnimation;				//显示动画
	private Animation hideAnimation;				//隐藏动画
	/**
	 * Null until setListener is called; until then clicks report nothing.
	 */
	ActionChoiceListener      listener          = null;
	private View.OnClickListener clickListener   = null;

	/** 构造函数 */
	public ActionPopupWindow(Context context)
	{
		rootView = View.inflate(context, R.layout.right_click_menu, null);
		showAnimation = AnimationUtils.loadAnimation(context,R.anim.bottom_in_enter_view);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out_exit_view);
		
		container = rootView.findViewById(R.id.right_click_menu_layout);
		// Maps view ids to choice numbers. rootView also uses this listener and reports a choice
		// only if its id matches one of the cases.
		clickListener = new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (listener != null)
				{
					switch (v.getId())
					{
					case R.id.menu_rename:
						listener.onChoice(1);
						break;
					case R.id.menu_delete_pkg:
						listener.onChoice(2);
						break;
					case R.id.menu_detail:
						listener.onChoice(3);
						break;
					default:
						break;
					}
				}
			}
		};
		
		View renameButton = container.findViewById(R.id.menu_rename);
		renameButton.setOnClickListener(clickListener);

		View deletePkgButton = container.findViewById(R.id.menu_delete_pkg);
		deletePkgButton.setOnClickListener(clickListener);
		
		// The root view must be focusable in touch mode to receive the key events handled below.
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		rootView.setOnClickListener(clickListener);
		rootView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only key-down events are handled; all others return false.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (listener != null)
						{
							// With a listener present, the popup does not hide itself; it reports
							// choice 3 and leaves the rest to the listener.
							listener.onChoice(3);	
						}
						else
						{
							hide();
						}
						return true;
					}
					else if (keyCode == KeyEvent.KEYCODE_MENU)
					{
						hide();

						if (ActionPopupWindow.this.context instanceof Activity)
						{
							Activity parent = ((Activity) ActionPopupWindow.this.context).getParent();
							if (parent != null && parent instanceof MainTabActivity)
							{
								((MainTabActivity) parent).showMenu(true);
							}
						}

						return true;
					}
				}
				return false;
			}
		});
		
		// Dismissing waits until the exit animation ends; dismissing at once would remove the view
		// before the animation could be seen.
		hideAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Message message = new Message();
				UiManager.getInstance().sendMessage(message, dismissHandler);
			}
		});

		// Full screen and focusable, so the popup receives the back and menu keys.
		popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		this.context = context;
	}

	/**
	 * Starts only the exit animation; dismissHandler dismisses the window when the animation ends.
	 */
	public final void hide()
	{
		if (popupWindow != null)
		{
			container.startAnimation(hideAnimation);
		}
	}

	MessageCallback dismissHandler = new MessageCallback()
	{
		@Override
		public final void handle(Message message)
		{
			popupWindow.dismiss();
		}
	};

	public final void setListener(ActionChoiceListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Does nothing while already showing. The container's layout params must be RelativeLayout
	 * params for the cast; width and topMargin are in pixels.
	 */
	public final void show(View parent, int width, int topMargin)
	{
		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				RelativeLayout.LayoutParams  layoutParams
				    = (RelativeLayout.LayoutParams) container.getLayoutParams();

				layoutParams.width     = width; 
				layoutParams.topMargin = topMargin;			

				container.setLayoutParams(layoutParams);

				popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
				container.startAnimation(showAnimation);
			}
		}
	}
}
