/*
 * Title bar whose child views are looked up by initViews after inflation; each setter checks its
 * view for null, so calls made before initViews do nothing. The title can rotate through tips from
 * the title_tips array. startTipRotation stores the activity and posts tipRotator after one
 * second, and tipRotator then reposts itself every five seconds with a random tip. stopTipRotation
 * removes it from the handler, and openDetail starts an app detail screen from the current title
 * text.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.common.kinfoc.MapPath;

/**
 * 自定义标题栏
 */
public class CustomTitileLayout extends RelativeLayout {
	private ImageView logoView;
	TextView titleView;
	private TextView subtitleView;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton centerButton;
	private ImageButton extraButton;
	private View divider;
	private final Context context;
	
	Activity activity;
	String[] tips = null;
	/**
	 * Created on the constructing thread, so tipRotator runs on that thread's looper.
	 */
	Handler handler = new Handler();
	String currentTip = "";
	Runnable tipRotator = new Runnable() {
		@Override
		public void run() {
			try {
				// Stops rescheduling once the activity is gone or finishing, or the title view is
				// missing.
				if (activity == null || activity.isFinishing() || titleView == null) {
					return;
				}
				// A missing or empty tip list also ends the rotation, because nothing is reposted.
				if (tips != null && tips.length != 0) {
					int length = tips.length;
					// The index falls in 0..length-1: with 4 tips, 0.73 gives 2.92, which
					// truncates to 2. A tip equal to the current one leaves the title as it is,
					// but the next run is still scheduled.
					int index = (int)(Math.random()*length);
					String tip = tips[index];
					if (tip != null && !currentTip.equals(tip)) {
						titleView.setText(String.format(getResources().getString(R.string.title_tip_format), tip));
						currentTip = tip;
					}
					if (handler != null){
						handler.postDelayed(this, 5000);
					}
				}
			} catch (Exception e) {
				Logger.debug("CustomTitileLayout", e.getLocalizedMessage());
			}
		}
	};
	
	public final void stopTipRotation() {
		handler.removeCallbacks(tipRotator);
	}
	
	public final void setTitleMargin(int margin) {
		if (titleView != null) {
			// The cast holds because the title view is a child of this RelativeLayout; the margin
			// is in pixels.
			LayoutParams params = (LayoutParams)titleView.getLayoutParams();
			params.leftMargin = margin;
			titleView.setLayoutParams(params);
		}
	}
	
	public final void startTipRotation(Activity activity){
		this.activity = activity;
		handler.postDelayed(tipRotator, 1000);
	}
	
	public final void setCenterClickListener(View.OnClickListener listener) {
		if (centerButton != null) {
			centerButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * 打开App详情页面
	 * @param mapPath 采集路径
	 * @param activity 当前Activity
	 */
	public final void openDetail(MapPath mapPath, Activity activity) {
		if (titleView != null) {
		String pkgName = titleView.getText().toString();
		if (!TextUtils.isEmpty(pkgName)) {
			AppDetailParam param = new AppDetailParam();
			// The title text is passed as the icon URL of the detail parameter.
			param.setIconUrl(pkgName);
			UiManager.getInstance().startActivity(2, 1, param, mapPath, activity);
				}
			}
	}
	
	public final void setSubtitle(String subtitle) {
		if (subtitleView != null) {
			subtitleView.setText(subtitle);
		}
	}
	
	public final void setSubtitleWithSize(String subtitle,int sizePx) {
		if (this.subtitleView != null) {
			// sizePx is applied as raw pixels, not scaled units.
			this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
			this.setSubtitle(subtitle);
		}
	}
	
	public final void initViews() {
		logoView = (ImageView)findViewById(R.id.titlebar_subtitle_logo);
		subtitleView = (TextView)findViewById(R.id.titlebar_subtitle);
		centerButton = (ImageButton)findViewById(R.id.titlebar_center_button);
		extraButton = (ImageButton)findViewById(R.id.titlebar_extra_button);
		rightButton = (ImageButton)findViewById(R.id.titlebar_right_button);
		titleView = (TextView)findViewById(R.id.titlebar_title);
		leftButton = (ImageButton)findViewById(R.id.titlebar_left_button);
		divider = findViewById(R.id.titlebar_subtitle_divider);
		// Tips are loaded here, so the rotation shows nothing until initViews has run.
		tips = getResources().getStringArray(R.array.title_tips);
	}


	public final void setRightClickListener(View.OnClickListener listener) {
		if (rightButton != null) {
			rightButton.setOnClickListener(listener);
		}
	}
	
	public final void showLogo() {
		if (logoView != null) {
			logoView.setVisibility(View.VISIBLE);
		}
	}


	public final void setTitleClickListener(View.OnClickListener listener) {
		if (titleView != null) {
			titleView.setOnClickListener(listener);
		}
	}
	
	public final void hideSubtitle() {
		if (subtitleView != null) {
			subtitleView.setVisibility(View.GONE);
		}
		
		if (divider != null) {
			divider.setVisibility(View.GONE);
		}
	}
	

	public CustomTitileLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public CustomTitileLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public CustomTitileLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
}
