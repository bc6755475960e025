/*
 * Full-screen popup with two options in a bottom panel. Option clicks go through
 * PopupItemClickListener in mode 1 or 2. Back, menu, or a touch-down on the transparent area hide
 * the popup. hide reports a menu event through KInfocReporter and plays the exit animation, and
 * the window is dismissed through a UiManager message when the animation ends. show sets the
 * reversed flag, which picks the first report argument.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.common.kinfoc.KInfocReporter;

public final class BottomPopupWindow
{
	/**
	 * Mode numbers matching cases 1 and 2 in PopupItemClickListener.
	 */
	private final int   firstMode  = 1;
	private final int   secondMode = 2;

	private Context     context;

	private LinearLayout    container;				//用于动画显示
	private View            contentView;

	PopupWindow       popupWindow;				//弹出式菜单对象	
	private Animation showAnimation;				//显示动画
	private Animation hideAnimation;				//隐藏动画
	
	BottomPopupListener listener;				//实现接口

	/**
	 * Set on each show call; reports use 1 when it is true and 2 when it is false.
	 */
	boolean reversed = false;

	/** 构造函数 */
	public BottomPopupWindow(Context context)
	{
		this.context = context;
	
		showAnimation = AnimationUtils.loadAnimation(context,R.anim.bottom_in_enter_view);
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out_exit_view);
		
		// The context must be an Activity for this cast. Example: a 24 px status bar plus a 48 px
		// title height gives 72 px of top padding.
		int marginTop = ScreenUtil.getStatusBarHeight((Activity) context)
							+ context.getResources().getDimensionPixelSize(R.dimen.maintab_title_height);
		contentView   = View.inflate(context, R.layout.applist_edit_menu, null);
		final View   transparentLayout = contentView.findViewById(R.id.edit_menu_transparent_layout);
		View   txtChange = contentView.findViewById(R.id.edit_menu_otp1);
		View   txtStatus = contentView.findViewById(R.id.edit_menu_otp2);

		txtChange.setOnClickListener(new PopupItemClickListener(this, firstMode));
		txtStatus.setOnClickListener(new PopupItemClickListener(this, secondMode));
		
		transparentLayout.setFocusable(true);
		transparentLayout.setFocusableInTouchMode(true);
		// Returns false even after hiding, so the key event is not consumed.
		transparentLayout.setOnKeyListener(new View.OnKeyListener()
		{			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_MENU:
						hide();
						break;
					default:
						break;
					}
				}
				return false;
			}
		});
		
		// A touch-down on the transparent area hides the popup and is consumed only while the
		// popup is showing.
		transparentLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (popupWindow.isShowing())
					{
						hide();
						return true;
					}
				}
				return false;
			}
		});
		
		// Dismissal waits for the exit animation to end, as in ActionPopupWindow.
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

		popupWindow = new PopupWindow(contentView,
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT);

		container = (LinearLayout)contentView.findViewById(R.id.edit_menu_bottom_layout);   // 用于实现显示和隐藏时的动画
		// The padding keeps the popup content below the status bar and the title bar.
		contentView.setPadding(0, marginTop, 0, 0);
	
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}

	/**
	 * Reports with second argument 0 on every call, before the exit animation starts.
	 */
	public final void hide()
	{
		KInfocReporter.reportMenu(reversed?1:2, 0);

		container.startAnimation(hideAnimation);
	}

	MessageCallback dismissHandler = new MessageCallback()
	{
		@Override
		public final void handle(Message message)
		{
			popupWindow.dismiss();
		}
	};

	public final void setListener(BottomPopupListener param)
	{
		this.listener = param;
	}

	/**
	 * The window is attached only if not already showing, but visibility and the enter animation
	 * run on every call.
	 */
	public final void show(boolean reverse)
	{
		reversed = reverse;

		if (popupWindow != null)
		{
			if (!popupWindow.isShowing())
			{
				// The anchor must be attached to the activity's window: a freshly inflated view has
				// no window token to show the popup on.
				View        root     = ((Activity) context).getWindow().getDecorView();
				popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
			}
		}

		container.setVisibility(View.VISIBLE);
		container.startAnimation(showAnimation);
	}

}
