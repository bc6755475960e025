/*
 * Runs the app search screen, where one text box switches the visible list between four modes:
 * search results (1), the recommend list (2), quick tips (4) and saved keywords (5). onResult
 * turns each network answer into a small code for handleResult. That method appends pages of up to
 * 20 rows and drives each pull-down's load-more footer. Search keywords go out as request 5 and
 * the recommend list as request 16. Saved keywords live in default SharedPreferences as one
 * comma-joined string, read and written by static helpers. Those helpers need onCreate to have
 * assigned sharedPrefs first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ActivityCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParams;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.ImageAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.RequestManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomEditText;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.LayoutHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ScrollListener;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onResult receives network answers, onRefresh receives pull-down load-more calls, and onItemClick
 * receives taps from the recommend, saved-keyword and quick-tip lists.
 */
public class SearchActivity extends BasicActivity implements AdapterView.OnItemClickListener, ActivityCallback, ResponseListener, AppActionCallback, RefreshListener {

	private static final String TAG = SearchActivity.class.getSimpleName();

	public LinearLayout rootLinearLayout = null;
	private ImageView loadFailIcon = null;
	private TextView loadFailText = null;

	/**
	 * onCreate gives this adapter to both historyListView and appListView, so modes 4 and 5 share
	 * its rows; switchMode empties it on every mode change.
	 */
	SearchHistoryAdapter searchAdapter;
	/**
	 * Holds the recommend items shown inside historyPullDown's list.
	 */
	private SearchResultAdapter historyAdapter;

	private RelativeLayout noResultContainer;

	private ImageButton backButton;

	private View progressView;

	private ViewGroup resultHeaderView;
	private ViewGroup historyHeaderView;
	private ViewGroup historyFooterView;
	private ViewGroup listFooterView;
	private ViewGroup emptyResultView;
	ImageView clearIcon;
	CustomEditText searchEditText;
	String keyword;

	private View clearSearchView;

	private ListView resultListView;
	private ListView relatedListView;
	ListView historyListView;
	private ListView appListView;

	private PullDownView resultPullDown;
	PullDownView historyPullDown;

	/**
	 * Next page to ask for with request 5; search() resets it to 1 and each non-empty result page
	 * adds one.
	 */
	private int resultPage = 1;
	/**
	 * Next page to ask for with request 16; nothing here resets it, so the recommend list only
	 * grows.
	 */
	int historyPage = 1;

	private static final int SHOW_NOTHING = 2;
	private static final int SHOW_HISTORY = 1;
	/**
	 * Mode 1 shows resultPullDown, 2 shows historyPullDown, 4 appListView, and 5 historyListView.
	 * Starting at 1 lets onCreate's switchMode(2) take effect, since switchMode ignores the
	 * current mode.
	 */
	int currentMode = SHOW_HISTORY;
	private ViewGroup noResultLayout;

	private static final int VIEWTYPE_GRID = 1;
	/**
	 * Adapter and item-click listener for the result list; handleResult builds a new one on page 1
	 * of each result.
	 */
	SearchItemClickListener resultAdapter = null;
	private RelativeLayout relativeLayout;

	/**
	 * All pages of the current keyword, cleared by search() before page 1 is asked for.
	 */
	ArrayList<ListAppBean> resultList = new ArrayList<>();
	/**
	 * Recommend items from every request 16 page; only appended to, never cleared in this class.
	 */
	private List<SearchResultItem> historyList = new ArrayList<>();

	// 判断recommed是否有搜索结果
	private boolean hasAppResult = false;
	/**
	 * Kind of search that is reported with the word. It is 1 after typing or clearing, 3 for a
	 * String extra, 6 for an AppDetailParam extra, or the mode number when a list row is tapped.
	 */
	int searchType = 1;

	public ImageView appIconView;
	private View loadFailView;

	private TextView hintText;

	private ImageButton searchButton;

	private boolean officialOnly = false;
	private boolean noAds = false;
	/**
	 * True until the first non-null request 16 answer, which schedules focus and the keyboard for
	 * the box.
	 */
	private boolean firstLoad = true;
	/**
	 * Makes the box's first focus gain skip the saved-keyword list; the listener clears it on any
	 * focus change.
	 */
	boolean focusPending = true;

