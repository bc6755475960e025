/*
 * Shows one topic's apps in a pull-down list, loading them page by page. onCreate takes a
 * TopicAppParam from extraData, adds the topic to the report path and wires the views. It then
 * puts a NormalAppAdapter and an inflated header into the PullDownView and requests the first
 * page. onResult receives each page through ResponseListener and appends its categories to the
 * shared appList and appTitles, then increments currentPage; onRefresh asks for currentPage again,
 * so each successful result moves the next refresh one page forward. With no network or a failed
 * response, updateEmptyState replaces the screen with an error view only while the adapter is
 * still empty.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.ImageAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppCategory;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppCategoryList;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.LayoutHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollOverListView;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用专题页
 */
public class TopicAppActivity extends BasicActivity implements
		View.OnClickListener, ResponseListener, AppActionCallback, RefreshListener {
	private final String tag = TopicAppActivity.class.getSimpleName(); // log标记
	private final int startPage = 0; // 开始的页面
	/**
	 * Holds the next page to request: it starts at 1 and is raised only after a successful
	 * onResult, so a failed load is retried with the same page number.
	 */
	private int currentPage = startPage + 1; // 当前page

	View backButton; // 顶部返回button
	private TextView titleView; // 顶部标题
	private View emptyView; // 空页面
	private View loadingView; // loading
	private ImageView emptyIcon = null; // 空页面的icon
	private TextView emptyText = null; // 空页面的文字

	private ScrollOverListView listView; // 可下拉加载更多的list
	private PullDownView pullDownView; // 下拉刷新的容器
	private RelativeLayout contentLayout;

	private String topicName = null; // 专题名称
	private TopicAppParam param; // 页面入参

	NormalAppAdapter adapter; // 数据适配器

	// 列表页的header
	private LinearLayout headerLayout; // header默认是LinearLayout
	private ImageView headerImage; // 专题图片
	private TextView descriptionView; // 描述内容小标题

	/**
	 * Only tested for null in onResult, where null means no page has been handled yet, so the
	 * header text and the lists still need setting up.
	 */
	private AppCategoryList resultBean; // 从服务器得到的根结构
	private ArrayList<ListAppBean> appList; // 从服务器请求的app列表
	/**
	 * Keys are indexes into appList where a category tag row sits, for example {0: "A", 4: "B"}.
	 */
	private SparseArray<CharSequence> appTitles; // app的title（一组APP和一组APP之间的那条小东西）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取参数封装对象
		param = (TopicAppParam) this.extraData;
		// 上报路径
		if (null != param && null != mapPath) {
			// The topic is added to the path before encodeNames is called, so the reported
			// tab-show event includes this page.
			mapPath.addPath(new Path(param.getTopicName(), 7, 0));
			KInfocReporter.reportTabShow(mapPath.encodeNames());
		}

		setContentView(R.layout.topic_app_layout);
		// 给返回Button添加响应
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiManager.getInstance().finishActivity(1, TopicAppActivity.this);
			}
		});
		contentLayout = (RelativeLayout) findViewById(R.id.app_items);
		headerImage = (ImageView) findViewById(R.id.forground_banner);

		loadingView = findViewById(R.id.loading);
		emptyView = findViewById(R.id.network_state_exception);
		emptyIcon = (ImageView) emptyView.findViewById(R.id.net_error_state_pic);
		emptyText = (TextView) emptyView.findViewById(R.id.net_error_state_text);
		pullDownView = (PullDownView) findViewById(R.id.top_list);
		backButton = findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_middle);
		listView = (ScrollOverListView) pullDownView.getListView(ListViewType.PINNEDHEARD);

		topicName = param.getTopicName();
		// 初始化适配器
		adapter = new NormalAppAdapter(this, mapPath, this);
		// Starts at 1; onResult switches it to 0 as soon as a category tag row is put into the
		// list.
		adapter.setPositionOffset(1);

		backButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		emptyView.setOnClickListener(this);

		titleView.setText(topicName);
		// Copies the title's press state onto the back button. It returns false, so the click
		// still reaches onClick, which closes the page the same way the back button does.
		titleView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					backButton.setPressed(false);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backButton.setPressed(true);
				}
				return false;
			}
		});

		headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.topic_header, null);
		descriptionView = (TextView) headerLayout.findViewById(R.id.tv_explain);

		listView.setOnItemClickListener(adapter);
		pullDownView.setRefreshListener(this);
		// The header view and adapter are attached before showHeader and before any data arrives;
		// onResult fills descriptionView later.
		pullDownView.setHeaderView(headerLayout);
		listView.setAdapter(adapter);
		pullDownView.showHeader();
		pullDownView.setScrollListener(new ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Row buttons are hidden during a fling; on idle or touch scroll, the rows are
				// redrawn and FaceManager resumed only if the buttons had been hidden.
				if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					adapter.setShowButtons(false);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!adapter.getShowButtons()) {
						adapter.setShowButtons(true);
						adapter.notifyDataSetChanged();
						FaceManager.getInstance().resume();
					}
				} else if (!adapter.getShowButtons()) {
					adapter.setShowButtons(true);
					adapter.notifyDataSetChanged();
					FaceManager.getInstance().resume();
				}
			}

			@Override
			public void onScrolled(AbsListView view, int firstVisibleItem) {
				// The pinned category header follows the first visible row only while the activity
				// is in the foreground.
				if (isForeground() && view instanceof ScrollOverListView) {
					((ScrollOverListView) view).updatePinnedHeader(firstVisibleItem);
				}
			}
		});

		// loadPage
		loadPage(this.currentPage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != adapter) {
			adapter.release();
		}
		// Pending FaceManager work is cancelled after the adapter is released, so nothing keeps
		// running for this destroyed page.
		FaceManager.getInstance().cancelAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return, so their state reflects any change made while the page was
		// hidden.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton || v == titleView) {
			UiManager.getInstance().finishActivity(1, this);
		} else if (v == emptyView) {
			// Tapping the error view retries only when the network is up. The retry always asks
			// for page 1, not currentPage, and keeps the list hidden behind the loading view until
			// onResult shows it.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			} else {
				loadPage(1);
				emptyView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void startAnimation(AnimationParams params) {
		if (contentLayout != null && params != null) {
			// The animation layer is set up over contentLayout before the header image animation
			// is played.
			LayoutHelper.prepareAnimationLayer(contentLayout, this, this);
			// run animation
			new ImageAnimator(headerImage).play(params);
		}
	}

	/**
	 * 加载指定页的数据
	 * 
	 * @param page
	 *            页码
	 */
	private void loadPage(int page) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The request carries the topic id, the page and a page size of 20; the reply comes
			// back to onResult because this activity is passed as the listener.
			HashMap<String, Object> tmpMap = new HashMap<String, Object>();
			tmpMap.put("id", param.getTopicId());
			tmpMap.put("page", page);
			tmpMap.put("rows", 20);
			RequestManager.getInstance().requestWithParams(getPageId(), this,
					10, tmpMap);

		} else {
			// Type 1 selects the network-error icon and text.
			updateEmptyState(1);
		}
	}

	@Override
	public void onStateChange(int state, int type, long failCurrentSize, long failTotalSize) {
	}

	/**
	 * 显示网络异常或无数据的状态（1：无网络，2：无数据）
	 */
	private void updateEmptyState(int type) {
		// The whole screen is swapped for the error view only when nothing has loaded yet.
		// Otherwise the loaded rows stay, and the error and loading states are shown in the
		// pull-down view instead.
		if (adapter.getCount() == 0) {
			loadingView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			if (1 == type) {
				emptyIcon.setBackgroundResource(R.drawable.network_error_icon);
				emptyText.setText(R.string.network_error);
			} else if (2 == type) {
				emptyIcon.setBackgroundResource(R.drawable.data_empty_icon);
				emptyText.setText(R.string.data_empty);
			}
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			pullDownView.showNetworkError();
			pullDownView.showLoading();
		}
	}

	@Override
	public void onRefresh() {
		// 刷新当前页
		loadPage(currentPage);
	}

	@Override
	public void onResult(int requestType, Response response) {
		if (response.getCode() == ResponseCode.Succeed && response.getResult() != null) {
			Object object = response.getResult();
			// 判断是否加载更多
			if (((AppCategoryList) object).getCategories().size() < 20) {
				pullDownView.updateFooter(false, 1);
				pullDownView.disableRefresh(true);
			} else {
				pullDownView.updateFooter(true, 1);
				pullDownView.showLoading();
			}

			if (object != null) {
				AppCategoryList itemBean = (AppCategoryList) object;
				// 初始化头部
				int lastSize;
				if (resultBean == null) {
					resultBean = new AppCategoryList();
					// 描述
					String categoryExplain = itemBean.getFirstCategoryDesc();
					// The description appears only when the first page has exactly one category
					// with a non-empty description; otherwise its view is removed from the layout.
					if (itemBean.getCategoryCount() == 1 && categoryExplain != null && !categoryExplain.equals("")) {
						descriptionView.setText(categoryExplain);
					} else {
						descriptionView.setVisibility(View.GONE);
					}
					appList = new ArrayList<ListAppBean>();
					appTitles = new SparseArray<CharSequence>();
					lastSize = 0;
				} else {
					// Later pages continue from the current list size, so their tag keys and rows
					// follow the rows already loaded.
					lastSize = appList.size();
				}

				ArrayList<AppCategory> catoryArray = itemBean.getCategories();
				int catoryCount = catoryArray.size();
				boolean usePinned = false;
				// Pinned headers are used only when this page has more than one category; the list
				// type is set again on every page.
				if (catoryCount > 1) {
					usePinned = true;
				}
				listView.setListViewType(usePinned ? ListViewType.PINNEDHEARD : ListViewType.NORMAL);
				if (usePinned) {
					// 有分割线 having lines
					View v = getLayoutInflater().inflate(R.layout.app_separator, listView, false);
					listView.setPinnedHeaderView(v);
				}
				// Trace with an empty list and categories A (3 apps) and B (2 apps): a tag row for
				// A at 0 with title key 0, apps at 1-3, then a tag for B keyed 4, apps at 5-6.
				for (int i = 0; i < catoryCount; i++) {
					AppCategory topicAppList = catoryArray.get(i);
					if (usePinned) {
						ListAppBean app = new ListAppBean();
						app.setTagName(topicAppList.getCategoryName());
						appTitles.put(lastSize, topicAppList.getCategoryName());
						appList.add(app);
						adapter.setPositionOffset(0);
					}
					appList.addAll(topicAppList.getAppList());
					lastSize = appList.size();
				}
				// The same growing list and title map are passed in each time, so the adapter
				// always holds every page loaded so far.
				adapter.setAppsWithHeaders(appList, appTitles);
				pullDownView.notifyDataLoaded();
				this.loadingView.setVisibility(View.INVISIBLE);
				this.emptyView.setVisibility(View.INVISIBLE);
				this.pullDownView.setVisibility(View.VISIBLE);
			}

			// Incremented only on success, so the next onRefresh requests the following page.
			currentPage++;
		} else {
			// Type 2 shows the data-empty state, but only when the adapter has no rows; otherwise
			// the footer shows the error instead.
			updateEmptyState(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the page through UiManager, as the back button does. Menu is consumed
		// without action, and both return true so the base class does not handle them.
		case KeyEvent.KEYCODE_BACK:
			UiManager.getInstance().finishActivity(1, this);

			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
