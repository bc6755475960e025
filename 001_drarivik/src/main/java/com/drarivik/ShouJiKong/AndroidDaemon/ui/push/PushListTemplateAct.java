/*
 * Shows a paged list of ListAppBean items whose URL and query names come from the launching
 * intent; pages are fetched through RequestManager and shown by PushListAdapter inside a
 * PullDownView. onResume calls loadFirstPage, and onRefresh asks for the page at the current
 * pageIndex. Every reply arrives in onResult, which picks a state for handleLoadState: 0 for the
 * first page, 2 for an appended page, 1 for a failure. pageIndex, itemCount and stopLoading carry
 * paging state between replies, and up to nine leading items with download type 3 are dropped
 * across the first pages. Scroll state toggles adapter icons and FaceManager, which onPause
 * cancels.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.ImageAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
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

public class PushListTemplateAct extends BasicActivity implements NetworkChangeListener,ResponseListener,AppActionCallback,RefreshListener{
	private final String logTag = PushListTemplateAct.class.getSimpleName();
	
	public ImageView headerImage;
	private LinearLayout contentLayout;
	
	PushListAdapter adapter;
	private PullDownView pullDownView;
	private ScrollOverListView listView;
	
	private View backButton;
	private View emptyView,loadingView;
	private ImageView emptyIcon;
	private TextView emptyText;
	
	private String dataPath = null;
	private String[] parameters = null;
	/**
	 * Page number put into the URL when "page" is listed. It rises by one after each non-empty
	 * successful reply, and onResult uses it to decide whether a reply replaces the list (page 1)
	 * or is appended.
	 */
	private int pageIndex = 1;
	
	/**
	 * Set by onResult. loadFirstPage skips its request once a successful reply has come in, even
	 * if that reply left the adapter empty.
	 */
	private boolean loadSucceeded = false;
	/**
	 * itemCount totals the items removeCompleted has dropped, capped at 9 by the callers.
	 * stopLoading turns true when removal meets an item of another download type; after that,
	 * appended pages are no longer trimmed.
	 */
	private boolean stopLoading = false;
	private int itemCount = 0;
	
	/**
	 * Removes items from the head of the list while they have download type 3 and removeCount
	 * allows, and returns how many went. Example: types [3,3,1,3] with removeCount 9 removes two,
	 * returns 2 and sets stopLoading at the 1. A list of five type-3 items is emptied, returns 5
	 * and leaves stopLoading false. A null list returns 0.
	 */
	private int removeCompleted(ArrayList<ListAppBean> list, int removeCount) {
		int result = 0;
        if (list != null) {
            while (list.size() > 0 && removeCount > 0) {
                if (list.get(0).getDownLoadType() == 3) {
                    --removeCount;
                    list.remove(0);
                    ++result;
                } else {
                    stopLoading = true;
                    break;
                }
            }
        }
        return result;
	}
	
	/**
	 * Drives the views for a reply: 0 replaces the adapter data with the first page, 2 appends a
	 * later page, and 1 reports a failed request. Any other value does nothing.
	 */
	private void handleLoadState(int loadState, Object data) {
		boolean loadMoreFlag = false;
		ArrayList dataList = null;
		
		switch(loadState) {
    		case 0:
    			dataList = null;
    			if(data != null && ((dataList = (ArrayList) data) != null) && dataList.size() > 0) {
    				pullDownView.hideEmptyView();
    				pageIndex++;
    				
    				// Fewer than 20 items marks the last page, since the URL asks for rows=20, so
    				// the footer is closed with finishRefresh.
    				if(dataList.size() < 20) {
    					// The cap is 9 in all: with itemCount at 4, at most 5 more items can be
    					// removed.
    					if(9 > itemCount) {
    						itemCount += removeCompleted((ArrayList<ListAppBean>) dataList, 9 - itemCount);
    					}
    					if(dataList.size() > 0) {
    						showList();
    						finishRefresh();
    						adapter.setData(dataList);
    					} else {
    						// Every item on this short page was removed, so the empty view is
    						// shown.
    						showError();
    					}
    				} else {
    					if(9 > itemCount) {
    						itemCount += removeCompleted((ArrayList<ListAppBean>)dataList, 9 - itemCount);
    					}
    					
    					// If fewer than 10 items are left after trimming, the next page is
    					// requested automatically.
    					loadMoreFlag = dataList.size() >= 0 && dataList.size() < 10;
    					if(dataList.size() > 0) {
    						showList();
    						adapter.setData(dataList);
    						pullDownView.showLoading();
    					} else {
    						showLoading();
    					}
    					
    					pullDownView.updateFooter(true, 1);
    					if(loadMoreFlag) {
    						pullDownView.loadMoreIfNeeded();
    					}
    				}
    			} else {
    				showError();
    			}
    			break;
    		case 2:
    			dataList = null;
    			if(data != null && (dataList = (ArrayList) data) != null && dataList.size() >0) {
    				pullDownView.hideEmptyView();
    				pageIndex++;
    				
    				if(dataList.size() < 20) {
    					// Trimming on later pages stops for good once stopLoading is set, so only
    					// an unbroken run of type-3 items at the start of the data is dropped
    					// across pages.
    					if(!stopLoading && 9 > itemCount) {
    						itemCount += removeCompleted((ArrayList<ListAppBean>) dataList, 9 - itemCount);
    					}
    					// Counts what the adapter already holds, so an empty trimmed page still
    					// shows the list when earlier pages had items.
    					if(dataList.size() + adapter.getCount() > 0) {
    						showList();
    						finishRefresh();
    					} else {
    						showError();
    					}
    				} else {
    					if (!stopLoading && 9 > itemCount) {
    						itemCount += removeCompleted((ArrayList<ListAppBean>) dataList, 9 - itemCount);
    					}
    					// Loads again automatically while the adapter count plus this page is
    					// under 10; for example, 3 shown plus 5 new gives 8.
    					loadMoreFlag = (dataList.size() + adapter.getCount() >= 10 ? false:true);
    					if(dataList.size() + adapter.getCount() > 0) {
    						showList();
    					} else {
    						showLoading();
    					}
    					pullDownView.showLoading();
    				}
    				
    				// Short and full pages are both appended; only the footer handling above
    				// differs.
    				adapter.appendData((ArrayList<ListAppBean>) dataList);
    				if(loadMoreFlag) {
    					pullDownView.loadMoreIfNeeded();
    				}
    			} else if(adapter.getCount() > 0) {
    				finishRefresh();
    			} else {
    				showError();
    			}
    			break;
    		case 1:
    			// A failure before any page succeeded replaces the list with the empty view, using
    			// the no-network icon and text when no network is available. Later failures are
    			// reported in the footer instead, leaving loaded rows visible.
    			if (1 == pageIndex) {
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					pullDownView.setVisibility(View.INVISIBLE);
					if (NetworkUtil.isNetworkAvailable(this)) {
						emptyIcon
								.setBackgroundResource(R.drawable.no_data_icon);
						emptyText.setText(R.string.empty_refresh);
					} else {
						emptyIcon
								.setBackgroundResource(R.drawable.no_net_icon);
						emptyText.setText(R.string.empty_refresh_net);
					}
				} else {
					pullDownView.showNetworkError();
					pullDownView.showLoading();
				}
    			break;
    	}
	}
	
	/**
	 * Sends the first request only when online and the adapter has no list, or an empty one with
	 * no earlier successful reply; the trimming state is reset first. Offline while still on page
	 * 1, it shows the no-network empty view instead. Called from onResume and by tapping the empty
	 * view.
	 */
	final void loadFirstPage() {
		if((NetworkUtil.isNetworkAvailable(this) && ((adapter.appList == null) || (adapter.appList.size() <= 0 && !loadSucceeded)))) {
			itemCount = 0;
			stopLoading = false;
			RequestManager.getInstance().requestWithParams(getPageId(), this, 30, buildRequestParams());
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}
		if(!NetworkUtil.isNetworkAvailable(this) && pageIndex == 1) {
			loadingView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			emptyIcon.setBackgroundResource( R.drawable.no_net_icon);
			emptyText.setText(R.string.empty_refresh_net);
		}
	}
	
	/**
	 * Builds a map holding "url" as dataPath plus a query, or returns null when dataPath is null.
	 * Example: "/list" with parameters page,rows and pageIndex 2 gives "/list?page=2&rows=20", and
	 * "/a?x=1" with page and pageIndex 1 gives "/a?x=1&page=1". Names other than page and rows add
	 * nothing.
	 */
	private HashMap<String, Object> buildRequestParams() {
		HashMap<String, Object> paraMap = null;
		if (dataPath == null) {
			paraMap = null;
		} else {
			StringBuffer sb = new StringBuffer(dataPath);
			if (sb.toString().contains("?")) {
				sb.append("&");
			} else {
				sb.append("?");
			}
			if (parameters != null) {
				for (String p : parameters) {
					if (p.equals("page")) {
						sb.append("page=").append(pageIndex).append("&");
					} else if (p.equals("rows")) {
						sb.append("rows=20&");
					}
				}
				// Drops the trailing '&' after the last pair, or the '?' or '&' separator itself
				// when no name matched. When parameters is null this step is skipped and the URL
				// keeps its separator.
				if (sb.length() > 1) {
					sb.deleteCharAt(sb.length() - 1);
				}
			}

			paraMap = new HashMap<String, Object>();
			paraMap.put("url", sb.toString());
		}

		return paraMap;
	}
	
	private void showLoading() {
		this.loadingView.setVisibility(View.VISIBLE);
		this.pullDownView.setVisibility(View.INVISIBLE);
		this.emptyView.setVisibility(View.INVISIBLE);
	}
	
	private void showList() {
		this.emptyView.setVisibility(View.INVISIBLE);
		this.loadingView.setVisibility(View.INVISIBLE);
		this.pullDownView.setVisibility(View.VISIBLE);
	}
	
	private void finishRefresh() {
		this.pullDownView.hideFooter();
		this.pullDownView.updateFooter(false, 1);
	}
	
	private void showError() {
		this.loadingView.setVisibility(View.INVISIBLE);
		this.emptyView.setVisibility(View.VISIBLE);
		this.pullDownView.setVisibility(View.INVISIBLE);
		
		this.emptyIcon.setBackgroundResource(R.drawable.no_data_icon);
		this.emptyText.setText(R.string.empty_refresh);
	}
	
	@Override
	public void NetworkChangeNotify(int netState) {
		
	}
	
	/**
	 * Plays the animation on headerImage only while the activity is in the foreground and both the
	 * layout and the params exist; the animation layer is prepared on contentLayout first.
	 */
	@Override
	public final void startAnimation(AnimationParams animationParams) {
		if(isForeground() && contentLayout != null && animationParams != null) {
			LayoutHelper.prepareAnimationLayer(contentLayout, this, this);
			new ImageAnimator(headerImage).play(animationParams);
		}
	}
	
	/**
	 * Requests with the current pageIndex. Once a page has loaded, onResult has already advanced
	 * it, so this fetches the next page and the reply is appended through state 2.
	 */
	@Override
	public final void onRefresh() {
		RequestManager.getInstance().requestWithParams(getPageId(), this, 30, buildRequestParams());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_list_template_act);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras != null) {
			// The launch extras carry a string map under "SerializableParam" with optional title,
			// date, dataPath and parameters entries.
			HashMap<String, String> params = ((HashMap<String, String>)this.getIntent().getExtras().get("SerializableParam"));
			if(params != null) {
				String title = params.get("title");
				final String date = params.get("date");
				if(title != null) {
					TextView titleText = (TextView)this.findViewById(R.id.header_top_title);
					titleText.setText(title);
					
					titleText.setOnClickListener(new TitleClickListener(this));
					
					// The title is appended to mapPath before the tab-show report.
					if(mapPath != null) {
						mapPath.addPath(new Path(title, 19, 0));
						KInfocReporter.reportTabShow(mapPath.encodeNames());
					}
				}
				
				if(date != null) {
					((TextView)this.findViewById(R.id.push_list_date)).setText(date);
				}
				
				this.dataPath = params.get("dataPath");
				String para = params.get("parameters");
				// parameters arrives as a bracketed, quoted list: ["page","rows"] loses its
				// brackets and quotes and splits into page and rows. Only the outer text is
				// trimmed, so spaces after commas stay in the names.
				if(para != null) {
					StringBuffer sb = new StringBuffer(para);
					if (sb.length() > 0 && sb.charAt(0) == '[') {
						sb.deleteCharAt(0);
					}
					if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ']') {
						sb.deleteCharAt(sb.length() - 1);
					}
					this.parameters = sb.toString().trim().replaceAll("\"", "")
							.split(",");
				}
			}
		}
		
		headerImage = (ImageView)this.findViewById(R.id.imageId);
		contentLayout = (LinearLayout)this.findViewById(R.id.push_list_template_page);
		
		emptyView = this.findViewById(R.id.empty_view);
		backButton = this.findViewById(R.id.header_top_back);
		
		backButton.setOnClickListener(new BackClickListener(this));
		
		emptyIcon = (ImageView)this.emptyView.findViewById(R.id.empty_view_for_net_bg);
		emptyText = (TextView)this.findViewById(R.id.empty_view_for_net);
		
		loadingView = this.findViewById(R.id.gsview_loading);
		pullDownView = (PullDownView)this.findViewById(R.id.push_list_template_listview);
		pullDownView.setRefreshListener(this);
		
		listView = (ScrollOverListView)pullDownView.getListView(ListViewType.NORMAL);
		// The adapter also handles row clicks. IconScrollListener and RetryClickListener hold this
		// activity to reach the adapter and loadFirstPage.
		adapter = new PushListAdapter(this, this.mapPath,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		pullDownView.setScrollListener(new IconScrollListener(this));
		
		emptyView.setOnClickListener(new RetryClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		if (listView != null) {
			listView = null;
		}

		// Releases the adapter and resets the paging flags. The network listener registered in
		// each onResume is removed here, before super.onDestroy.
		if (adapter != null) {
			adapter.release();
		}

		this.loadSucceeded = false;
		this.pageIndex = 1;

		ConnectionChangedReceiver.removeListener((NetworkChangeListener) this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean consumed;

		// Back is consumed and closes through UiManager, as the header back and title taps do.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				UiManager.getInstance().finishActivity(1, this);
				consumed = true;
				break;
			}

			default: {
				consumed = super.onKeyDown(keyCode, keyEvent);
			}
		}

		return consumed;
	}
	
	/**
	 * Pending FaceManager work is cancelled whenever the screen pauses; IconScrollListener calls
	 * resume once icons are turned back on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Cancel all face requests
		FaceManager.getInstance().cancelAll();
	}

	@Override
	public void onResult(int requestID, Response response) {
		// Any code other than Succeed goes to state 1 with no data. On success, pageIndex picks
		// the state: it stays 1 until a non-empty page arrives, so an empty first reply is handled
		// again as a first page.
		if (response.getResponseCode() != Response.ResponseCode.Succeed) {
			loadSucceeded = false;
			handleLoadState(1, null);
		} else {
			loadSucceeded = true;
			
			if (pageIndex == 1) {
				handleLoadState(0, response.getData());
			} else {
				handleLoadState(2, response.getData());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but loadFirstPage sends a request only while nothing has loaded;
		// notifyDataSetChanged then redraws existing rows.
		loadFirstPage();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		ConnectionChangedReceiver.addListener((NetworkChangeListener) this);
		KInfocReporter.reportTabShow(mapPath.encodeNames());
	}
	
	@Override
	public void onStateChange(int stateType, int taskId, long totalBytes, long downloadBytes) {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Tapping the title closes the screen the same way as the back key.
	 */
	static final class TitleClickListener implements android.view.View.OnClickListener {

		final PushListTemplateAct activity;

		@Override
		public final void onClick(View view) {
			UiManager uimanager = UiManager.getInstance();
			uimanager.finishActivity(1, activity);
		}

		TitleClickListener(PushListTemplateAct pushlisttemplateact) {
			activity = pushlisttemplateact;
		}
	}

	static final class BackClickListener implements android.view.View.OnClickListener {

		final PushListTemplateAct activity;

		@Override
		public final void onClick(View view) {
			UiManager uiM = UiManager.getInstance();
			uiM.finishActivity(1, activity);
		}

		BackClickListener(PushListTemplateAct pushlisttempl) {
			activity = pushlisttempl;
		}
	}

	/**
	 * Icons are turned off while flinging. Only when they were off does idle or a touch scroll
	 * re-enable them, redraw the rows and resume FaceManager, so stopping after a plain drag does not
	 * redraw.
	 */
	static final class IconScrollListener implements ScrollListener {

		final PushListTemplateAct activity;

		@Override
		public final void onScrollStateChanged(AbsListView view, int i) {
			if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == i) {
				activity.adapter.setIconsEnabled(false);
			} else {
				if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
		}

		@Override
		public final void onScrolled(AbsListView absListview, int i) {
		}

		IconScrollListener(PushListTemplateAct pushlisttemplateact) {
			activity = pushlisttemplateact;
		}
	}

	static final class RetryClickListener implements android.view.View.OnClickListener {

		final PushListTemplateAct activity;

		/**
		 * Tapping the empty view retries, but a request goes out only when loadFirstPage's online
		 * and nothing-loaded checks pass.
		 */
		@Override
		public final void onClick(View view) {
			activity.loadFirstPage();
		}

		RetryClickListener(PushListTemplateAct pushlisttemplateact) {
			activity = pushlisttemplateact;
		}
	}
}
