/*
 * Shows the second-level catalog screen. onCreate takes the SubCatalogParam from extraData,
 * appends the catalog name to the inherited MapPath and reports it. It wires the back arrow and
 * the title, which both finish the screen through UiManager, and installs SubCatalogPagerAdapter
 * with SubcatalogPageListener. It then fills the static titles array and reports a path extended
 * with the all-apps entry. startAnimation plays an image animation over the title container, and
 * FaceManager requests are cancelled on pause and destroy.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.ImageAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.LayoutHelper;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

/**
 * 二级分类界面
 */
public class SubcatalogActivity extends BasicActivity implements View.OnClickListener, AppActionCallback {

    private LinearLayout container;
    private ImageView iconView;
    private TextView titleText;

    View backView;
    private SubCatalogParam param;
    ViewPager viewPager;
    SubCatalogPagerAdapter pagerAdapter;
    int currentIndex = 0;

    /**
     * Static and shared by every instance; its one slot is overwritten in each onCreate with the
     * padded all-apps label.
     */
    static final String[] titles = new String[1];

    @Override
    public final void startAnimation(AnimationParams params) {
        // Does nothing before onCreate has set the container, or when no params are given.
        if (container != null && params != null) {
            LayoutHelper.prepareAnimationLayer(container, this, this);
            new ImageAnimator(iconView).play(params);
        }
    }

    /**
     * Uses this screen's param and mapPath, so it only has data once onCreate has read extraData;
     * resetType(0) sets the fragment's type.
     */
    final SubCatalogFragment createListFragment() {
        SubCatalogFragment fragment = new SubCatalogFragment(param, mapPath);
        fragment.resetType(0);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The back arrow and the title text both close the screen, the same way as the back key in
        // onKeyDown.
        if (view == backView || view == titleText) {// 退出当前Activity
            UiManager.getInstance().finishActivity(1, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes extraData holds a SubCatalogParam, such as the one AppClickListener
        // hands to UiManager; its catalog name is read below.
        param = (SubCatalogParam) extraData;
        if (mapPath != null) {
            // Appends this catalog's name with code 3 and reports the encoded path names as a tab
            // show.
            mapPath.addPath(new Path(param.getCatalogName(), 3, 0));
            KInfocReporter.reportTabShow(mapPath.encodeNames());
        }

        setContentView(R.layout.tab_child);
        /** 开始初始化view **/
        backView = findViewById(R.id.custom_title_back);
        backView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.activity_detail_title_content);
        titleText.setText(param.getCatalogName());
        titleText.setOnClickListener(this);
        // Mirrors the title's press state onto the back arrow so both look pressed together;
        // returning false lets the title's click listener still fire.
        titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backView.setPressed(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backView.setPressed(true);
                }
                return false;
            }
        });

        container = (LinearLayout) findViewById(R.id.custom_title_container);
        iconView = (ImageView) findViewById(R.id.image_anim);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new SubCatalogPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 1 keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new SubcatalogPageListener(this));

        // Spaces pad the label on both sides.
        titles[0] = "  " + getString(R.string.every_app) + "  ";
        MapPath newPath = new MapPath();
        // The all-apps entry (code 264) is added to newPath, a separate MapPath, not to mapPath
        // itself.
        newPath.copyFrom(mapPath);
        newPath.addPath(new Path(getString(R.string.every_app), 264, 0));
        KInfocReporter.reportTabShow(newPath.encodeNames());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels requests on destroy as well as in onPause.
        FaceManager.getInstance().cancelAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true) and finishes the screen through UiManager; other keys
        // get the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                UiManager.getInstance().finishActivity(
                        1, this);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        FaceManager.getInstance().cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the pager re-query its pages when the screen comes back to the foreground.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
