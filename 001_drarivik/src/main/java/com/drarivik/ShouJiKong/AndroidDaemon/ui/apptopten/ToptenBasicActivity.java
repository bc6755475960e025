/*
 * Hosts a ranked app list, chosen by a type number, in a fragment under a title bar with a back
 * button. onCreate reads the type from the inherited extraData intent and adds a path entry titled
 * for it. It then reuses a TopTenAppFragment already in the container or adds a new one, handing
 * it the path and type in both cases. The back key, the back button and the title all finish the
 * screen through UiManager. startAnimation plays an image animation on the logo over the fragment
 * container.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.ImageAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.LayoutHelper;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.Path;

public class ToptenBasicActivity extends BasicActivity implements View.OnClickListener, View.OnTouchListener, AppActionCallback {
	
	private FrameLayout fragmentContainer;
	private TextView titleText;
	private ImageButton backButton;
    private ImageView logoImage;
    private int type;
    /**
     * Types 2 and 3 each have a title string; any other type, including the default 0, gets an
     * empty title.
     */
    private String getTitleForType(){
    	String title = "";
    	switch(type){
    	case 2:
    		title = this.getString(R.string.page_title_app_gun_rank);
    		break;
    	case 3:
    		title = this.getString(R.string.page_title_app_newly_rank);
    		break;
    	default:
    		break;
    	}
    	return title;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_basic);
		if(extraData instanceof Intent){
			type = ((Intent)extraData).getIntExtra("type", 0);
		}
		if(mapPath != null){
		      mapPath.addPath(new Path(getTitleForType(), 21, 0));
		}
        titleText = (TextView) findViewById(R.id.tv_topic_title);
        titleText.setText(getTitleForType());

        backButton = (ImageButton) findViewById(R.id.ibt_topic_back);
		titleText.setOnClickListener(this);
		titleText.setOnTouchListener(this);
        backButton.setOnClickListener(this);
        
        logoImage = (ImageView) findViewById(R.id.topic_image);
        fragmentContainer = (FrameLayout)findViewById(R.id.top_ten_app_fragment_container);
        if(fragmentContainer != null){
        	// After a recreation the fragment manager may already hold the fragment, so it is
        	// updated rather than a second one being added.
        	Object existing = getSupportFragmentManager().findFragmentById(R.id.top_ten_app_fragment_container);
        	if(existing instanceof TopTenAppFragment){
        		((TopTenAppFragment)existing).setMapPath(mapPath);
        		((TopTenAppFragment)existing).setAppType(type);
        	}else{
        	TopTenAppFragment fragment = new TopTenAppFragment();
        	fragment.setMapPath(mapPath);
        	fragment.setAppType(type);
        	getSupportFragmentManager().beginTransaction().add(R.id.top_ten_app_fragment_container, fragment).commit(); 
        	}
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:{
				// finishActivity runs first, and the event still goes to super.onKeyDown, whose
				// result is returned.
				UiManager.getInstance().finishActivity(1, this);
			}
			break;
			}
		return super.onKeyDown(keyCode, event);		
	}
	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id){
		case R.id.tv_topic_title:
		case R.id.ibt_topic_back:{
			UiManager.getInstance().finishActivity(1, this);
		}
		break;
		}
	}
	@Override
	public boolean onTouch (View v, MotionEvent event){
		// The title passes its presses on to the back button so both look like one control.
		// Returning false lets the title's click listener still fire.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			backButton.setPressed(true);
		}else if( event.getAction() == MotionEvent.ACTION_UP ){
			backButton.setPressed(false);
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        if(mapPath != null){
            KInfocReporter.reportTabShow(mapPath.encodeNames());
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending image requests are dropped while the page is hidden.
		FaceManager.getInstance().cancelAll();
	}
	@Override
	public final void startAnimation(AnimationParams para) {
		// Nothing plays without a fragment container or with null params. The layer is prepared
		// before the animator starts.
		if (fragmentContainer != null) {
			if (para != null) {
				LayoutHelper.prepareAnimationLayer(fragmentContainer, this, this);
				ImageAnimator animator = new ImageAnimator(logoImage);
				animator.play(para);
			}
		}
	}
}
