/*
 * Shows one of three catalog lists, picked by `type`: 0 and 1 use a pinned-header list filled by a
 * single request (13 or 25), and 2 uses a paged pull-down list filled by request 14. `onCreate`
 * builds the adapter for the mode and `onCreateView` inflates the matching layout.
 * `refresh`/`onRefresh` send requests, and `onResult` updates the flags before passing data to
 * `handleResult`, which switches between list, loading and empty views. The flags `hasData`,
 * `endReached`, `resultReceived` and `hasMore` are shared by these methods and by the network
 * callback, and decide whether a request is resent or which view appears.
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
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.HashMap;

public class NormalCatalogFragment extends Fragment implements AbsListView.OnScrollListener, NetworkChangeListener, ResponseListener, RefreshListener {
	private final String TAG = NormalCatalogFragment.class.getSimpleName();
	private PullDownView pullDownView;
	public ListView listView;
	private View loadingView;
	private View emptyView;
	private View rootView;
	// 0 and 1: pinned header list, 2: paged pull-down list
	private int type;
	/**
	 * Counts pages received in paged mode; each request asks for `pageIndex + 1`, so the first
	 * request is page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Rows asked per page; a page returning fewer rows than this is treated as the last one.
	 */
	private final int pageSize = 10;
	private ImageView emptyImage = null;
	private TextView emptyText = null;

	private CatalogListAdapter adapter = null;

	/**
	 * Set only at the end of `onCreateView`; `refresh` does nothing before then, because the views
	 * it touches are still unassigned.
	 */
	private boolean viewCreated = false;
	/**
	 * `onRefresh` loads another page only while this is true; it is cleared when a short page
	 * arrives or when a pinned list receives any list.
	 */
	private boolean hasMore = true;
	/**
	 * Set by `onResult` for requests 13 and 25 when the list is non-empty; while true, `refresh`
	 * sends nothing for types 0 and 1.
	 */
	private boolean hasData = false;
	/**
	 * Set when any request 14 succeeds with data. Before that, failures show the full empty view;
	 * after it, they only show a footer error.
	 */
	private boolean endReached = false;
	/**
	 * Cleared when `refresh` sends request 13 or 25 and set when `onResult` gets either;
	 * pinned-list visibility in `handleResult` changes only while it is true.
	 */
	private boolean resultReceived = false;

	@Override
	public void onStateChange(int step, int err, long persenter, long millS) {
	}

	/**
	 * `resultID` 0 means data arrived, 1 means the request failed, and 6 means it succeeded with
	 * null data; each case then branches on `type`.
	 */
	private void handleResult(int requestType, int resultID, Object items) {
		switch (resultID) {
		case 0: // data received
			switch (type) {
			case 0:
			case 1:
				if (items != null && items instanceof ArrayList<?>) {
					hasMore = false;
					switch (requestType) {
					case 13:
					case 25:
						ArrayList cs = (ArrayList) items;
						((CatalogListAdapter) adapter).setItems(cs);
						break;
					default:
						break;
					}
					if (resultReceived) {
						if (hasData) {
							showContent();
						} else {
							showEmpty();
						}
					}
				} else {
					if (resultReceived) {
						showEmpty();
					}
					switch (requestType) {
					case 13:
					case 25:
						hasData = false;
						break;
					default:
						break;
					}
				}

				break;
			case 2:
				if (items != null && items instanceof ArrayList<?>) {
					// Incremented before the size check, so after the first page it is 1; the
					// short-page branch uses that to choose between hiding the footer and
					// disabling refresh.
					pageIndex = pageIndex + 1;
					ArrayList catalogs = (ArrayList) items;
					if (catalogs != null && catalogs.size() > 0) {
						((CatalogListAdapter) adapter).setItems(catalogs);
						showContent();

						// Example: 10 rows asked, 7 returned, so this is the last page. On page 1
						// the footer is hidden; on later pages pull refresh is disabled instead.
						if (pageSize > catalogs.size()) {
							hasMore = false;
							// Last Page
							pullDownView.updateFooter(false, 1);
							pullDownView.notifyDataLoaded();
							if (1 == pageIndex) {
								pullDownView.hideFooter();
							} else {
								pullDownView.disableRefresh(true);
							}
						} else {
							// not last page
							pullDownView.updateFooter(true, 1);
							pullDownView.showLoading();
						}
					} else {
						showEmpty();
					}
				}
				break;
			default:
				break;
			}

			break;
		case 1: // request failed
			switch (type) {
			case 0:
			case 1:
				if (resultReceived && !hasData) {
					showEmpty();
				}
				break;
			case 2:

				// Before any page has arrived, a failure replaces the whole list with the empty
				// view; after that, the list stays and the footer shows the error.
				if (!endReached) {
					showEmpty();
				} else {
					if (pullDownView != null) {
						pullDownView.showNetworkError();
						pullDownView.showLoading();
					}
				}

				break;
			default:
				break;
			}
			break;
		case 6: // no data in response
			switch (type) {
			case 0:
			case 1:
				if (resultReceived && !hasData) {
					showEmpty();
				}
				break;
			case 2:

				if (!endReached) {
					showEmpty();
				} else {
					pullDownView.disableRefresh(true);
					pullDownView.updateFooter(false, 1);
				}
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The empty image and text depend on whether the network is available at the moment of the
	 * call.
	 */
	private void showEmpty() {
		if (type == 0 || 1 == type) {
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				emptyImage.setBackgroundResource(R.drawable.uninstall_manager_pic);
				emptyText.setText(R.string.uninstall_manager_empty);
			} else {
				emptyImage.setBackgroundResource(R.drawable.wifi_error);
				emptyText.setText(R.string.network_error);
			}
		} else if (2 == type) {
			// In paged mode, the full empty screen appears only while at most one page has been
			// counted; deeper pages keep the list and show a footer error.
			if (1 >= pageIndex) {
				pullDownView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					emptyImage.setBackgroundResource(R.drawable.uninstall_manager_pic);
					emptyText.setText(R.string.uninstall_manager_empty);
				} else {
					emptyImage.setBackgroundResource(R.drawable.wifi_error);
					emptyText.setText(R.string.network_error);
				}
			} else {
				pullDownView.showNetworkError();
				pullDownView.showLoading();
			}
		}
	}

	private void showContent() {
		switch (type) {
		case 0:
		case 1:
			listView.setVisibility(View.VISIBLE);
			break;
		case 2:
			pullDownView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void NetworkChangeNotify(int networkType) {
		// Any value other than 4 triggers a reload, but only when nothing has been loaded yet.
		if (networkType != 4) {// 网络可用时
			if (!hasData) {
				refresh();
			}
		} else if (networkType == 4) {// 当网络不可可用时
			switch (type) {
			case 0:
			case 1:
				if (!hasData) {
					listView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if (!endReached) {
					pullDownView.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Offline, shows the empty view only when nothing has loaded. Online, sends the request for
	 * the mode and switches to the loading view. Returns without touching views when data is
	 * already present or the mode is unknown.
	 */
	public final void refresh() {

		// The flag is only cleared here; the branch on `type` has no effect.
		if (CatalogActivity.tabSwitched) {
			if (type == 0 || type == 1) {
			} else {
			}
			CatalogActivity.tabSwitched = false;
		}
		if (viewCreated) {
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {// 网络不可用触发
				switch (type) {
				case 0:
				case 1:
					if (!hasData) {
						listView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if (!endReached) {
						pullDownView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			} else {
				// Stays -1 when the host activity is not a `BasicActivity`.
				int PAGE_ID = -1;
				if (getActivity() instanceof BasicActivity) {
					PAGE_ID = ((BasicActivity) getActivity()).getPageId();
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				switch (type) {
				case 0:
					params.put("catalog", 2);
					if (!hasData) {
						RequestManager.getInstance().requestWithParams(PAGE_ID, this, 13,
								params);
						resultReceived = false;
						break;
					}
					return;
				case 1:
					HashMap<String, Object> params2 = new HashMap<String, Object>();
					params2.put("catalog", 1);
					if (!hasData) {
						// When `tryCachedRequest` returns true, no request is sent and
						// `resultReceived` is left as it was.
						if (!RequestManager.getInstance().tryCachedRequest(PAGE_ID, this,
								25, params2)) {
							RequestManager.getInstance().requestWithParams(PAGE_ID, this,
									25, params2);
							resultReceived = false;
						}
						break;
					}
					return;
				case 2:
					if (!endReached) {
						// Example: on the first call `pageIndex` is 0, so this asks for page 1
						// with 10 rows.
						params.put("page", pageIndex + 1);
						params.put("rows", pageSize);
						if (!RequestManager.getInstance().tryCachedRequest(PAGE_ID, this,
								14, params)) {
							RequestManager.getInstance().requestWithParams(PAGE_ID, this,
									14, params);
						}
						break;
					}
					return;
				default:

					return;
				}

				// Reached only through a `break` above, that is, after a request was issued.
				switch (type) {
				case 0:
				case 1:
					listView.setVisibility(View.GONE);
					break;
				case 2:
					pullDownView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Must be called before `onCreate`, which uses `type` to choose the adapter; a saved bundle
	 * overrides it there.
	 */
	public final void setType(int type) {
		this.type = type;
	}

	@Override
	public final void onRefresh() {
		if (hasMore) {
			int PAGE_ID = -1;
			if (getActivity() instanceof BasicActivity) {
				PAGE_ID = ((BasicActivity) getActivity()).getPageId();
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("page", pageIndex + 1);
			params.put("rows", pageSize);
			RequestManager.getInstance().requestWithParams(PAGE_ID, this, 14, params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the mode written in `onSaveInstanceState`, so a recreated fragment keeps its
		// list type.
		if (null != savedInstanceState) {
			type = savedInstanceState.getInt("type");
		}
		// Registered here and removed in `onDestroy`.
		ConnectionChangedReceiver.addListener(this);
		switch (type) {
		case 0:
			MapPath pathRoot = new MapPath();
			ArrayList<Path> paths = new ArrayList<Path>();
			paths.add(new Path(getActivity().getString(R.string.catalog_list), 13, 5));
			paths.add(new Path(getActivity().getString(R.string.common_category), 258, 6));
			pathRoot.setPaths(paths);
			adapter = new CatalogGridAdapter(getActivity(), 2,
					new Path(getActivity().getString(R.string.catalog_list), 13, 5), new Path(
							getActivity().getString(R.string.common_category), 258, 7));
			break;
		case 1:
			MapPath pathBig = new MapPath();
			ArrayList<Path> pathsBig = new ArrayList<Path>();
			pathsBig.add(new Path(getActivity().getString(R.string.catalog_list), 13, 5));
			pathsBig.add(new Path(getActivity().getString(R.string.catalog_special), 259, 6));
			pathBig.setPaths(pathsBig);
			adapter = new CatalogGridAdapter(getActivity(), 1, new Path(getActivity()
					.getString(R.string.catalog_list), 13, 5), new Path(getActivity().getString(
					R.string.catalog_special), 259, 7));

			break;
		case 2:
			MapPath pathTag = new MapPath();
			ArrayList<Path> pathsTag = new ArrayList<Path>();
			pathsTag.add(new Path(getActivity().getString(R.string.catalog_list), 13, 5));
			pathsTag.add(new Path(getActivity().getString(R.string.catalog_all), 260, 8));
			pathTag.setPaths(pathsTag);
			// Only the tag mode passes its `MapPath` to the adapter; modes 0 and 1 pass two `Path`
			// objects directly.
			adapter = new TagCatalogAdapter(getActivity(), pathTag);
			break;
		default:
			break;
		}
		Logger.debug(TAG, type + " onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Types 0 and 1 use a layout whose list is cast to `PinnedHeaderListView`; type 2 takes
		// its list from the `PullDownView`.
		switch (type) {
		case 0:
		case 1:
			rootView = inflater.inflate(R.layout.small_catalog_fragment, container, false);
			listView = (ListView) rootView.findViewById(R.id.catalog_list_view);
			if (listView == null) {
				Logger.debug("NormalCatalogFragment", type + " init()");
			}
			View foot = LayoutInflater.from(getActivity()).inflate(R.layout.updateapp_manager_gotop_layout, null);
			// Added as non-selectable, so tapping the footer does not count as an item click.
			listView.addFooterView(foot, null, false);
			listView.setOnScrollListener(this);
			listView.setSelector(R.color.catalog_list_selector);
			PinnedHeaderListView pinnedHeaderListView = (PinnedHeaderListView) listView;
			View pinnedHeaderView = getActivity().getLayoutInflater().inflate(R.layout.pinned_header_list_item_layout,
					listView, false);
			pinnedHeaderListView.setPinnedView(pinnedHeaderView);
			break;
		case 2:
			rootView = inflater.inflate(R.layout.tag_catalog_fragment, container, false);
			pullDownView = (PullDownView) rootView.findViewById(R.id.tag_catalog_grid_view);
			listView = pullDownView.getListView(PullDownView.ListViewType.NORMAL);
			listView.setDivider(null);
			// Item clicks go to the tag adapter, and scroll state is forwarded to
			// `onScrollStateChanged` so that image pausing works here too.
			listView.setOnItemClickListener((TagCatalogAdapter) adapter);
			pullDownView.setScrollListener(new ScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					NormalCatalogFragment.this.onScrollStateChanged(view, scrollState);
				}

				@Override
				public void onScrolled(AbsListView view, int i) {

				}
			});
			pullDownView.setRefreshListener(this);
			break;
		default:
			Logger.debug("NormalCatalogFragment", type + " default()");
			break;
		}
		// Both layouts must contain these ids, because they are looked up the same way for every
		// mode.
		loadingView = rootView.findViewById(R.id.cat_loading_layout);
		emptyView = rootView.findViewById(R.id.empty_view);
		emptyImage = (ImageView) emptyView.findViewById(R.id.empty_view_image);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_view_text);

		RelativeLayout.LayoutParams layoutParams = ScreenUtil.getImageLayoutParams(getActivity());
		rootView.findViewById(R.id.empty_view_image).setLayoutParams(layoutParams);

		listView.setAdapter(adapter);

		// Tapping the empty view retries through `refresh`.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refresh();
			}
		});
		Logger.debug("NormalCatalogFragment", type + " onCreateView(),ref:" + this.toString());
		// Set last so that `refresh` only runs once every view field is assigned.
		viewCreated = true;

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, type + " onDestroy()");
		// Releases the adapter and removes the listener added in `onCreate`.
		adapter.clear();
		ConnectionChangedReceiver.removeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(TAG, type + " onPause()");
		// Pending image work is cancelled here; `onScrollStateChanged` calls `resume` on the same
		// manager later.
		FaceManager.getInstance().cancelAll();
	}

	@Override
	public void onResult(int requestType, Response response) {
		switch (requestType) {
		case 13:
		case 25:
			resultReceived = true;
			break;
		default:
			break;
		}
		if (Response.ResponseCode.Succeed != response.getResponseCode()) {
			handleResult(requestType, 1, null);
		} else if (response.getData() == null) {
			handleResult(requestType, 6, null);
		} else {
			switch (requestType) {
			case 13:
			case 25:
				ArrayList<?> catalogArray = (ArrayList<?>) response.getData();
				// Example: an empty list leaves `hasData` false, so `handleResult` shows the empty
				// view.
				if (null != catalogArray && catalogArray.size() > 0) {
					hasData = true;
				} else {
					hasData = false;
				}
				break;
			case 14:
				endReached = true;
				break;
			default:
				break;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			int PAGE_ID = -1;
			if (getActivity() instanceof BasicActivity) {
				PAGE_ID = ((BasicActivity) getActivity()).getPageId();
			}
			// Once a pinned list has data, it issues the request another mode uses, with a null
			// listener. Type 0 issues 25 with catalog 1, as type 1 does. Type 1 issues 14 for page
			// 1 with 10 rows, as type 2 does.
			switch (type) {
			case 0:
				if (hasData) {
					params.put("catalog", 1);
					if (!RequestManager.getInstance().tryCachedRequest(PAGE_ID, null, 25, params)) {
						RequestManager.getInstance().requestWithParams(PAGE_ID, null,
								25, params);
					}
				}
				break;
			case 1:
				if (hasData) {
					params.put("page", 1);
					params.put("rows", 10);
					if (!RequestManager.getInstance().tryCachedRequest(PAGE_ID, null,
							14, params)) {
						RequestManager.getInstance().requestWithParams(PAGE_ID, null,
								14, params);
					}

				}
				break;
			default:
				break;
			}

			// Runs after the flags above are updated, since `handleResult` reads them.
			handleResult(requestType, 0, response.getData());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, type + " onResume()");
		// Only type 0 refreshes on resume, and `refresh` sends nothing once `hasData` is true.
		if (0 == type) {
			refresh();
		}
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		Logger.debug(TAG, type + " onSaveInstanceState()");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps the pinned header in step with the first visible row.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading stops during a fling. When scrolling goes idle or turns into a touch
		// scroll, loading is turned back on once and visible rows are rebound.
		if (ListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
			adapter.setLoadImages(false);
		} else if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!adapter.isLoadImages()) {
				adapter.setLoadImages(true);
				adapter.notifyDataSetChanged();
				FaceManager.getInstance().resume();
			}
		} else if (!adapter.isLoadImages()) {
			adapter.setLoadImages(true);
			adapter.notifyDataSetChanged();
			FaceManager.getInstance().resume();
		}
	}
}
