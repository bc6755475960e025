/*
 * Shows an about screen with a title and a version line. Touching the title, clicking the back
 * button or pressing the back key all close it through UiManager.finishActivity(1, this). The
 * version line joins versionName with versionCode, the database version and the upgrade manager
 * version. For example, 2.1, 30, 4 and 7 give the version text followed by "2.1(30.4.7)".
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

public class AboutActivity extends BasicActivity implements View.OnClickListener {
    ImageButton backButton;
    private TextView versionView;
    private TextView titleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        titleView = (TextView)findViewById(R.id.title);
		titleView.setText(this.getString(R.string.about));
		
		backButton = (ImageButton)findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		
		versionView = (TextView)findViewById(R.id.version_view);
		String versionName = ScreenUtil.getPackageInfo((Context)this).versionName;
		int versionCode = ScreenUtil.getPackageInfo((Context)this).versionCode;
		int dbVersion = DbManager.getInstance().getVersion();
		int upgradeVersion = AppUpgradeManager2.getInstance().getVersion();
		
		versionView.setText(this.getString(R.string.version) + " " + versionName  + "(" + versionCode + "."+dbVersion+"."+upgradeVersion+")");
		titleView.setOnClickListener(this);

		// Consumes ACTION_DOWN and closes the screen right away, on the first touch-down, before
		// any click on the title could be recognized.
		titleView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					UiManager.getInstance().finishActivity(1,
							AboutActivity.this);
					return true;
				}
				return false;
			}
		});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			UiManager.getInstance().finishActivity(1,
					AboutActivity.this);
			break;

		case KeyEvent.KEYCODE_MENU:
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		UiManager.getInstance().finishActivity(1,
				AboutActivity.this);
	}
}
