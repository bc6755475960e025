/*
 * Shows a ranked app list in a pull-down list with two switch buttons in its header. On start, or
 * on a tap of the error panel, it checks the network and either asks for data or shows a network
 * error. The first request fetches topic rows (request 14), and its reply triggers the first app
 * page (request 15). Each later refresh asks for the next page until a short page ends the list.
 * The path object mapPath2 is shared with the adapter and the title-bar listeners, and its value
 * is set before each navigation.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayout;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogDetail;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopTenActivity extends BasicActivity implements View.OnClickListener,
		ResponseListener, RefreshListener {

	/**
	 * Receives topics and app pages from onResult and serves the list's item clicks.
	 * IconScrollListener switches its icon loading on and off. It is created in onCreate, which is
	 * why the other lifecycle methods check it for null.
	 */
	AppTopTenAdapter adapter;
	/** 下拉ListView */
	private PullDownView pullDownView = null;
	private ListView listView = null;

	private LinearLayout loadingLayout;
	// 异常布局
	private RelativeLayout errorLayout;
	// 异常图标
	private ImageView errorIcon;
	// 异常文字提示
	private TextView errorText;
	/**
	 * The next app page to ask for. It starts at 1 and grows only after a page is added, so a
	 * failed page is asked for again on the next refresh. onResult also uses it to tell a
	 * first-page failure from a later one.
	 */
	private int pageIndex = 1;
	/**
	 * Set on the first requestTopList call and never cleared, so topics are asked for once per
	 * activity instance. Every later call goes straight to app pages.
	 */
	private boolean topicsRequested = false;

	// 切换视图布局
	private LinearLayout headerContainer;
	private ImageView leftButton;
	private ImageView rightButton;

	/**
	 * Analytics path for this page, with one entry for the top-ten title. Its current value is set
	 * for each action before it is passed on: 22 for the switch buttons, 3 for search, and 0 on
	 * resume.
	 */
	MapPath mapPath2;

	CustomTitileLayout titleLayout;

	private LinearLayout headerLayout;

	@Override
	public void onStateChange(int oldState, int newState, long reqCode, long uid) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_topten);
		Intent intent = getIntent();
		if (intent != null) {
			// The tab's view id, or -1 without the extra, goes through nextRequestCode. The result
			// is used as the owner id of every request this page makes.
			pageId = intent.getIntExtra("TAB_ViewID", -1);
			pageId = nextRequestCode(pageId);
		}

		Logger.log("TopTenActivity", "TopTenActivity oncreate!");

		mapPath2 = new MapPath();
		mapPath2.addPath(new Path(getString(R.string.topTen), 22, 0));
		titleLayout = (CustomTitileLayout) findViewById(R.id.ma_search_header);
		titleLayout.initViews();
		titleLayout.setSubtitle(getString(R.string.menu_setting));

		titleLayout.setTitleClickListener(new SearchClickListener(this));
		titleLayout.setCenterClickListener(new MenuClickListener(this));
		titleLayout.setRightClickListener(new DetailClickListener(this));
		titleLayout.setTitleClickListener(new NavigateClickListener(this));

		int titlePadding = getResources().getDimensionPixelSize(
				R.dimen.header_title_margin);
		titleLayout.setTitleMargin(titlePadding);

		loadingLayout = (LinearLayout) findViewById(R.id.loadLayout);
		errorLayout = (RelativeLayout) findViewById(R.id.netErrorLayout);
		errorLayout.setOnClickListener(this);
		pullDownView = (PullDownView) findViewById(R.id.pull_refresh_list);
		errorIcon = (ImageView) findViewById(R.id.erroricon);
		errorText = (TextView) findViewById(R.id.errortext);

		listView = pullDownView.getListView(ListViewType.NORMAL);
		// The parent activity must implement AppActionCallback, or this cast throws
		// ClassCastException.
		adapter = new AppTopTenAdapter(this, mapPath2,
				(AppActionCallback) getParent());

		listView.setOnItemClickListener(adapter);
		headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_ranking_list_switch, null);

		pullDownView.setRefreshListener(this);
		pullDownView.setHeaderView(headerLayout);
		listView.setAdapter(adapter);
		pullDownView.showHeader();

		pullDownView.updateFooter(true, 10);

		headerContainer = (LinearLayout) headerLayout
				.findViewById(R.id.ranking_switch_app_list);

		// The two switch buttons go into the header's container; onClick tells them apart by their
		// ids 3 and 4.
		headerContainer.addView(createButtonLayout());

		pullDownView.setScrollListener(new IconScrollListener(this));

		// Colour 0 is fully transparent in ARGB, so tapped rows show no selector highlight.
		listView.setSelector(new ColorDrawable(0));

		// Starts the first load, or shows the network error when offline.
		updateViewState();
	}

	/**
	 * 计算按钮的大小
	 */
	private void applyButtonLayout(ImageView button, int leftPadding,
			int rightPadding) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.page_side_padding);
		int screenWidth = ScreenUtil.getScreenWidth();
		// Each button takes half the width left after three paddings: outer left, middle gap and
		// outer right. It keeps a 345:140 aspect. For example, a 1080 px screen with 30 px padding
		// gives width (1080 - 90) / 2 = 495 and height 495 * 140 / 345 = 200 after integer
		// division.
		int width = (screenWidth - padding * 3) / 2;
		int height = width * 140 / 345;
		params.height = height;
		params.width = width;
		// Weight 1 on both buttons lets LinearLayout share any spare width evenly on top of the
		// computed width.
		params.weight = 1;
		params.setMargins(leftPadding, 0, rightPadding, 0);
		button.setLayoutParams(params);
	}

	/**
	 * 添加左右标签按钮
	 */
	private LinearLayout createButtonLayout() {
		// 父view
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(this);

		leftButton = new ImageView(this);
		rightButton = new ImageView(this);
		leftButton.setId(3);
		rightButton.setId(4);
		leftButton.setBackgroundResource(R.drawable.ranking_list_switch_app);
		rightButton.setBackgroundResource(R.drawable.ranking_list_switch_psot);
		leftButton.setOnClickListener(TopTenActivity.this);
		rightButton.setOnClickListener(TopTenActivity.this);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.page_side_padding);

		// The left button gets padding on both sides and the right button only on its right, so
		// together they make the three paddings counted in applyButtonLayout.
		applyButtonLayout(leftButton, padding, padding);
		applyButtonLayout(rightButton, 0, padding);
		linearLayout.addView(leftButton);
		linearLayout.addView(rightButton);
		linearLayout.setLayoutParams(lp);
		return linearLayout;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置栏目0值
		mapPath2.setCurrentPathValue(0);
		KInfocReporter.reportTabShow(mapPath2.encodeNames());

		// Rows are rebuilt each time the page shows again.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (titleLayout != null) {
			titleLayout.startTipRotation(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The left (3) and right (4) buttons open the same screen code 21, with type extra 2 or 3.
		// The path value 22 is set first, so the opened screen receives it.
		if (v.getId() == 3) {
			mapPath2.setCurrentPathValue(22);
			Intent i = new Intent();
			i.putExtra("type", 2);
			UiManager.getInstance().startActivity(21, 1, i, mapPath2,
					getParent());
		} else if (v.getId() == 4) {
			mapPath2.setCurrentPathValue(22);
			Intent i = new Intent();
			i.putExtra("type", 3);
			UiManager.getInstance().startActivity(21, 1, i, mapPath2,
					getParent());
		} else if (v.getId() == R.id.netErrorLayout) {

			// Tapping the error panel retries, running the network check and the request again.
			updateViewState();

		}

	}

	/**
	 * 更新视图状态，如果联网则请求数据，否则显示网络异常
	 */
	private void updateViewState() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			/* 请求更新数据 */
			requestTopList();

			loadingLayout.setVisibility(View.VISIBLE);

			pullDownView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);

		} else {
			// When offline no request is made, and the panel shows the network-check message until
			// it is tapped.
			loadingLayout.setVisibility(View.GONE);
			pullDownView.setVisibility(View.GONE);
			errorIcon.setBackgroundResource(R.drawable.search_erro);
			errorText.setText(R.string.cheak_net);
			errorIcon.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestTopList() {
		// The topics go in among the first page's apps, so they are asked for (request 14) before
		// it; onResult asks for the page when they arrive.
		if (!topicsRequested) {
			topicsRequested = true;
			HashMap<String, Object> topicParams = new HashMap<String, Object>();
			topicParams.put("page", 1);
			topicParams.put("rows", 10);
			RequestManager.getInstance().requestWithParams(pageId, this, 14, topicParams);
			return;
		}
		// App pages are 20 rows each, and pageIndex picks which page is fetched.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("page", pageIndex);
		paramMap.put("rows", 20);

		RequestManager.getInstance().requestWithParams(pageId, this,
				15, paramMap);

	}

	/**
	 * A tag of the tag list as a topic row: TopicItem and BitmapUtil.pickImageUrl read the large,
	 * medium and small pictures from imageUrl, subtitle and name.
	 */
	private static ArrayList<TopicBean> toTopics(List<CatalogDetail> tags) {
		ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
		for (CatalogDetail tag : tags) {
			TopicBean topic = new TopicBean();
			// Both index and count carry the tag id. TopicItem uses count as the icon's view id
			// and as its image key.
			topic.index = tag.getId();
			topic.count = tag.getId();
			topic.summary = tag.getSummary();
			topic.imageUrl = tag.getLargeImageUrl();
			topic.subtitle = tag.getMediumImageUrl();
			topic.name = tag.getSmallImageUrl();
			topics.add(topic);
		}
		return topics;
	}

	@Override
	public void onResult(int reqCode, Response response) {
		// The topic reply is handled whatever its outcome. Because topicsRequested is now true,
		// the next requestTopList call fetches the first app page.
		if (reqCode == 14) {
			// Without topics the list simply has none.
			if (response.getCode() == Response.ResponseCode.Succeed
					&& response.getData() != null) {
				adapter.addTopics(toTopics((List<CatalogDetail>) response.getData()));
			}
			requestTopList();
			return;
		}

		// A successful reply for any request code other than 15 is ignored here.
		if (response.getCode() == Response.ResponseCode.Succeed
				&& response.getData() != null) {
			if (reqCode == 15) {
				@SuppressWarnings("rawtypes")
				ArrayList beans = (ArrayList) response
						.getData();

				pullDownView.notifyDataLoaded();
				pullDownView.startLoadMore();

				adapter.addApps(beans);
				pullDownView.showLoading();
				loadingLayout.setVisibility(View.GONE);
				pullDownView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);

				pullDownView.showLoadingSpinner();
				/* 列表数据小于默认一页大小，显示全部加载完成 */
				if (beans.size() < 20) {
					pullDownView.updateFooter(false, 1);
					pullDownView.disableRefresh(true);
				}
				// Incremented only here, after a page is added. For example, a first page of 20
				// rows leaves pageIndex at 2 with refresh still allowed. A later page of 7 rows
				// shows the end footer, disables refresh and leaves pageIndex one past that page.
				pageIndex++;

			}
		} else {
			// Failures, and a Succeed code with null data, land here; only request 15 is handled.
			if (reqCode == 15) {
				// On the first page nothing is listed yet, so the whole screen switches to the
				// error panel. NetworkError gets the network-check text. Every other code,
				// including Succeed with null data, gets the generic failure text.
				if (pageIndex <= 1) {
					switch (response.getCode()) {
					case NetworkError:
						loadingLayout.setVisibility(View.GONE);
						pullDownView.setVisibility(View.GONE);
						errorIcon.setBackgroundResource(R.drawable.search_erro);
						errorText.setText(R.string.cheak_net);
						errorIcon.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.VISIBLE);
						break;
					case Timeout:
					case NeedReRequst:
					case Failed:
					case NotFound:
					default:
						loadingLayout.setVisibility(View.GONE);
						pullDownView.setVisibility(View.GONE);
						errorIcon.setBackgroundResource(R.drawable.search_fail);
						errorText.setText(R.string.error_page_msg);
						errorIcon.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.VISIBLE);
						break;
					}

				} else {
					// On later pages the listed apps stay. Succeed here means null data and is
					// treated as the end of the list. Any other code shows the footer's network
					// error, and since pageIndex is unchanged, a further refresh retries the same
					// page.
					switch (response.getCode()) {
					case Succeed:
						pullDownView.updateFooter(false, 1);
						pullDownView.disableRefresh(true);
						break;
					case NetworkError:
					case Timeout:
					case NeedReRequst:
					case Failed:
					case NotFound:
					default:
						pullDownView.showNetworkError();
						pullDownView.showLoading();
						break;
					}
				}
			}
		}
	}

	@Override
	public final void onRefresh() {
		// Pull-down refresh loads the next page rather than page 1, because pageIndex is never
		// reset.
		requestTopList();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Hands the menu key to the parent tab screen. Returning false keeps this activity's own
		// options menu from opening.
		Activity activity = this.getParent();
		if (activity != null) {
			if (activity instanceof MainTabActivity) {
				((MainTabActivity) activity).showMenu(true);

			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending image requests while the page is hidden, and stops the tip rotation
		// started in onResume.
		FaceManager.getInstance().cancelAll();
		if (titleLayout != null) {
			titleLayout.stopTipRotation();
		}
	}

	/**
	 * Opens screen code 2 with path value 3. It does nothing if mapPath2 is null.
	 */
	static final class SearchClickListener implements View.OnClickListener {
		final TopTenActivity activity;

		SearchClickListener(TopTenActivity activity) {
	        this.activity = activity;
	    }

	    public final void onClick(View view) {
	        if (activity.mapPath2 != null) {
	            activity.mapPath2.setCurrentPathValue(3);
	            UiManager.getInstance().startActivity(2, 1, null, activity.mapPath2, activity.getParent());
	        }
	    }
	}

	/**
	 * Title centre button: opens the launcher's menu, as the home tab's centre button does.
	 */
	static final class MenuClickListener implements View.OnClickListener {
		final TopTenActivity activity;

		MenuClickListener(TopTenActivity activity) {
	        this.activity = activity;
	    }

	    public final void onClick(View view) {
	        Activity parent = activity.getParent();
	        if (parent instanceof MainTabActivity) {
	            ((MainTabActivity) parent).showMenu(false);
	        }
	    }
	}

	/**
	 * Right title button: hands the path and the parent activity to the title layout's detail
	 * opener.
	 */
	static final class DetailClickListener implements View.OnClickListener {
		final TopTenActivity activity;

		DetailClickListener(TopTenActivity activity) {
	        this.activity = activity;
	    }

	    public final void onClick(View view) {
	        activity.titleLayout.openDetail(activity.mapPath2, activity.getParent());
	    }
	}

	/**
	 * Passes the title click to navigate along with the current path.
	 */
	static final class NavigateClickListener implements View.OnClickListener {
		final TopTenActivity activity;

		NavigateClickListener(TopTenActivity activity) {
	        this.activity = activity;
	    }

	    public final void onClick(View view) {
	        activity.navigate(activity.mapPath2);
	    }
	}

	/**
	 * Attached to pullDownView in onCreate. It reaches the activity's adapter through the stored
	 * reference.
	 */
	static final class IconScrollListener implements ScrollListener {
		final TopTenActivity activity;

		IconScrollListener(TopTenActivity activity) {
	        this.activity = activity;
	    }

	    /**
	     * State 2 is SCROLL_STATE_FLING. Icon loading pauses while flinging. On idle or touch scroll,
	     * icons are re-enabled, the list is redrawn and FaceManager resumes, but only if they had been
	     * paused.
	     */
	    public final void onScrollStateChanged(AbsListView view, int scrollState) {
	    	if (2 == scrollState)
	    		activity.adapter.setIconsEnabled(false);
	    	else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	    		if (!activity.adapter.isIconsEnabled()) {
	    			activity.adapter.setIconsEnabled(true);
	    			activity.adapter.notifyDataSetChanged();
	    			FaceManager.getInstance().resume();
	    		}
	    	} else if (!activity.adapter.isIconsEnabled()) {
	    		activity.adapter.setIconsEnabled(true);
	    		activity.adapter.notifyDataSetChanged();
	    		FaceManager.getInstance().resume();
	    	}
	    }

	    /**
	     * Position changes need no action; only scroll-state changes matter.
	     */
	    public final void onScrolled(AbsListView view, int firstVisibleItem)
	    {
	    }
	}
}
