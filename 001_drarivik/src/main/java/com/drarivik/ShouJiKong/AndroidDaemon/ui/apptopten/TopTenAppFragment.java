/*
 * Loads a paged list of apps through RequestManager and shows it in a PullDownView list, switching
 * between an error view, a loading view and the list. loadData requests the first page and
 * onRefresh requests later ones. Both send catalog, page and rows=20: appType 2 uses catalog 1
 * with request id 4, and appType 3 uses catalog 2 with request id 3. onResult gets each response,
 * advances page after a non-empty list, passes the data to handleResult and appendData, and clears
 * the loading flag. Until data arrives, network recovery, onResume and taps on the error view all
 * retry the load. appType survives recreation through the saved-state bundle.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.common.kinfoc.MapPath;

import java.util.ArrayList;
import java.util.HashMap;

public class TopTenAppFragment extends Fragment implements View.OnClickListener,
		NetworkChangeListener, ResponseListener, RefreshListener {
	private static final String TAG = TopTenAppFragment.class.getSimpleName();
	private View rootView;
	private PullDownView pullDownView;
	private ListView listView;
	private View errorView;
	private View loadingView;
	/**
	 * Set only in onResult when a successful response carries data; while false, network changes,
	 * onResume and error-view taps retry the first load.
	 */
	private boolean hasData = false;
	private ImageView errorIcon = null;
	private TextView errorText = null;
	/**
	 * Only 2 and 3 lead to a request in loadData and onRefresh; restored from the "type" bundle
	 * key in onCreate.
	 */
	public int appType = 3;
	NormalAppAdapter adapter = null;
	public ArrayList<ListAppBean> appList = new ArrayList<ListAppBean>();
	/**
	 * Blocks overlapping requests: set before a request is sent and cleared at the end of every
	 * onResult, whatever the outcome.
	 */
	boolean loading = false;
	/**
	 * Next page to request; it starts at 1 and is incremented only after a page returns a
	 * non-empty list.
	 */
	private int page = 1;
	private MapPath mapPath = null;
	private boolean viewCreated = false;

	private void showEmptyState() {
		this.errorView.setVisibility(View.VISIBLE);
		this.errorIcon
				.setBackgroundResource(R.drawable.error_icon_empty);
		this.errorText.setText(R.string.widget_empty);
		this.loadingView.setVisibility(View.GONE);
		if (this.pullDownView != null) {
			this.pullDownView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The action codes are 0 for the first page, 2 for a later page, 1 to only reset the
	 * PullDownView loading state, and 4/5 for the footer; actions 0, 1 and 2 all end in
	 * showLoading.
	 */
	private void handleResult(int action, Object data) {
		switch (action) {
		case 0: {
			if (data != null) {
				this.pullDownView.setVisibility(View.VISIBLE);
				this.errorView.setVisibility(View.INVISIBLE);
				this.loadingView.setVisibility(View.INVISIBLE);
				appendData(data);
			}
			if (pullDownView == null) {
				return;
			}
			this.pullDownView.showLoading();
		}
			break;
		case 1: {
			if (pullDownView == null) {
				return;
			}
			this.pullDownView.showLoading();
		}
			break;
		case 2: {
			if (data != null) {
				appendData(data);
			}
			this.pullDownView.showLoading();
		}
			break;
		case 4: {
			this.pullDownView.hideFooter();
		}
		case 5: {
			this.pullDownView.showFooter();
		}
			break;
		}
	}

	/**
	 * appList only holds the first batch; later batches go straight to the adapter. For example,
	 * with 20 apps per page, the first page leaves appList at 20 and attaches the adapter, and the
	 * second page appends 20 more to the adapter while appList stays at 20.
	 */
	private void appendData(Object data) {
		ArrayList<ListAppBean> l = (ArrayList<ListAppBean>) data;
		// A non-empty appList also makes loadData skip its request, so after the first page only
		// onRefresh fetches more.
		if (appList != null && appList.size() == 0) {
			appList.addAll(l);
			listView.setAdapter(adapter);
			pullDownView.notifyDataLoaded();
			pullDownView.startLoadMore();
			adapter.setApps(appList);
		}
		else {
			adapter.appendApps(l);
		}
		this.pullDownView.showLoading();
	}

	private synchronized void loadData() {
		// Falls back to -1 when the host activity is not a BasicActivity.
		int pageId = -1;
		if (getActivity() instanceof BasicActivity)
			pageId = ((BasicActivity) getActivity()).getPageId();
		final int mPageId = pageId;

		// Requests only the initial page: the list must be empty and no request may be pending.
		if (appList != null && appList.size() == 0 && loading == false) {
			Logger.debug(TAG, "getFragment getData  Apptype.NORMAL_APP");
			HashMap<String, Object> map = new HashMap<String, Object>();
			switch (appType) {
			case 2:
				map.put("catalog", 1);
				map.put("page", page);
				map.put("rows", 20);
				RequestManager.getInstance().requestWithParams(mPageId, this,
						4, map);
				break;
			case 3:
				map.put("catalog", 2);
				map.put("page", page);
				map.put("rows", 20);
				RequestManager.getInstance().requestWithParams(mPageId, this,
						3, map);
				break;
			default:
				break;
			}
			loading = true;
		}
	}

	/**
	 * The list stays hidden in both branches; handleResult action 0 makes it visible once the
	 * first page arrives.
	 */
	private void checkNetworkAndLoad() {
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			errorView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			loadData();
			errorView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void NetworkChangeNotify(int status) {
		// 4 means no network
		if (status != 4) {
			// Once data exists, a reconnect only redraws the rows.
			if (!hasData) {
				checkNetworkAndLoad(); // 本地无数据，重新检测下网络开始加载
			} else if (adapter != null)
				adapter.notifyDataSetChanged();
		} else {
			if (status == 4 && !hasData) {
				errorView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public final void setAppType(int type) {
		appType = type;
	}

	public final void setMapPath(MapPath m) {
		mapPath = m;
	}

	/**
	 * Called by PullDownView (registered in onCreateView) to fetch the next page, using the same
	 * parameters as loadData but without the empty-list check.
	 */
	@Override
	public final synchronized void onRefresh() {
		int pageId = -1;
		if (getActivity() instanceof BasicActivity)
			pageId = ((BasicActivity) getActivity()).getPageId();
		final int mPageId = pageId;
		Logger.debug(TAG, "onMore");
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (appType == 2 && loading == false) {
			Logger.debug(TAG, "onMore Apptype.NORMAL_APP");
			loading = true;
			map.put("catalog", 1);
			map.put("page", page);
			map.put("rows", 20);
			RequestManager.getInstance().requestWithParams(mPageId, this,
					4, map);
		} else if (appType == 3
				&& loading == false) {
			Logger.debug(TAG, "onMore Apptype.GAME_APP");
			loading = true;
			map.put("catalog", 2);
			map.put("page", page);
			map.put("rows", 20);
			RequestManager.getInstance().requestWithParams(mPageId, this,
					3, map);
		} else {
			// A request is already pending, or appType is neither 2 nor 3; this only resets the
			// loading indicator.
			this.handleResult(0, null);
		}
	}

	@Override
	public void onClick(View v) {
		// The error view doubles as a retry button.
		if (v == errorView) {
			checkNetworkAndLoad();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			appType = savedInstanceState.getInt("type");
		}
		// The host activity must implement AppActionCallback or this cast throws, and setMapPath
		// must run before onCreate for the path to reach the adapter.
		adapter = new NormalAppAdapter(this.getActivity(), this.mapPath,
				(AppActionCallback) getActivity());
		adapter.setPositionOffset(1);
		// Paired with removeListener in onDestroy so the receiver stops calling into a destroyed
		// fragment.
		ConnectionChangedReceiver.addListener(this);
		Logger.info(TAG, "TopTenappFragment onCreate type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG, "TopTenappFragment onCreateView!");
		rootView = inflater.inflate(R.layout.activity_normal_app, container,
				false);
		pullDownView = (PullDownView) rootView
				.findViewById(R.id.normalapp_pulldown_view);
		pullDownView.hideEmptyView();
		pullDownView.setRefreshListener(this);
		pullDownView.setScrollListener(new ScrollListener() {
			@Override
			public void onScrolled(AbsListView view, int scrollType) {

			}

			@Override
			public void onScrollStateChanged(AbsListView pullDownView,
					int scrollState) {
				// State 2 is a fling and 0 is idle. Buttons are hidden while flinging. On idle or
				// touch scroll they are restored with a single redraw, and FaceManager is resumed.
				if (2 == scrollState) {
					adapter.setShowButtons(false);
				}

				else if (scrollState == 0) {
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
		});

		// Row taps are handled by the adapter itself.
		listView = pullDownView.getListView(ListViewType.NORMAL);
		listView.setOnItemClickListener(adapter);
		Logger.debug(TAG, "TopTenappFragment normalappPullDownView:"
				+ pullDownView);
		errorView = rootView.findViewById(R.id.error_page);
		errorIcon = (ImageView) errorView
				.findViewById(R.id.error_page_image);
		errorText = (TextView) errorView
				.findViewById(R.id.error_page_text);
		errorView.setOnClickListener(this);
		loadingView = rootView.findViewById(R.id.loading);
		// Lets onResume touch the views only after they have been inflated.
		viewCreated = true;
		return rootView;
	}

	@Override
	public void onDestroy() {
		ConnectionChangedReceiver.removeListener(this);
		try {
			if (adapter != null)
				adapter.release();
			if (appList != null && appList.size() > 0)
				appList.clear();
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResult(int requestId, Response response) {
		// Success with a non-null payload counts as data even if the list turns out empty.
		if (response.getResponseCode() == ResponseCode.Succeed
				&& response.getData() != null) {
			hasData = true;
			Logger.info(TAG, "getTopTenURL result");
			ArrayList<ListAppBean> applist = null;
			// A payload that is not an ArrayList leaves applist null, which the branches below
			// treat as an empty page.
			if (response.getData() instanceof ArrayList<?>)
				applist = (ArrayList<ListAppBean>) response.getData();
			// For a first response of 20 apps, handleResult(0) shows the list and page becomes 2;
			// an empty first response shows the empty state and page stays 1.
			if (page == 1) {
				if (applist != null && applist.size() > 0) {
					handleResult(0, response.getData());
					page++;
				} else {
					showEmptyState();
				}
			} else if (page > 1) {
				if (applist != null && applist.size() > 0) {
					handleResult(2, response.getData());
					page++;
				} else {
					// An empty later page means the end of the list: pulling for more is disabled
					// and the footer is updated.
					pullDownView.disableRefresh(true);
					pullDownView.updateFooter(false, 0);
				}
			}
		} else {
			// With no list shown yet, a failure replaces the whole screen: network and timeout
			// errors get the network icon, and everything else shows the empty state.
			if (page <= 1) {
				switch (response.getResponseCode()) {
				case Succeed: // Empty
					showEmptyState();
					break;
				case NetworkError:
				case Timeout:
					this.errorView.setVisibility(View.VISIBLE);
					this.errorIcon
							.setBackgroundResource(R.drawable.error_icon_network);
					this.errorText.setText(R.string.widget_error);
					this.loadingView.setVisibility(View.INVISIBLE);
					this.pullDownView.setVisibility(View.INVISIBLE);
					break;
				case NotFound: // Empty
					showEmptyState();
					break;
				default: // Else
					showEmptyState();
					break;
				}
			} else {
				// Later-page failures keep the loaded rows: network errors are reported in the
				// PullDownView, and NotFound or Succeed without data end paging like an empty
				// page.
				switch (response.getResponseCode()) {
				case Succeed: // No More
				{
					this.pullDownView.disableRefresh(true);
					this.pullDownView.updateFooter(false, 0);
				}
					break;
				case NetworkError:
				case Timeout:
					this.pullDownView.showNetworkError();
					this.pullDownView.showLoading();
					break;
				case NotFound:
					this.pullDownView.disableRefresh(true);
					this.pullDownView.updateFooter(false, 0);
					break;
				default: // 错误重置状态
					this.pullDownView.showLoading();
					break;
				}
			}
		}
		// Cleared on every path so that onRefresh and loadData can send the next request.
		loading = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (viewCreated) {
			// Retries only while nothing has loaded, either starting the load or showing the
			// network error screen.
			if (!this.hasData && NetworkUtil.isNetworkAvailable(getActivity())) {
				Logger.debug(TAG, "TopTenActivity TopTenappFragment onResume getdata!");
				checkNetworkAndLoad();
			} else if (!this.hasData
					&& !NetworkUtil.isNetworkAvailable(getActivity())) {
				Logger.debug(TAG, "TopTenActivity TopTenappFragment isHadData getdata!not network");
				this.errorView.setVisibility(View.VISIBLE);
				this.errorIcon
						.setBackgroundResource(R.drawable.error_icon_network);
				this.errorText.setText(R.string.widget_error);
				this.loadingView.setVisibility(View.INVISIBLE);
				this.pullDownView.setVisibility(View.INVISIBLE);
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the list type.
		outState.putInt("type", appType);
	}

	@Override
	public void onStateChange(int gid, int curstate, long downloadsize,
			long totalsize) {
	}
}