	/**
	 * Set once a keyword came from the extras, so the delayed keyboard popup after the first
	 * recommend answer is skipped.
	 */
	private boolean keywordFromIntent = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			BasicActivity.hideKeyboard(SearchActivity.this, v);
			// Returns false so the touched list still scrolls and takes clicks after the keyboard
			// is hidden.
			return false;
		}
	};

	private SearchTextWatcher textWatcher = new SearchTextWatcher(this);

	/**
	 * Does nothing when target is already current. Otherwise it empties the shared keyword
	 * adapter, hides the error, no-result and progress views, and shows only the target mode's
	 * view. Leaving mode 1 cancels all FaceManager work.
	 */
	private void switchMode(int target) {
		if (currentMode != target) {
			currentMode = target;
			searchAdapter.updateHistory(new ArrayList<String>(), currentMode);
			loadFailView.setVisibility(View.GONE);
			noResultContainer.setVisibility(View.GONE);
			noResultLayout.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			switch (currentMode) {
			case SHOW_HISTORY:
				historyPullDown.setVisibility(View.GONE);
				historyListView.setVisibility(View.GONE);
				appListView.setVisibility(View.GONE);

				resultPullDown.setVisibility(View.VISIBLE);
				break;
			case SHOW_NOTHING:
				// The recommend pull-down appears only when items exist; otherwise case 2 of
				// handleResult shows it once a page arrives.
				if (historyList.size() > 0) {
					historyPullDown.setVisibility(View.VISIBLE);
				}
				historyListView.setVisibility(View.GONE);
				appListView.setVisibility(View.GONE);

				resultPullDown.setVisibility(View.GONE);
				// Takes focus off the search box so the keyboard can be hidden; handleResult later
				// hands focus back.
				historyPullDown.requestFocus();
				BasicActivity.hideKeyboard(this, historyPullDown);
				break;
			case 4:
				historyPullDown.setVisibility(View.GONE);
				historyListView.setVisibility(View.GONE);
				if (hasAppResult) {
					appListView.setVisibility(View.VISIBLE);
				}
				resultPullDown.setVisibility(View.GONE);
				break;
			case 5:
				historyPullDown.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				appListView.setVisibility(View.GONE);

				resultPullDown.setVisibility(View.GONE);
				break;
			}

			if (currentMode != SHOW_HISTORY) {
				FaceManager.getInstance().cancelAll();
			}
		}
	}

	/**
	 * Codes come from onResult: 0 is a search page, 1 quick tips, 2 a recommend page, 3 a search
	 * failure and 4 a recommend failure.
	 */
	private void handleResult(int requestType, Object object) {

		switch (requestType) {
		case 0:
			if (object != null) {
				ArrayList<ListAppBean> results = (ArrayList<ListAppBean>) object;
				// Appended, so page 2 adds to page 1; the total and flags below always come from
				// the first stored item.
				resultList.addAll(results);
				int totalNum = 0;
				if (resultList.size() > 0) {
					totalNum = resultList.get(0).getTotalNum();
				}
				// Reported only once per keyword, on page 1; keyword is set by requestSearch
				// before the request goes out.
				if (resultPage == 1 && !keyword.equals("") && resultList.size() > 0) {

					if (resultList.get(0).getSearchResult() == 0) {
						if (!officialOnly && !noAds) {
							KInfocReporter.reportSearchWord(keyword, 0, searchType);
						}
						SearchItemClickListener.setPageInfo(searchType, keyword, 0);
					} else {
						// The count is capped at 255 for the page info and the report: a total of
						// 1000 becomes 255, and 42 stays 42.
						SearchItemClickListener.setPageInfo(searchType, keyword, totalNum > 255 ? 255 : totalNum);
						if (!officialOnly && !noAds) {
							totalNum = totalNum > 255 ? 255 : totalNum;
							KInfocReporter.reportSearchWord(keyword, totalNum, searchType);
						}
					}
				}

				if (resultList.size() > 0) {
					noResultContainer.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.GONE);
					loadFailView.setVisibility(View.GONE);
					// A flag of 0 on the first item puts the nothing-found text in the header
					// while the returned items are still listed. Otherwise the header shows the
					// total and the typed text.
					int hasRecommand = resultList.get(0).getSearchResult();
					if (hasRecommand == 0) {
						// no result
						((TextView) emptyResultView.findViewById(R.id.mark_text)).setText(R.string.search_nothing);
						((TextView) emptyResultView.findViewById(R.id.mark_text)).setTextColor(this.getResources().getColor(R.color.nothing_found_color));
					} else {
						// result
						((TextView) emptyResultView.findViewById(R.id.mark_text)).setText(Html.fromHtml("<font color=#8caac7>" + getResources().getString(R.string.first) + "</font><font color=#f3643e> " + resultList.get(0).getTotalNum() + "</font><font color=#8caac7>" + getResources().getString(R.string.second) + "</font><font color=#f3643e> \"" + searchEditText.getText().toString() + "\" </font><font color=#8caac7>" + getResources().getString(R.string.thread) + "</font>"));
					}

					// The visible list is updated only while still in mode 1; if the user left,
					// the page stays in resultList and resultPage still advances.
					if (currentMode == SHOW_HISTORY) {
						searchEditText.requestFocus();
						progressView.setVisibility(View.GONE);
						resultPullDown.setVisibility(View.VISIBLE);
						// Page 1 gets a new adapter; later pages reuse it and pass the whole
						// accumulated list.
						if (resultPage == 1) {
							resultAdapter = new SearchItemClickListener(this, mapPath, this);
							resultListView.setAdapter(resultAdapter);
						}
						resultAdapter.setApps(resultList);
					}
					resultPullDown.notifyDataLoaded();

					// A page shorter than the 20 rows asked for, or a flag of 0, ends paging. For
					// example, 20 items start load-more, while 13 fix the footer and disable
					// refresh.
					if (results.size() < 20 || hasRecommand == 0) {
						resultPullDown.updateFooter(false, 1);
						resultPullDown.disableRefresh(true);
					} else {
						resultPullDown.startLoadMore();
						resultPullDown.showLoading();
					}
					resultPage++;
				} else if (resultList.size() == 0 && resultPage == 1) {
					resultListView.setOnItemClickListener(resultAdapter);
					resultAdapter.setApps(resultList);
					resultPullDown.hideFooter();
					resultPullDown.hideEmptyView();
					resultPullDown.setVisibility(View.GONE);
					loadFailView.setVisibility(View.GONE);
					if (currentMode == SHOW_HISTORY) {
						progressView.setVisibility(View.GONE);
						if (noAds || officialOnly) {
							noResultLayout.setVisibility(View.VISIBLE);
							noResultContainer.setVisibility(View.GONE);
						} else {
							noResultLayout.setVisibility(View.GONE);
							noResultContainer.setVisibility(View.VISIBLE);
							hintText.setText(getString(R.string.search_no_match) + " " + formatKeyword(keyword));
						}
					}
				}
			} else {

				// Null data on success shows the empty state if nothing loaded yet; otherwise it
				// just ends paging.
				if (resultList.size() == 0) {
					// nothing
					resultPullDown.setVisibility(View.GONE);
					if (currentMode == SHOW_HISTORY) {
						progressView.setVisibility(View.GONE);
						if (noAds || officialOnly) {
							noResultLayout.setVisibility(View.VISIBLE);
							noResultContainer.setVisibility(View.GONE);
						} else {
							noResultLayout.setVisibility(View.GONE);
							noResultContainer.setVisibility(View.VISIBLE);
							hintText.setText(getString(R.string.search_no_match) + " " + formatKeyword(keyword));
						}
					}

					loadFailView.setVisibility(View.GONE);
				} else {
					resultPullDown.updateFooter(false, 1);
					resultPullDown.disableRefresh(true);
				}
			}
			break;

		case 1:
			if (object != null) {

				List appList = (List) object;
				// Quick tips apply only while mode 4 is still shown, so an answer arriving after
				// the user left is dropped.
				if (currentMode == 4) {

					if (appList.size() > 0) {
						hasAppResult = true;
						searchAdapter.updateHistory(appList, currentMode);
					} else {
						hasAppResult = false;
					}
					if (hasAppResult) {
						appListView.setVisibility(View.VISIBLE);
					} else {
						appListView.setVisibility(View.GONE);
					}
				}
			}
			break;

		case 2:
			if (object != null) {
				List<SearchResultItem> results = (List<SearchResultItem>) object;
				if (results.size() > 0) {
					historyList.addAll(results);
				}

				// The list is shown only while in mode 2, but the footer and page counter update
				// in every mode.
				if (historyList.size() > 0) {

					if (currentMode == SHOW_NOTHING) {
						historyAdapter.replaceItems(historyList);
						historyPullDown.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
						historyPullDown.notifyDataLoaded();
					}
					// Same 20-row rule as search: a short page fixes the footer, a full page
					// starts load-more.
					if (results.size() < 20) {
						historyPullDown.updateFooter(false, 1);
					} else {
						historyPullDown.showLoading();
						historyPullDown.startLoadMore();
					}
					historyPage++;
				}

				// On the first recommend answer, and only when no keyword came from the extras,
				// focus and the keyboard return to the box after 200 ms. The delay undoes the
				// focus switchMode(2) gave to historyPullDown.
				if (firstLoad) {

					if (null != searchEditText && !keywordFromIntent) {

						Message msg = new Message();
						msg.what = 5;
						UiManager.getInstance().sendMessageDelayed(msg, 200, new MessageCallback() {
							@Override
							public void handle(Message msg) {
								switch (msg.what) {
								case 5:
									if (null != historyPullDown) {
										historyPullDown.clearFocus();
									}
									if (null != searchEditText) {
										searchEditText.setFocusable(true);
										searchEditText.requestFocus();
										BasicActivity.showKeyboard(SearchActivity.this, searchEditText);
									}
									break;
								}
							}
						});
					}

					// Cleared only when data was non-null, so a null first answer leaves the focus
					// step for the next one.
					firstLoad = false;
				}
			}

			break;
		case 3:
			// A failure on a later page leaves the list and shows the error in its footer. A
			// first-page failure in mode 1 shows loadFailView, with icon and text picked by
			// connectivity.
			if (resultPage > 1) {
				resultPullDown.showNetworkError();
				resultPullDown.showLoading();
			} else if (currentMode == SHOW_HISTORY) {

				historyPullDown.setVisibility(View.GONE);
				resultPullDown.setVisibility(View.GONE);
				noResultContainer.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);

				if (NetworkUtil.isNetworkAvailable(SearchActivity.this)) {
					loadFailIcon.setBackgroundResource(R.drawable.amulet_refresh);
					loadFailText.setText(R.string.amulet_could_not_connect);
				} else {
					loadFailIcon.setBackgroundResource(R.drawable.amulet_no_network);
					loadFailText.setText(R.string.app_category_could_not_connect);
				}
			}
			break;
		case 4:
			// Same handling for the recommend list: a later page shows the error in the footer;
			// page 1 in mode 2 shows the full fail view.
			if (historyPage > 1) {
				historyPullDown.showNetworkError();
				historyPullDown.showLoading();
			} else if (currentMode == SHOW_NOTHING) {

				historyPullDown.setVisibility(View.GONE);
				resultPullDown.setVisibility(View.GONE);
				noResultContainer.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);

				if (NetworkUtil.isNetworkAvailable(SearchActivity.this)) {
					loadFailIcon.setBackgroundResource(R.drawable.amulet_refresh);
					loadFailText.setText(R.string.amulet_could_not_connect);
				} else {
					loadFailIcon.setBackgroundResource(R.drawable.amulet_no_network);
					loadFailText.setText(R.string.app_category_could_not_connect);
				}
			}

			break;
		}
	}

	/**
	 * Empty input is ignored. Otherwise it fills the box with the cursor at the end and runs an
	 * unfiltered search. The flag is set last; it only matters when the later recommend answer
	 * arrives.
	 */
	private void setKeyword(final String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			this.keyword = keyword;
			searchEditText.setText(keyword);
			searchEditText.setSelection(keyword.length());
			search(false);
			keywordFromIntent = true;
		}
	}

	/**
	 * Joins with commas and drops the last one, so [a, b] is stored as "a,b". A null or empty list
	 * writes nothing and leaves the stored value as it was.
	 */
	public static void saveHistory(List<String> keywords) {
        if (keywords != null && keywords.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String keyword : keywords) {
                sb.append(keyword).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sharedPrefs.edit().putString("history_search_key", sb.toString()).commit();
        }
	}

	/**
	 * Static and assigned in onCreate, so loadHistory, saveHistory and clearHistory must run after
	 * that.
	 */
	private static SharedPreferences sharedPrefs;

	/**
	 * Trimmed empty text does nothing. A request is sent only when another mode is shown, the text
	 * differs from the last keyword, an earlier attempt left no items past page 1, or filter is
	 * true. Example: Enter twice on the same text in mode 1 sends once.
	 */
	void search(boolean filter) {
		String searchWord = searchEditText.getText().toString().trim();
		if (searchWord != null && !(searchWord == null || searchWord.length() == 0)) {
			if (currentMode != SHOW_HISTORY || !searchWord.equals(keyword) || (resultList.size() <= 0 && resultPage != 1) || filter) {
				// A plain search drops both filters; only setFilter passes true to keep them.
				if (!filter) {
					noAds = false;
					officialOnly = false;
				}
				switchMode(SHOW_HISTORY);
				resultPullDown.resetFooter();
				searchEditText.requestFocus();
				BasicActivity.hideKeyboard(SearchActivity.this, searchEditText);
				resultList.clear();

				// 销毁搜索结果
				resultAdapter.release();

				resultPage = 1;

				resultAdapter.setApps(resultList);
				resultPullDown.setVisibility(View.GONE);
				resultPullDown.hideFooter();
				progressView.setVisibility(View.VISIBLE);
				noResultContainer.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);
				requestSearch(searchWord, resultPage);
			}
		}
	}

	/**
	 * Keeps the first 7 characters and adds an ellipsis, then quotes: "applications" gives
	 * "\"applica...\"" and "maps" gives "\"maps\"".
	 */
	private static String formatKeyword(String keyword) {
		if (keyword.length() > 7)
			keyword = keyword.substring(0, 7) + "...";

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\"").append(keyword).append("\"");

		return stringBuffer.toString();
	}

	/**
	 * Moves the keyword to the front of the saved list before asking for the page. Commas are
	 * stripped first because they separate stored entries. Example: stored "b,a" plus search "a"
	 * becomes [b, a], then [b], then [a, b], saved as "a,b".
	 */
	private void requestSearch(String keyword, int page) {
		switchMode(SHOW_HISTORY);

		this.keyword = keyword;
		String newKeyword = this.keyword;
		if (!TextUtils.isEmpty(newKeyword)) {
			newKeyword = newKeyword.replaceAll(",", "");
			final List<String> saveKeywords = loadHistory();
			if (saveKeywords.size() != 0) {
				int position = -1;

				for (int i = 0, len = saveKeywords.size(); i < len; i++) {
					if (saveKeywords.get(i).equals(newKeyword)) {
						position = i;
						break;
					}
				}

				if (position >= 0) {
					saveKeywords.remove(position);
				}

				saveKeywords.add(0, newKeyword);
			} else {
				// The first keyword is written directly, because saveHistory on the empty list
				// just below writes nothing.
				sharedPrefs.edit().putString("history_search_key", newKeyword).commit();
			}

			saveHistory(saveKeywords);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		Logger.debug("curpage", " " + String.valueOf(page));
		params.put("page", page);
		params.put("rows", 20);
		params.put("q", keyword);
		// noResultSupport is sent only for unfiltered searches; each filter sends its own flag.
		if (!officialOnly && !noAds) {
			params.put("noResultSupport", 1);
		}
		if (officialOnly) {
			params.put("official", 1);
		}
		if (noAds) {
			params.put("noAds", 1);
		}
		// Cancels any earlier request 5 for this page, so an older answer cannot append to the new
		// keyword's list.
		RequestManager.getInstance().cancelByCategoryAndId(getPageId(), 5);
		RequestManager.getInstance().requestWithParams(getPageId(), this, 5, params);
	}

	/**
	 * Returns a new mutable list each call. A missing or empty value gives an empty list, and
	 * "a,b" gives [a, b].
	 */
	public static List<String> loadHistory() {
		List<String> searchHistorys = new ArrayList<String>();
		if (sharedPrefs.contains("history_search_key")) {
			String history = sharedPrefs.getString("history_search_key", "");
			if (!TextUtils.isEmpty(history)) {
				if (!history.contains(",")) {
					searchHistorys.add(history);
				} else {
					String[] arr = history.split(",");
					if (arr != null) {
						for (String key : arr) {
							searchHistorys.add(key);
						}
					}
				}
			}
		}
		return searchHistorys;
	}

	/**
	 * Switches to mode 2 and shows the spinner before asking for 20 rows of the given page;
	 * earlier request 16 calls are not cancelled.
	 */
	final void requestRecommend(int page) {
		switchMode(SHOW_NOTHING);
		progressView.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("rows", 20);
		RequestManager.getInstance().requestWithParams(getPageId(), this, 16, params);
	}

	public static void clearHistory() {
		sharedPrefs.edit().remove("history_search_key").commit();
	}

	/**
	 * SearchTextWatcher calls this on non-empty text: the quick-tip list (mode 4) takes the screen,
	 * and answers of request 7 fill it.
	 */
	static void showSuggestions(SearchActivity activity) {
		activity.switchMode(4);
	}

	/**
	 * SearchTextWatcher calls this when the box is emptied and history exists: the saved keywords
	 * are shown from the top in mode 5, as a touch on the empty box does.
	 */
	static void debug(SearchActivity activity) {
		activity.switchMode(5);
		activity.searchAdapter.updateHistory(loadHistory(), activity.currentMode);
		activity.historyListView.setSelection(0);
	}

	/**
	 * A screen opened with extras closes at once. Otherwise, outside mode 2 with recommend items
	 * loaded, it returns to that list and empties the box; in any other case it closes.
	 */
	final void handleBack() {
		if (null != extraData) {
			UiManager.getInstance().finishActivity(1, SearchActivity.this);
		} else if (currentMode != SHOW_NOTHING && historyList.size() > 0) {
			switchMode(SHOW_NOTHING);
			historyAdapter.replaceItems(historyList);
			searchEditText.setText("");
		} else {
			UiManager.getInstance().finishActivity(1, SearchActivity.this);
		}
	}

	@Override
	public final void startAnimation(AnimationParams params) {
		// Runs only while the screen is in front with a root layout and params; the icon view is
		// then animated through the prepared layer.
		if (isForeground() && rootLinearLayout != null && params != null) {

			LayoutHelper.prepareAnimationLayer(rootLinearLayout, this, this);

			ImageAnimator animator = new ImageAnimator(appIconView);
			animator.play(params);
		}
	}

	@Override
	public final void setFilter(boolean officialOnly, boolean noAds) {

		if (this.officialOnly == officialOnly && this.noAds == noAds) {
			return;
		}
		this.officialOnly = officialOnly;
		this.noAds = noAds;

		searchEditText.setText(keyword);
		searchEditText.setSelection(keyword.length());

		if (this.officialOnly && this.noAds) {
			KInfocReporter.reportSearchFilter(keyword, 3);
		} else if (this.officialOnly) {
			KInfocReporter.reportSearchFilter(keyword, 1);
		} else if (this.noAds) {
			KInfocReporter.reportSearchFilter(keyword, 2);
		}

		search(true);
	}

	@Override
	public final void onRefresh() {
		switch (currentMode) {
		case SHOW_HISTORY:
			requestSearch(searchEditText.getText().toString(), resultPage);
			break;
		case SHOW_NOTHING:
			requestRecommend(historyPage);
			break;
		}
	}

	public final boolean isOfficialOnly() {
		return officialOnly;
	}

	public final boolean isNoAds() {
		return noAds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		if (mapPath != null) {
			mapPath.addPath(new Path(getString(R.string.search_label), 2, 0));
		}

		resultHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.search_no_related_result, null);
		emptyResultView = (ViewGroup) getLayoutInflater().inflate(R.layout.search_empty_result, null);
		historyHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.search_no_related_result, null);

		((TextView) historyHeaderView.findViewById(R.id.search_header_text)).setText(R.string.history_label);

		((TextView) emptyResultView.findViewById(R.id.mark_text)).setText(R.string.search_nothing);

		historyFooterView = (ViewGroup) getLayoutInflater().inflate(R.layout.search_history_footer, null);
		listFooterView = (ViewGroup) getLayoutInflater().inflate(R.layout.search_list_item_footer, null);
		rootLinearLayout = (LinearLayout) findViewById(R.id.search_layout);
		relativeLayout = (RelativeLayout) findViewById(R.id.search_root_layout);
		clearSearchView = findViewById(R.id.clear_search);
		noResultContainer = (RelativeLayout) findViewById(R.id.search_no_result_container);
		clearIcon = (ImageView) findViewById(R.id.search_clear);
		searchEditText = (CustomEditText) findViewById(R.id.search_text);
		hintText = (TextView) findViewById(R.id.search_layout_hint_text);
		searchButton = (ImageButton) findViewById(R.id.search_button);
		appListView = (ListView) findViewById(R.id.search_app_list);

		if (appListView != null) {
			appListView.setScrollingCacheEnabled(false);
		}
		historyListView = (ListView) findViewById(R.id.search_history_list);
		if (historyListView != null) {
			historyListView.setScrollingCacheEnabled(false);
		}
		resultPullDown = (PullDownView) findViewById(R.id.search_result_list);
		historyPullDown = (PullDownView) findViewById(R.id.pulldown_related_view);

		resultPullDown.hideFooter();
		resultPullDown.hideEmptyView();
		resultPullDown.setRefreshListener(this);
		resultListView = resultPullDown.getListView(PullDownView.ListViewType.NORMAL);
		historyPullDown.hideFooter();
		historyPullDown.hideEmptyView();
		historyPullDown.setRefreshListener(this);
		relatedListView = historyPullDown.getListView(PullDownView.ListViewType.NORMAL);
		relatedListView.setDivider(null);

		// The inflated view becomes the result header, then the field points to its inner
		// container, so later mark_text lookups search inside it.
		resultPullDown.setHeaderView(emptyResultView);
		resultPullDown.showHeader();
		emptyResultView = (ViewGroup) emptyResultView.findViewById(R.id.search_empty_result_container);
		resultAdapter = new SearchItemClickListener(this, mapPath, this);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(resultAdapter);
		historyPullDown.setHeaderView(resultHeaderView);
		historyPullDown.showHeader();
		searchAdapter = new SearchHistoryAdapter(this);
		historyAdapter = new SearchResultAdapter(this);
		relatedListView.addFooterView(listFooterView, null, false);
		relatedListView.setAdapter(historyAdapter);
		historyListView.addHeaderView(historyHeaderView, null, false);
		historyListView.addFooterView(historyFooterView, null, false);
		historyListView.setAdapter(searchAdapter);
		appListView.addFooterView(listFooterView, null, false);
		appListView.setAdapter(searchAdapter);

		// The saved-keyword footer deletes every stored keyword and empties the list on screen.
		historyFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				clearHistory();
				searchAdapter.updateHistory(new ArrayList<String>(), currentMode);
			}
		});

		relatedListView.setOnItemClickListener(this);
		historyListView.setOnItemClickListener(this);
		appListView.setOnItemClickListener(this);

		relatedListView.setOnTouchListener(touchListener);
		historyListView.setOnTouchListener(touchListener);
		appListView.setOnTouchListener(touchListener);
		resultPullDown.setOnTouchListener(touchListener);

		relativeLayout.setOnTouchListener(touchListener);
		// A fling hides item buttons. Idle or touch scrolling restores them once, redraws and
		// resumes FaceManager.
		resultPullDown.setScrollListener(new ScrollListener() {
			@Override
			public final void onScrollStateChanged(final AbsListView view, final int state) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == state) {
					resultAdapter.setShowButtons(false);
				} else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == state) {
					if (!resultAdapter.getShowButtons()) {
						resultAdapter.setShowButtons(true);
						resultAdapter.notifyDataSetChanged();
						FaceManager.getInstance().resume();
					}
				} else if (!resultAdapter.getShowButtons()) {
					resultAdapter.setShowButtons(true);
					resultAdapter.notifyDataSetChanged();
					FaceManager.getInstance().resume();
				}
			}

			@Override
			public final void onScrolled(final AbsListView view, final int state) {
			}
		});

		clearIcon.setVisibility(View.GONE);

		progressView = findViewById(R.id.base_progress_bar);
		appIconView = (ImageView) findViewById(R.id.search_app_icon);

		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		// A touch on an empty box with saved keywords switches to mode 5 with the list scrolled to
		// the top. Returning false lets the box still take focus and place the cursor.
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (TextUtils.isEmpty(searchEditText.getText().toString()) && SearchActivity.loadHistory().size() != 0) {
						final List<String> historyKeywords = loadHistory();
						switchMode(5);
						if (historyKeywords.size() > 0) {
							searchAdapter.updateHistory(loadHistory(), currentMode);
							historyListView.setSelection(0);
						} else {
							historyListView.setVisibility(View.GONE);
						}
					}
					break;
				}
				return false;
			}
		});

		// Does nothing without a network. Clearing keyword makes search() see changed text, so
		// mode 1 reruns the search and mode 2 reloads the current recommend page.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(SearchActivity.this)) {
					keyword = "";
					if (currentMode == SHOW_HISTORY) {
						search(false);
					}
					if (currentMode == SHOW_NOTHING) {
						requestRecommend(historyPage);
					}
				}
			}
		});
		clearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				searchEditText.setText("");
				searchType = 1;
				BasicActivity.showKeyboard(SearchActivity.this, searchEditText);

			}
		});
		clearSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				searchEditText.setText("");
				searchType = 1;
				BasicActivity.showKeyboard(SearchActivity.this, searchEditText);

			}
		});

		// Enter on key-down searches. Every key resets searchType to 1, and returning false lets
		// the key still reach the box.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
					search(false);
				}
				searchType = 1;
				return false;
			}
		});

		// Regaining focus on an empty box with saved keywords shows mode 5, except for the first
		// focus gain, which focusPending skips.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!focusPending) {
						if (TextUtils.isEmpty(searchEditText.getText().toString()) && SearchActivity.loadHistory().size() != 0) {
							final List<String> historyKeywords = loadHistory();
							switchMode(5);
							if (historyKeywords.size() > 0) {
								searchAdapter.updateHistory(loadHistory(), currentMode);
								historyListView.setSelection(0);
							} else {
								historyListView.setVisibility(View.GONE);
							}
						}
					}
				}
				focusPending = false;
			}
		});

		searchEditText.addTextChangedListener(textWatcher);

		loadFailView = findViewById(R.id.base_net_disconneted_layout);
		loadFailIcon = (ImageView) loadFailView.findViewById(R.id.content_not_fount_view_icon);
		loadFailText = (TextView) loadFailView.findViewById(R.id.content_not_found_view_hint);

		// Tapping the fail view retries the same way as the search button.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(SearchActivity.this)) {
					keyword = "";
					if (currentMode == SHOW_HISTORY) {
						search(false);
					}
					if (currentMode == SHOW_NOTHING) {
						requestRecommend(historyPage);
					}
				}
			}
		});

		backButton = (ImageButton) findViewById(R.id.toolbar_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		// Must come before requestRecommend and setKeyword below, because requestSearch reads and
		// writes saved keywords through it.
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		noResultLayout = (ViewGroup) findViewById(R.id.search_no_result_layout);
		((TextView) noResultLayout.findViewById(R.id.mark_text)).setText(R.string.search_hot_list_failed);
		noResultLayout.findViewById(R.id.search_refresh_button).setOnClickListener(new NoResultRetryListener(this));
		// With no extras the tab view is reported and page 1 of the recommend list loads. A String
		// extra searches that text with type 3. An AppDetailParam extra searches its getIconUrl
		// value with type 6.
		if (extraData == null) {
			KInfocReporter.reportTabShow("1_" + getString(R.string.search_label));
			requestRecommend(historyPage);
		} else {
			if (extraData instanceof String) {
				searchType = 3;
				setKeyword((String) extraData);
			} else if (extraData instanceof AppDetailParam) {
				searchType = 6;
				setKeyword(((AppDetailParam) extraData).getIconUrl());
			}
			if (mapPath != null) {
				KInfocReporter.reportTabShow(mapPath.encodeNames());
			}
		}
		Logger.info(TAG, "searchActivity onCreate!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the result rows and cancels all pending FaceManager work when the screen goes
		// away.
		if (null != resultAdapter) {
			resultAdapter.release();
		}
		FaceManager.getInstance().cancelAll();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		searchType = currentMode;
		String searchTxt = "";
		Object object = parent.getAdapter().getItem(position);
		if (object instanceof String) {
			searchTxt = (String) parent.getAdapter().getItem(position);
		} else if (object instanceof SearchResultItem) {
			searchTxt = ((SearchResultItem) parent.getAdapter().getItem(position)).getName();
		}
		Logger.info(TAG, "searchTxt = " + searchTxt);
		if (!TextUtils.isEmpty(searchTxt)) {
			keyword = searchTxt;
			searchEditText.setText(searchTxt);
			searchEditText.setSelection(searchTxt.length());
			search(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard(this, searchEditText);
	}

	@Override
	public void onResult(int requestId, Response response) {

		if (response.getCode() == Response.ResponseCode.Succeed) {
			switch (requestId) {
			case 5:
				handleResult(0, response.getData());
				break;
			case 7:
				handleResult(1, response.getData());
				break;
			case 16:
				handleResult(2, response.getData());
				break;
			}
		} else {
			switch (requestId) {
			case 5:
				handleResult(3, response.getData());
				break;
			case 16:
				handleResult(4, response.getData());
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final String searchWord = searchEditText.getText().toString();
		if (searchWord == null || (searchWord != null && searchWord.length() == 0)) {
			clearIcon.setVisibility(View.GONE);
		}

		if (resultList.size() != 0) {
			Logger.info(TAG, "searchActivity onresume!");
			if (null != resultAdapter) {
				resultAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStateChange(int newState, int errCode, long total, long cur) {
		// not used in this activity
	}
}
