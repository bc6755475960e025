/*
 * Feeds a pinned-header list of app download tasks from three lists shown back to back:
 * downloading, then downloaded, then installed. Each flat list position is mapped into the right
 * list by subtracting the sizes of the lists before it. updateTotalCount turns the current list
 * sizes into section titles and start offsets, which are handed to a MySectionIndexer that answers
 * the section queries for row headers and the pinned header, so refresh must follow any change to
 * the lists. Rows report taps and deletes back through onRes. A progress observer, registered with
 * DownloadAppReceiver in the constructor until clear unregisters it, moves beans between the lists
 * as downloads and installs finish.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.appmall.AndroidDaemon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SectionAdapter extends BaseAdapter implements DownloadItemView.OnResListener, PinnedHeaderListView2.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

	/**
	 * Maps a section title to its header view; filled only through replaceSectionViewsInMaps.
	 */
	private final Map<String, View> currentViewSections = new HashMap<String, View>();

	/**
	 * Section titles, one per non-empty list, in the fixed order downloading, downloaded,
	 * installed.
	 */
	private String[] mSections;
	private MySectionIndexer mIndexer;

	private ArrayList<ListAppBean> linkedAdapter2;
	private ArrayList<ListAppBean> linkedAdapter1;
	private ArrayList<ListAppBean> linkedAdapter3;
	/**
	 * Flat start offsets of the sections after the first, as built by updateTotalCount; unused
	 * slots stay 0.
	 */
	private int[] mCounts;

	protected final AppDownloadTaskActivity activity;

	/**
	 * segment view
	 */
	private View transparentSectionView;

	/**
	 * item view types
	 */
	private static final int TYPE_DOWNLOADING = 0;
	private static final int TYPE_DOWNLOADED = 1;
	private static final int TYPE_INSTALLED = 2;
	private static final int TYPE_MAX_COUNT = TYPE_INSTALLED + 1;

	/**
	 * False only between a fling and the next scroll state change; every row is built with this
	 * flag.
	 */
	private Boolean isScrollOver = true;
	/**
	 * Position of the row whose delete controls are shown, or -1 when no row is selected.
	 */
	private int mCurClick = -1;
	private boolean isShow = false;

	public SectionAdapter(final AppDownloadTaskActivity activity, final ArrayList<ListAppBean> linkedAdapter2, final ArrayList<ListAppBean> linkedAdapter1, final ArrayList<ListAppBean> linkedAdapter3, UiInstance.OnHandlerListener mListener) {
		super();
		this.linkedAdapter2 = linkedAdapter2;
		this.linkedAdapter1 = linkedAdapter1;
		this.linkedAdapter3 = linkedAdapter3;
		this.activity = activity;
		this.mListener = mListener;
		// The section arrays must exist before the indexer is built from them.
		updateTotalCount();
		mIndexer = new MySectionIndexer(mSections, mCounts);
		// Starts progress updates into ipl2; clear is the only shown place that stops them.
		DownloadAppReceiver.regObserver(ipl2);
	}

	/**
	 * Call after any change to the three lists, so that titles, offsets and headers match the new
	 * sizes.
	 */
	public void refresh() {
		updateTotalCount();
		mIndexer.reCount(mSections, mCounts);

		notifyDataSetChanged();
	}

	/**
	 * Only swaps the list references; section titles and offsets stay stale until refresh runs.
	 */
	public void setData(ArrayList<ListAppBean> linkedAdapter2, ArrayList<ListAppBean> linkedAdapter1, ArrayList<ListAppBean> linkedAdapter3) {
		this.linkedAdapter2 = linkedAdapter2;
		this.linkedAdapter1 = linkedAdapter1;
		this.linkedAdapter3 = linkedAdapter3;
	}

	/**
	 * All eight empty/non-empty combinations of the three lists have a branch, so mSections is
	 * always assigned. Example: 3 downloading, 2 downloaded and 4 installed give three titles and
	 * offsets {0, 3, 5}.
	 */
	private synchronized void updateTotalCount() {
		if (linkedAdapter2.size() > 0 && linkedAdapter1.size() > 0 && linkedAdapter3.size() > 0) {
			mSections = new String[] { activity.getResources().getString(R.string.downloading, linkedAdapter2.size()), activity.getResources().getString(R.string.downloaded, linkedAdapter1.size()),
					activity.getResources().getString(R.string.installed, linkedAdapter3.size()) };
			mCounts = new int[] { 0, linkedAdapter2.size(), linkedAdapter2.size() + linkedAdapter1.size() };
		} else if (linkedAdapter2.size() <= 0 && linkedAdapter1.size() > 0 && linkedAdapter3.size() > 0) {
			mSections = new String[] { activity.getResources().getString(R.string.downloaded, linkedAdapter1.size()), activity.getResources().getString(R.string.installed, linkedAdapter3.size()) };
			// With one list missing, the second section starts right after the first list, so the
			// middle slot holds that list's size.
			mCounts = new int[] { 0, linkedAdapter1.size(), 0 };

		} else if (linkedAdapter2.size() > 0 && linkedAdapter1.size() <= 0 && linkedAdapter3.size() > 0) {
			mSections = new String[] { activity.getResources().getString(R.string.downloading, linkedAdapter2.size()), activity.getResources().getString(R.string.installed, linkedAdapter3.size()) };
			mCounts = new int[] { 0, linkedAdapter2.size(), 0 };
		} else if (linkedAdapter2.size() <= 0 && linkedAdapter1.size() <= 0 && linkedAdapter3.size() > 0) {
			mSections = new String[] { activity.getResources().getString(R.string.installed, linkedAdapter3.size()) };
			mCounts = new int[] { 0, 0, 0 };
		} else if (linkedAdapter2.size() <= 0 && linkedAdapter1.size() > 0 && linkedAdapter3.size() <= 0) {
			mSections = new String[] { activity.getResources().getString(R.string.downloaded, linkedAdapter1.size()) };
			mCounts = new int[] { 0, 0, 0 };
		} else if (linkedAdapter2.size() <= 0 && linkedAdapter1.size() <= 0 && linkedAdapter3.size() <= 0) {
			// Nothing to show: the list is hidden and the empty-state view is shown instead.
			mSections = new String[] { "" };
			mCounts = new int[] { 0, 0, 0 };
			activity.downloadingListView.setVisibility(View.GONE);
			activity.download_try.setVisibility(View.VISIBLE);
		} else if (linkedAdapter2.size() > 0 && linkedAdapter1.size() > 0 && linkedAdapter3.size() <= 0) {
			mSections = new String[] { activity.getResources().getString(R.string.downloading, linkedAdapter2.size()), activity.getResources().getString(R.string.downloaded, linkedAdapter1.size()) };
			mCounts = new int[] { 0, linkedAdapter2.size(), 0 };
		} else if (linkedAdapter2.size() > 0 && linkedAdapter1.size() <= 0 && linkedAdapter3.size() <= 0) {
			mSections = new String[] { activity.getResources().getString(R.string.downloading, linkedAdapter2.size()) };
			mCounts = new int[] { 0, 0, 0 };
		}
	}

	/**
	 * Positions past the end of all three lists are ignored. Example: with sizes 3 and 2, position
	 * 4 removes index 1 of the downloaded list.
	 */
	private synchronized void delItem(int pos) {
		if (pos < linkedAdapter2.size()) {
			linkedAdapter2.remove(pos);
		} else if (pos < linkedAdapter2.size() + linkedAdapter1.size()) {
			linkedAdapter1.remove(pos - linkedAdapter2.size());
		} else if (pos < linkedAdapter2.size() + linkedAdapter1.size() + linkedAdapter3.size()) {
			linkedAdapter3.remove(pos - linkedAdapter2.size() - linkedAdapter1.size());
		}
	}

	@Override
	public synchronized int getCount() {
		return linkedAdapter2.size() + linkedAdapter1.size() + linkedAdapter3.size();
	}

	@Override
	public synchronized ListAppBean getItem(final int position) {

		// Same flat mapping as delItem; a position past every list yields null.
		if (position < linkedAdapter2.size()) {
			return linkedAdapter2.get(position);
		} else if (position < linkedAdapter2.size() + linkedAdapter1.size()) {
			return linkedAdapter1.get(position - linkedAdapter2.size());
		} else if (position < linkedAdapter2.size() + linkedAdapter1.size() + linkedAdapter3.size()) {
			return linkedAdapter3.get(position - linkedAdapter2.size() - linkedAdapter1.size());
		}
		return null;
	}

	@Override
	public long getItemId(final int position) {
		// Every row reports the same id.
		return 0;
	}

	public synchronized String getSectionName(final int position) {
		return null;
	}

	protected Integer getLinkedPosition(final int fastScrollerPosition) {
		return fastScrollerPosition;
	}

	protected void setSectionText(final String sectionText, final View sectionView) {
	}

	protected synchronized void replaceSectionViewsInMaps(final String sectionText, final View sectionView) {

		// After this, sectionText maps to the given view, replacing any earlier entry under the
		// same text.
		if (currentViewSections.containsKey(sectionView)) {
			currentViewSections.remove(sectionView);
		}
		currentViewSections.put(sectionText, sectionView);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final ListAppBean currentItem = getItem(position);
		int type = getItemViewType(position);

		View rtn;
		// A new row stores itself in a ViewHolder tag so a recycled row can be rebuilt in place
		// with the new bean.
		if (convertView == null) {
			final DownloadItemView row = new DownloadItemView(activity.getActivity());
			row.build(currentItem, position, isScrollOver);

			final ViewHolder holder = new ViewHolder();
			holder.mTextView = row;
			rtn = row;
			rtn.setTag(holder);
		} else {
			rtn = convertView;

			final ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.mTextView.build(currentItem, position, isScrollOver);
		}
		int section = getSectionForPosition(position);
		String temp = "";
		// Only the first row of a section shows the inline header, and its title comes from the
		// indexer.
		if (getPositionForSection(section) == position) {
			temp = mIndexer.getSectionByPosition(position);
			((DownloadItemView) rtn).setHeadShow(View.VISIBLE, temp);
		} else {
			((DownloadItemView) rtn).setHeadShow(View.GONE, null);
		}
		// Delete controls appear only on the row last selected through onRes.
		if (mCurClick != position) {
			((DownloadItemView) rtn).setDelShow(false);
		} else {
			((DownloadItemView) rtn).setDelShow(true);
		}

		((DownloadItemView) rtn).SetOnResListener(this);

		return rtn;
	}

	public int getRealPosition(final int listViewPosition) {

		// Returns the list view position reduced by one.
		return listViewPosition - 1;
	}

	public synchronized View getTransparentSectionView() {

		return transparentSectionView;
	}

	protected void sectionClicked(final String letter) {
	}

	public static class ViewHolder {

		private DownloadItemView mTextView;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position past the downloading and downloaded lists counts as installed, including
		// one past the end.
		if (position < linkedAdapter2.size()) {
			return TYPE_DOWNLOADING;
		} else if (position < linkedAdapter2.size() + linkedAdapter1.size()) {
			return TYPE_DOWNLOADED;
		}
		return TYPE_INSTALLED;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 before the indexer exists or for a negative position.
		if (mIndexer == null || position < 0) {
			return 0;
		}

		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		// last item before the next section starts
		if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The header title is the section title the indexer gives for the first visible position
		// passed in.
		String title = mIndexer.getSectionByPosition(position);
		((TextView) header.findViewById(R.id.header)).setText(title);
	}

	@Override
	public Object[] getSections() {
		// Before the indexer exists, a single empty section title is returned.
		return mIndexer == null ? new String[] { "" } : mIndexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A fling marks scrolling as not over, and rows are built with that flag. When the list
		// settles or is touched after a fling, rows are rebuilt and FaceManager resumes.
		if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
			isScrollOver = false;
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isScrollOver) {
				isScrollOver = true;
				notifyDataSetChanged();

				// 启动表情
				FaceManager.getInstance().resume();
			}
		} else if (!isScrollOver) {
			// Any other scroll state after a fling, such as a touch scroll, ends the fling state
			// the same way that idle does.
			isScrollOver = true;
			notifyDataSetChanged();
			FaceManager.getInstance().resume();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Lets the pinned header follow the first visible row on every scroll.
		if (view instanceof PinnedHeaderListView2) {
			((PinnedHeaderListView2) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onRes(int position, int type) {
		// Type 1 toggles selection. From no selection, tapping row 4 sets mCurClick 4 without a
		// redraw. Tapping row 6 then moves it to 6 and redraws, and tapping 6 again clears it to
		// -1.
		if (type == 1) {
			if (mCurClick != position) {
				if (!isShow) {
					mCurClick = position;
					isShow = true;
				} else {
					isShow = true;
					mCurClick = position;
					notifyDataSetChanged();
				}
			} else {
				if (isShow) {
					mCurClick = -1;
					isShow = false;
				}
			}
		} else if (type == 2) {
			// Type 2 deletes the row, clears the selection and rebuilds the sections; type 3 only
			// rebuilds.
			delItem(position);
			mCurClick = -1;
			isShow = false;
			refresh();
		} else if (type == 3) {
			refresh();
		}
	}

	private UiInstance.OnHandlerListener mListener;
	DownloadAppReceiver.IProgressListener ipl2 = new DownloadAppReceiver.IProgressListener() {

		@Override
		public void progressListener(int progressdata, String pkname, int id, int downloadType) {
			if (linkedAdapter2 != null) {
				for (ListAppBean bean : linkedAdapter2) {
					// A bean matches on id when id is not -1, or on a non-empty package name. Only
					// the first match found, searching the downloading, downloaded and installed
					// lists in that order, is updated.
					if (bean != null && id != -1 && bean.getId() == id || pkname != null && pkname.length() > 0 && pkname.equals(bean.getPkname())) {
						bean.setTempprogressdata(progressdata);
						bean.setDownLoadType(downloadType);

						// A downloadType of 2 or 8 moves the bean to the front of the downloaded
						// list, stamps its finish time and re-sorts that list with COMP.
						if ((downloadType == 2 || downloadType == 8) && linkedAdapter1 != null) {
							bean.setDownloadSuccessTime(System.currentTimeMillis());
							linkedAdapter1.add(0, bean);
							linkedAdapter2.remove(bean);
							Collections.sort(linkedAdapter1, AppDownloadTaskActivity.COMP);
							SectionAdapter.this.refresh();

						}
						// Redraws only while AppManagerActivity.currIndex is not 0 and no detail
						// view is showing.
						if (AppManagerActivity.currIndex != 0 && !UiInstance.getInstance().isDetailShow()) {
							notifyDataSetChanged();
						}
						// Returning right after the move stops the for-each from advancing over
						// the list it just changed.
						return;
					}
				}
			}

			if (linkedAdapter1 != null) {
				for (ListAppBean bean : linkedAdapter1) {
					if (bean != null && id != -1 && bean.getId() == id || pkname != null && pkname.length() > 0 && pkname.equals(bean.getPkname())) {
						bean.setTempprogressdata(progressdata);
						bean.setDownLoadType(downloadType);
						if (downloadType == 3) {
							// silent install finished
							if (CConstant.isGetRoot) {
								BasicActivity.showToast(activity.getString(R.string.app_install_success, bean.getName()), 0);
							}
							// The bean moves to the installed list, stamped and sorted the same
							// way as a finished download.
							if (linkedAdapter3 != null) {
								bean.setDownloadSuccessTime(System.currentTimeMillis());
								linkedAdapter3.add(0, bean);
								linkedAdapter1.remove(bean);
								Collections.sort(linkedAdapter3, AppDownloadTaskActivity.COMP);
								SectionAdapter.this.refresh();
							}
						}
						if (AppManagerActivity.currIndex != 0 && !UiInstance.getInstance().isDetailShow()) {
							notifyDataSetChanged();
						}
						return;
					}
				}
			}
			if (linkedAdapter3 != null) {
				for (ListAppBean bean : linkedAdapter3) {
					if (bean != null && id != -1 && bean.getId() == id || pkname != null && pkname.length() > 0 && pkname.equals(bean.getPkname())) {
						// A downloadType of -2 removes the matching installed bean; other types
						// leave installed beans as they are.
						if (-2 == downloadType) {
							linkedAdapter3.remove(bean);
							refresh();
						}
						return;
					}
				}
			}

		}
	};

	/**
	 * Empties all three lists and stops progress updates, so getCount returns 0 from here on.
	 */
	public void clear() {
		if (linkedAdapter1 != null) {
			linkedAdapter1.clear();
		}
		if (linkedAdapter2 != null) {
			linkedAdapter2.clear();
		}
		if (linkedAdapter3 != null) {
			linkedAdapter3.clear();
		}
		DownloadAppReceiver.unRegObserver(ipl2);
	}
}
