/*
 * Activity listing recommended apps in a PullDownView list backed by NeedListAppAdapter. onCreate
 * builds the views and adapter, reports the tab show, then requests data from RequestManager;
 * onResult adds the returned beans to the adapter, or closes the activity when the response fails,
 * has no data, or holds an empty type-19 list. A scroll listener stops progress drawing while
 * flinging and restores it, resuming FaceManager, once scrolling slows. The back key and the
 * refresh button both close the activity through UiManager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;

/**
 * 重磅必备列表页
 */
public class NeedListActivity extends BasicActivity implements
		ResponseListener {
	/**
	 * UI控件
	 */
	private Button refreshButton = null;
	Button moreButton = null;
	private ListView listView = null;
	private View emptyView = null;
	// Adapter
	NeedListAppAdapter adapter;

	public ArrayList<ListAppBean> appList = new ArrayList<ListAppBean>();
	// 自定义View
	private PullDownView pullDownView = null;
	/**
	 * The adapter reports a count; zero shows the plain update-all label, any other count, e.g. 3,
	 * is formatted into the longer label.
	 */
	CountListener countListener = new CountListener() {
		@Override
		public void onCountChanged(int totalCnt) {
			if (totalCnt == 0) {
				moreButton.setText(R.string.need_update_all);
			} else {
				moreButton.setText(getString(R.string.need_update_all_ex,
						totalCnt));
			}
		}
	};
	// 完全退出
	final void finishActivity() {
		// The back key, the refresh button and failed or empty results all end here.
		UiManager.getInstance().finishActivity(1, this);
	}

	/**
	 * The adapter is created and set on the list before the request starts, so onResult has an
	 * adapter to add beans to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.need_list_activity);

		pullDownView = (PullDownView) findViewById(R.id.need_pulldownview);
		// 去除Loading Spinner
		pullDownView.hideLoadingSpinner();

		listView = pullDownView.getListView(ListViewType.NORMAL);
		refreshButton = (Button) findViewById(R.id.need_btn_refresh);
		moreButton = (Button) findViewById(R.id.need_btn_all);
		emptyView = findViewById(R.id.viewId_emptyView);

		// 上报页面停留
		MapPath mapPath = new MapPath();
		ArrayList<Path> paths = new ArrayList<Path>();
		// The page path handed to the adapter holds a single Path named after this page.
		paths.add(new Path(getString(R.string.page_need), 16, 20));
		mapPath.setPaths(paths);
		KInfocReporter.reportTabShow("1_"+getString(R.string.page_need));
		// 创建Adapter
		adapter = new NeedListAppAdapter(this, countListener, mapPath);
		listView.setAdapter(adapter);

		/* 事件监听 */
		// 更新全部
		moreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Update-all goes to the adapter, which holds the beans and the count.
				adapter.submitAllWithTracking();
			}
		});
		// refreshButton
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh button closes the activity rather than reloading.
				finishActivity();
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Progress drawing is turned off while flinging. At idle or touch scroll, the rows
				// are redrawn and FaceManager is resumed, but only if progress had been off.
				if (OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					adapter.setShowProgress(false);
				} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (!adapter.isShowProgress()) {
						adapter.setShowProgress(true);
						adapter.notifyDataSetChanged();
						// resume face
						FaceManager.getInstance().resume();
					}
				} else if (!adapter.isShowProgress()) {
					adapter.setShowProgress(true);
					adapter.notifyDataSetChanged();
					FaceManager.getInstance().resume();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 开始请求
		RequestManager.getInstance().request(getPageId(), this);

		Logger.log("NeedListActivity", "features needlist oncreate!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released when the activity is destroyed.
		if (adapter != null) {
			adapter.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back is consumed and replaced by finishActivity; every other key goes to the superclass.
		case KeyEvent.KEYCODE_BACK: {
			finishActivity();
			ret = true;
			break;
		}
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// 请求处理
	@Override
	public void onResult(int type, Response r) {
		// A failed code or null data closes the activity; successful responses of types other than
		// 19 are ignored.
		if (r.getCode() == ResponseCode.Succeed && r.getData() != null) {
			if (type == 19) {
				// The data is cast to a bean list without checking its element type.
				ArrayList<ListAppBean> beans = (ArrayList<ListAppBean>) r
						.getData();
				if (beans != null && beans.size() > 0) {
					adapter.addBeans(beans);

					// With beans present, the empty view, the footer and the pull-down empty view
					// are hidden.
					emptyView.setVisibility(View.GONE);
					pullDownView.hideFooter();
					pullDownView.hideEmptyView();
				} else {
					// 没有重磅必备，返回
					finishActivity();
				}
			}
		} else {
			// 请求失败
			finishActivity();
		}
	}

	/**
	 * State changes are ignored.
	 */
	@Override
	public void onStateChange(int arg0, int arg1, long arg2, long arg3) {
	}

}
