/*
 * Fragment that shows one sub-catalog as a paged app list, fetching 20 rows per request through
 * RequestManager and receiving results in onResult, which advances page and routes data through
 * handleState into showData. The loading flag keeps a single request in flight, and dataLoaded,
 * set on the first successful response, stops network changes and resumes from starting further
 * automatic loads. Views exist only after onCreateView sets ready, so refreshIfReady, called from
 * onResume and the pager, does nothing before then. Network loss before any data arrives shows the
 * empty view instead of the list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SubCatalogFragment extends Fragment implements
		View.OnClickListener, NetworkChangeListener,
		ResponseListener, RefreshListener {
	private View rootView;
	private PullDownView pullDownView;

	private View emptyView;
	private ImageView emptyIcon = null;
	private TextView emptyText = null;
	private View loadingView;

	/**
	 * Each load, display and view-building path runs only when this is 0; onCreate can restore it
	 * from saved state under "type".
	 */
	public int viewType = 0;

	private ListView listView;

	/**
	 * Private instance filled in the constructor, so the title path added in onCreate lands on
	 * this object rather than the caller's.
	 */
	private MapPath mapPath;
	private int sortType;

	private SubCatalogParam param;

	NormalAppAdapter appAdapter = null;
	public ArrayList<ListAppBean> appList = new ArrayList<ListAppBean>();
	/**
	 * True from sending a request until onResult runs, whether it succeeds or fails; loadData and
	 * onRefresh skip sending while it is set.
	 */
	boolean loading = false;
	/**
	 * Next page to request, starting at 1 and incremented only after a successful response, so a
	 * failed page is requested again.
	 */
	private int page = 1;

	/**
	 * Leaves param and mapPath null; onCreate can fill them from saved state, otherwise
	 * buildParams sends an empty map.
	 */
	public SubCatalogFragment() {
	}

	public SubCatalogFragment(SubCatalogParam param, MapPath mapPath) {
		this.param = param;
		this.mapPath = new MapPath();
		this.mapPath.copyFrom(mapPath);
	}

	// state 0: first page loaded, 1: load failed, 2: further page loaded,
	// 4 and 5: footer updates
	private void handleState(int state, Object param) {
		switch (state) {
		case 0:
			// Data that is non-null but empty shows the failure message rather than an empty list;
			// a null param matches neither branch and changes nothing.
			if (param != null && ((List<?>) param) != null
					&& ((List<?>) param).size() > 0) {
				pullDownView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				showData(param);
			} else if (param != null) {
				emptyView.setVisibility(View.VISIBLE);
				emptyIcon
						.setBackgroundResource(R.drawable.test_nothingness_icon);
				emptyText
						.setText(R.string.normal_list_error_loading_data_failed);
				loadingView.setVisibility(View.GONE);

				if (pullDownView != null) {
					pullDownView.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 1:
			if (pullDownView != null) {
				pullDownView.showLoading();
			}
			break;
		case 2:
			if (param != null && ((List<?>) param) != null
					&& ((List<?>) param).size() > 0) {
				// An empty later page means there are no more rows, so refresh is disabled and the
				// footer updated.
				showData(param);
			} else if (param != null) {
				pullDownView.notifyDataLoaded();
				pullDownView.disableRefresh(true);
				pullDownView.updateFooter(false, 1);
			}
			break;
		case 4:
			pullDownView.hideFooter();
		case 5:
			pullDownView.showFooter();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void showData(Object param) {
		if (viewType == 0) {
			ArrayList<ListAppBean> list = (ArrayList<ListAppBean>) param;
			if (viewType == 0 && list != null) {
				// Collapses adjacent pairs where the first package name ends with the second,
				// keeping the entry with the larger download rank and, on a tie, the earlier one;
				// ranks 3 then 7 remove the first entry.
				for (int i = 0; i < list.size() - 1; i++) {
					ListAppBean b1 = list.get(i);
					ListAppBean b2 = list.get(i + 1);
					if (b1.getPkname().endsWith(b2.getPkname())) {
						if (b1.getDownloadRankInt() < b2.getDownloadRankInt()) {
							list.remove(i);
						}else{
							list.remove(i+1);
						}
					}
				}
			}

			// An empty appList marks the first page: it is filled, the adapter is attached and
			// given the list; later pages are appended to the adapter.
			if (appList != null && appList.size() == 0) {
				appList.addAll(list);
				listView.setAdapter(appAdapter);
				pullDownView.notifyDataLoaded();
				pullDownView.startLoadMore();
				appAdapter.setApps(appList);
			} else {
				appAdapter.appendApps(list);
			}

			// Fewer than 20 rows, the requested page size, counted after duplicates are removed,
			// marks the last page: 12 rows ends paging while 20 keeps the loading footer.
			if (list != null && list.size() < 20) {
				pullDownView.notifyDataLoaded();
				pullDownView.disableRefresh(true);
				pullDownView.updateFooter(false, 1);
			} else {
				pullDownView.showLoading();
			}
		}
	}

	/**
	 * Sends only the first-page request; once appList holds rows or a request is pending it does
	 * nothing, so repeated network callbacks do not duplicate it. onRefresh sends requests for
	 * whatever page is current.
	 */
	private synchronized void loadData() {
		// The page id comes from a hosting BasicActivity and stays -1 for any other host.
		int pageId = -1;
		if (getActivity() instanceof BasicActivity) {
			pageId = ((BasicActivity)getActivity()).getPageId();
		}
		
		if (appList != null && appList.size() == 0) {
			if (viewType == 0 && !loading) {
				loading = true;
				RequestManager.getInstance().requestWithParams(pageId,this, 20,
						buildParams());
			}
		} 
	}

	/**
	 * The page value is read at call time, so the request carries whatever page onResult last
	 * advanced to.
	 */
	private HashMap<String, Object> buildParams() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		if (param != null) {
			int catlog = param.getCatalog();
			int subCatlog = param.getSubCatalog();
			parameters.put("catalog", catlog);
			parameters.put("subCatalog", subCatlog);
			parameters.put("page", page);
			parameters.put("rows", 20);
			parameters.put("sortType", sortType);
		}
		return parameters;
	}

	/**
	 * With a network, the request starts and the loading view covers the list until handleState
	 * shows it.
	 */
	private void updateNetworkView() {
		if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			emptyView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		} else {
			loadData();

			emptyView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.INVISIBLE);
		}
	}

	private boolean dataLoaded = false;

	@Override
	public final void NetworkChangeNotify(int nettype) {

		// network type 4 means no connection
		if (nettype != 4) {
			// Once a successful response has arrived, network changes leave the screen alone.
			if (!dataLoaded) {
				updateNetworkView();
			}
		} else {
			if (nettype == 4
					&& !dataLoaded) {
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}

	}

	private boolean ready = false;

	/**
	 * Before onCreateView finishes the views are null, so ready guards the view accesses here.
	 */
	public final void refreshIfReady() {
		if (ready) {
			if (!dataLoaded
					&& NetworkUtil.isNetworkAvailable(getActivity())) {
				updateNetworkView();
			} else if (!dataLoaded
					&& !NetworkUtil.isNetworkAvailable(getActivity())) {
				emptyView.setVisibility(View.VISIBLE);
				emptyIcon.setBackgroundResource(R.drawable.test_network_icon);
				emptyText.setText(R.string.normal_list_error_no_network);
				loadingView.setVisibility(View.INVISIBLE);
				pullDownView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public final void resetType(int type) {
		viewType = 0;
	}

	@Override
	public final synchronized void onRefresh() {
		int pageId = -1;
		if (getActivity() instanceof BasicActivity) {
			pageId = ((BasicActivity)getActivity()).getPageId();
		}
		Logger.info("SubCatalogFragment", "onMore");
		// With a request already in flight this sends handleState(0, null), which matches neither
		// branch and changes nothing.
		if ((viewType == 0) && !loading) {
			loading = true;
			RequestManager.getInstance().requestWithParams(pageId,this, 20,
					buildParams());
		} else {
			handleState(0, null);
		}
	}

	@Override
	public final void onClick(View v) {
		// Tapping the empty view retries: it rechecks the network and loads again if one is
		// available.
		if (v == emptyView) {
			updateNetworkView();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the keys written by onSaveInstanceState; a restored param replaces the
		// constructor's only if it has the expected type.
		if (savedInstanceState != null) {
			viewType = savedInstanceState.getInt("type");
			Object localmapPath = savedInstanceState.get("mapPath");
			Object localObject = savedInstanceState.get("viewParam");

			mapPath = (MapPath) localmapPath;

			if (localObject instanceof SubCatalogParam) {
				param = (SubCatalogParam) localObject;
			}

		}

		// The adapter is created here, before onCreateView, because onCreateView registers it as
		// the list's item click listener.
		if (viewType == 0) {
			if (mapPath != null) {
				mapPath.addPath(new Path(getActivity().getString(
						R.string.normal_title_1), 264, 0));
			}
			appAdapter = new NormalAppAdapter(getActivity(), mapPath,
					(AppActionCallback) getActivity());
			appAdapter.setPositionOffset(1);
		}

		ConnectionChangedReceiver.addListener(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (viewType == 0) {
			rootView = inflater.inflate(R.layout.normallistlayout, container,
					false);

			pullDownView = (PullDownView) rootView
					.findViewById(R.id.main_pull_refresh_view);
			pullDownView.setRefreshListener(this);
			pullDownView.hideFooter();
			pullDownView.hideEmptyView();

			RelativeLayout.LayoutParams params = ScreenUtil.getImageLayoutParams(getActivity());
			View ParentView = rootView.findViewById(R.id.empty_icon);
			ParentView.setLayoutParams(params);
			pullDownView.setScrollListener(new ScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Item buttons are hidden while flinging. On idle or touch scroll they come back,
					// and the list is redrawn and face loading resumed, but only if they had been
					// hidden.
					if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
						appAdapter.setShowButtons(false);
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (appAdapter.getShowButtons() == false) {
							appAdapter.setShowButtons(true);
							appAdapter.notifyDataSetChanged();
							FaceManager.getInstance().resume();
						}
					} else if (appAdapter.getShowButtons() == false) {
						appAdapter.setShowButtons(true);
						appAdapter.notifyDataSetChanged();
						FaceManager.getInstance().resume();
					}

				}

				@Override
				public void onScrolled(AbsListView view, int firstVisibleItem) {
				}
			});

			listView = pullDownView
					.getListView(PullDownView.ListViewType.NORMAL);
			listView.setOnItemClickListener(appAdapter);

		}
		emptyView = rootView.findViewById(R.id.empty_frame);
		emptyIcon = (ImageView) emptyView
				.findViewById(R.id.empty_icon);
		emptyText = (TextView) emptyView
				.findViewById(R.id.empty_error_msg);
		emptyView.setOnClickListener(this);

		loadingView = rootView.findViewById(R.id.loading_frame);

		// Set last so that refreshIfReady only touches views once they all exist.
		ready = true;
		return rootView;
	}

	@Override
	public final void onDestroy() {

		super.onDestroy();
		// Cleanup undoes onCreate's listener registration and also cancels all pending face loads
		// in FaceManager.
		ConnectionChangedReceiver.removeListener(this);
		try {
			if (appAdapter != null)
				appAdapter.release();

			if (appList != null && appList.size() > 0)
				appList.clear();

			FaceManager.getInstance().cancelAll();
		} catch (Exception e) {
		}
	}

	@Override
	public final void onResult(int id, Response response) {
		// Success needs both a Succeed code and non-null data; anything else takes the failure
		// path.
		if (response.getResponseCode() == Response.ResponseCode.Succeed
				&& response.getData() != null) {
			// Set on any successful response, which stops NetworkChangeNotify and refreshIfReady
			// from loading again.
			dataLoaded = true;
			Logger.debug("SubCatalogFragment", "getTopTenURL result");
			switch (id) {
			case 20:
				// Page 1 goes to state 0, which swaps the loading view for the list; later pages
				// go to state 2, which only appends.
				if (page == 1) {
					handleState(0, response.getData());
				}
				if (page > 1) {
					handleState(2, response.getData());
				}
				page++;
				break;
			default:
				break;
			}
		} else {
			if (response.getResponseCode() == Response.ResponseCode.Timeout) {
				Logger.debug("SubCatalogFragment",
						"run down.........................");
			}
			// A failed first page replaces the screen with the error view; a failed later page
			// keeps the list and shows the error in the footer.
			if (page == 1) {
				emptyView.setVisibility(View.VISIBLE);
				emptyIcon
						.setBackgroundResource(R.drawable.test_nothingness_icon);
				emptyText
						.setText(R.string.normal_list_error_loading_data_failed);
				loadingView.setVisibility(View.GONE);

				if (pullDownView != null) {
					pullDownView.setVisibility(View.INVISIBLE);
				}
			} else {
				pullDownView.showNetworkError();
				pullDownView.showLoading();
			}

			handleState(1, response.getData());
		}
		// Cleared on every outcome so the next load or refresh can send again.
		loading = false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (viewType == 0) {
			// Every resume resets sortType to 0 before any refresh builds its request parameters.
			sortType = 0;
		}
		if (viewType == 0) {
			refreshIfReady();
		}

		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys read back by onCreate; param and mapPath are stored as Serializable.
		outState.putInt("type", viewType);
		outState.putSerializable("viewParam", param);
		outState.putSerializable("mapPath", mapPath);
	}

	@Override
	public final void onStateChange(int id, int position, long seekPosition,
			long totalSize) {
	}

}
