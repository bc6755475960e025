/*
 * Shows three bean lists (waiting, downloaded and installed) as one sectioned list by laying them
 * end to end: positions run through waiting first, then downloaded, then installed.
 * rebuildSections turns the current list sizes into header titles and start offsets, and an
 * AppSectionIndexer answers lookups from them; refreshSections must run after any list change so
 * headers match the data. A listener registered with DownloadAppReceiver moves beans between lists
 * as their download type changes. Row actions arrive through onListAction to select, remove or
 * refresh.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ApkPathHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.FaceManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DownloadListAdapter extends BaseAdapter
  implements AbsListView.OnScrollListener, SectionIndexer, OnListActionListener, ItemViewBinder
{
  protected final DownloadListFragment host;
  /**
   * The constructor and setLists store the caller's lists directly, so the progress listener,
   * removeAt and clearLists change those same lists.
   */
  ArrayList<ListAppBean> waitingApps;
  ArrayList<ListAppBean> downloadedApps;
  ArrayList<ListAppBean> installedApps;
  private AppSectionIndexer sectionIndexer;
  private String[] sectionTitles;
  /**
   * Start position of each section, parallel to sectionTitles; every case allocates three slots,
   * but only as many as there are titles are read.
   */
  private int[] sectionOffsets;
  private final Map<String, View> viewCache = new HashMap();
  /**
   * False while the list is flinging; passed to each row's bind call and reset by
   * onScrollStateChanged.
   */
  private Boolean scrollIdle = Boolean.valueOf(true);
  private MessageCallback owner;
  /**
   * Position of the expanded row, or -1 when none; getView compares each position against it.
   */
  private int selectedPosition = -1;
  private boolean hasSelection = false;
  // Moves a bean on to the next list as its download state advances
  DownloadProgressListener progressListener = new DownloadProgressListener()
  {
    @Override
    public final void onDownloadProgress(int paramAnonymousInt1, String paramAnonymousString, int paramAnonymousInt2, int paramAnonymousInt3)
    {
      // Searches waiting, then downloaded, then installed. It stops at the first bean whose id
      // matches (when the given id is not -1) or whose package name equals a non-empty given name.
      if (DownloadListAdapter.this.waitingApps != null)
      {
        Iterator localIterator1 = DownloadListAdapter.this.waitingApps.iterator();
        while (localIterator1.hasNext())
        {
          ListAppBean localListAppBean3 = (ListAppBean)localIterator1.next();
          if (((localListAppBean3 != null) && (paramAnonymousInt2 != -1) && (localListAppBean3.getId() == paramAnonymousInt2)) || ((paramAnonymousString != null) && (paramAnonymousString.length() > 0) && (paramAnonymousString.equals(localListAppBean3.getPkname()))))
          {
            localListAppBean3.setTempprogressdata(paramAnonymousInt1);
            localListAppBean3.setDownLoadType(paramAnonymousInt3);
            // Type 2 or 8 moves the bean to the front of downloadedApps, stamps the current time
            // and re-sorts by TIME_COMPARATOR. The return below ends the loop, so the iterator
            // never advances after waitingApps has been changed.
            if (((paramAnonymousInt3 == 2) || (paramAnonymousInt3 == 8)) && (DownloadListAdapter.this.downloadedApps != null))
            {
              localListAppBean3.setDownloadSuccessTime(System.currentTimeMillis());
              DownloadListAdapter.this.downloadedApps.add(0, localListAppBean3);
              DownloadListAdapter.this.waitingApps.remove(localListAppBean3);
              Collections.sort(DownloadListAdapter.this.downloadedApps, DownloadListFragment.TIME_COMPARATOR);
              DownloadListAdapter.this.refreshSections();
            }
            // Rows are redrawn here only when the current tab is not 0 and the app detail screen
            // is not on top; a move between lists has already redrawn through refreshSections.
            if ((AppManagerActivity.currentTab != 0) && (!UiManager.getInstance().isAppDetailTop()))
              DownloadListAdapter.this.notifyDataSetChanged();
            return;
          }
        }
      }
      if (DownloadListAdapter.this.downloadedApps != null)
      {
        Iterator localIterator2 = DownloadListAdapter.this.downloadedApps.iterator();
        while (localIterator2.hasNext())
        {
          ListAppBean localListAppBean2 = (ListAppBean)localIterator2.next();
          if (((localListAppBean2 != null) && (paramAnonymousInt2 != -1) && (localListAppBean2.getId() == paramAnonymousInt2)) || ((paramAnonymousString != null) && (paramAnonymousString.length() > 0) && (paramAnonymousString.equals(localListAppBean2.getPkname()))))
          {
            localListAppBean2.setTempprogressdata(paramAnonymousInt1);
            localListAppBean2.setDownLoadType(paramAnonymousInt3);
            // Type 3 moves the bean from downloaded to the front of installedApps in the same way;
            // other types only update progress and type in place.
            if (paramAnonymousInt3 == 3)
            {
              if (ApkPathHelper.debugMode)
                BasicActivity.showToast(DownloadListAdapter.this.host.getString(R.string.debug_app_installed_toast, new Object[] { localListAppBean2.getName() }), 0);
              if (DownloadListAdapter.this.installedApps != null)
              {
                localListAppBean2.setDownloadSuccessTime(System.currentTimeMillis());
                DownloadListAdapter.this.installedApps.add(0, localListAppBean2);
                DownloadListAdapter.this.downloadedApps.remove(localListAppBean2);
                Collections.sort(DownloadListAdapter.this.installedApps, DownloadListFragment.TIME_COMPARATOR);
                DownloadListAdapter.this.refreshSections();
              }
            }
            if ((AppManagerActivity.currentTab != 0) && (!UiManager.getInstance().isAppDetailTop()))
              DownloadListAdapter.this.notifyDataSetChanged();
            return;
          }
        }
      }
      if (DownloadListAdapter.this.installedApps != null)
      {
        Iterator localIterator3 = DownloadListAdapter.this.installedApps.iterator();
        while (localIterator3.hasNext())
        {
          ListAppBean localListAppBean1 = (ListAppBean)localIterator3.next();
          if (((localListAppBean1 != null) && (paramAnonymousInt2 != -1) && (localListAppBean1.getId() == paramAnonymousInt2)) || ((paramAnonymousString != null) && (paramAnonymousString.length() > 0) && (paramAnonymousString.equals(localListAppBean1.getPkname()))))
          {
            // In the installed list only type -2 has an effect, and it drops the bean; progress
            // and type are not written to installed beans.
            if (-2 == paramAnonymousInt3)
            {
              DownloadListAdapter.this.installedApps.remove(localListAppBean1);
              DownloadListAdapter.this.refreshSections();
            }
            return;
          }
        }
      }
    }
  };

  /**
   * All three lists must be non-null and the host attached, because rebuildSections reads the list
   * sizes and the host's resources immediately.
   */
  public DownloadListAdapter(DownloadListFragment paramDownloadListFragment, ArrayList<ListAppBean> paramArrayList1, ArrayList<ListAppBean> paramArrayList2, ArrayList<ListAppBean> paramArrayList3, MessageCallback paramMessageCallback)
  {
    this.waitingApps = paramArrayList1;
    this.downloadedApps = paramArrayList2;
    this.installedApps = paramArrayList3;
    this.host = paramDownloadListFragment;
    this.owner = paramMessageCallback;
    // Must run before the indexer is created, since the indexer starts from the arrays this fills.
    rebuildSections();
    this.sectionIndexer = new AppSectionIndexer(this.sectionTitles, this.sectionOffsets);
    // The listener stays registered until clearLists removes it.
    DownloadAppReceiver.addListener(this.progressListener);
  }

  /**
   * Maps a flat position to a list and index the same way getItemAt does; a position past the end
   * of all three lists removes nothing.
   */
  private synchronized void removeAt(int paramInt)
  {
    if (paramInt < this.waitingApps.size())
      this.waitingApps.remove(paramInt);
    else if (paramInt < this.waitingApps.size() + this.downloadedApps.size())
      this.downloadedApps.remove(paramInt - this.waitingApps.size());
    else if (paramInt < this.waitingApps.size() + this.downloadedApps.size() + this.installedApps.size())
      this.installedApps.remove(paramInt - this.waitingApps.size() - this.downloadedApps.size());
  }

  /**
   * Subtracts the sizes of earlier lists to find the index: with 2 waiting, 3 downloaded and 1
   * installed, position 4 reads downloadedApps[2], position 5 reads installedApps[0], and position
   * 6 returns null.
   */
  private synchronized ListAppBean getItemAt(int paramInt)
  {
    if (paramInt < this.waitingApps.size())
      return (ListAppBean)this.waitingApps.get(paramInt);
    if (paramInt < this.waitingApps.size() + this.downloadedApps.size())
      return (ListAppBean)this.downloadedApps.get(paramInt - this.waitingApps.size());
    if (paramInt < this.waitingApps.size() + this.downloadedApps.size() + this.installedApps.size())
      return (ListAppBean)this.installedApps.get(paramInt - this.waitingApps.size() - this.downloadedApps.size());
    return null;
  }

  /**
   * Chooses one of eight cases by which lists are non-empty; empty lists get no section, and each
   * title is formatted with its list's size. Offsets are the cumulative sizes of the non-empty
   * lists: with 0 waiting, 4 downloaded and 2 installed, the titles are downloaded then installed,
   * and the offsets are 0, 4, 0, of which only 0 and 4 are read.
   */
  private synchronized void rebuildSections()
  {
    if ((this.waitingApps.size() > 0) && (this.downloadedApps.size() > 0) && (this.installedApps.size() > 0))
    {
      this.sectionTitles = new String[3];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_downloading, new Object[] { Integer.valueOf(this.waitingApps.size()) });
      this.sectionTitles[1] = this.host.getResources().getString(R.string.download_section_downloaded, new Object[] { Integer.valueOf(this.downloadedApps.size()) });
      this.sectionTitles[2] = this.host.getResources().getString(R.string.download_section_installed, new Object[] { Integer.valueOf(this.installedApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = this.waitingApps.size();
      this.sectionOffsets[2] = (this.waitingApps.size() + this.downloadedApps.size());
    }
    else if ((this.waitingApps.size() <= 0) && (this.downloadedApps.size() > 0) && (this.installedApps.size() > 0))
    {
      this.sectionTitles = new String[2];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_downloaded, new Object[] { Integer.valueOf(this.downloadedApps.size()) });
      this.sectionTitles[1] = this.host.getResources().getString(R.string.download_section_installed, new Object[] { Integer.valueOf(this.installedApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = this.downloadedApps.size();
      this.sectionOffsets[2] = 0;
    }
    else if ((this.waitingApps.size() > 0) && (this.downloadedApps.size() <= 0) && (this.installedApps.size() > 0))
    {
      this.sectionTitles = new String[2];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_downloading, new Object[] { Integer.valueOf(this.waitingApps.size()) });
      this.sectionTitles[1] = this.host.getResources().getString(R.string.download_section_installed, new Object[] { Integer.valueOf(this.installedApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = this.waitingApps.size();
      this.sectionOffsets[2] = 0;
    }
    else if ((this.waitingApps.size() <= 0) && (this.downloadedApps.size() <= 0) && (this.installedApps.size() > 0))
    {
      this.sectionTitles = new String[1];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_installed, new Object[] { Integer.valueOf(this.installedApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = 0;
      this.sectionOffsets[2] = 0;
    }
    else if ((this.waitingApps.size() <= 0) && (this.downloadedApps.size() > 0) && (this.installedApps.size() <= 0))
    {
      this.sectionTitles = new String[1];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_downloaded, new Object[] { Integer.valueOf(this.downloadedApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = 0;
      this.sectionOffsets[2] = 0;
    }
    else if ((this.waitingApps.size() <= 0) && (this.downloadedApps.size() <= 0) && (this.installedApps.size() <= 0))
    {
      this.sectionTitles = new String[1];
      this.sectionTitles[0] = "";
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = 0;
      this.sectionOffsets[2] = 0;
      // With all lists empty, one placeholder section is kept and the host's list view is swapped
      // for its empty view.
      this.host.listView.setVisibility(View.GONE);
      this.host.emptyView.setVisibility(View.VISIBLE);
    }
    else if ((this.waitingApps.size() > 0) && (this.downloadedApps.size() > 0) && (this.installedApps.size() <= 0))
    {
      this.sectionTitles = new String[2];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_downloading, new Object[] { Integer.valueOf(this.waitingApps.size()) });
      this.sectionTitles[1] = this.host.getResources().getString(R.string.download_section_downloaded, new Object[] { Integer.valueOf(this.downloadedApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = this.waitingApps.size();
      this.sectionOffsets[2] = 0;
    }
    else if ((this.waitingApps.size() > 0) && (this.downloadedApps.size() <= 0) && (this.installedApps.size() <= 0))
    {
      this.sectionTitles = new String[1];
      this.sectionTitles[0] = this.host.getResources().getString(R.string.download_section_downloading, new Object[] { Integer.valueOf(this.waitingApps.size()) });
      this.sectionOffsets = new int[3];
      this.sectionOffsets[0] = 0;
      this.sectionOffsets[1] = 0;
      this.sectionOffsets[2] = 0;
    }
  }

  // 2 for the last row of a section, 1 for other rows, 0 when there is nothing to index
  @Override
  public final int getViewKind(int paramInt)
  {
    // The row before the next section's start is kind 2; rows of the last section are kind 1.
    int j = 0;
    if ((this.sectionIndexer != null) && (paramInt >= 0))
    {
      // With offsets 0, 3, 5, position 2 is in section 0 and section 1 starts at 3, so it is kind
      // 2; position 4 is kind 2 as well. Position 6 is in the last section, the next lookup
      // returns -1, and it is kind 1.
      int i = getPositionForSection(1 + getSectionForPosition(paramInt));
      j = ((i != -1) && (paramInt == i - 1)) ? 2 : 1;
    }
    return j;
  }

  /**
   * Rebuilds titles and offsets, hands them to the existing indexer, then redraws; the progress
   * listener and onListAction call this after each list change.
   */
  public final void refreshSections()
  {
    rebuildSections();
    this.sectionIndexer.setSections(this.sectionTitles, this.sectionOffsets);
    notifyDataSetChanged();
  }

  @Override
  public final void onListAction(int paramInt1, int paramInt2)
  {
    // Action 1 toggles the expanded row. A new position becomes selected, with a redraw only if
    // another row was selected before. Tapping the selected position again clears the selection
    // without a redraw.
    if (paramInt2 == 1)
    {
      if (this.selectedPosition != paramInt1)
      {
        if (!this.hasSelection)
        {
          this.selectedPosition = paramInt1;
          this.hasSelection = true;
        }
        else
        {
          this.hasSelection = true;
          this.selectedPosition = paramInt1;
          notifyDataSetChanged();
        }
      }
      else if (this.hasSelection)
      {
        this.selectedPosition = -1;
        this.hasSelection = false;
      }
    }
    else if (paramInt2 == 2)
    {
      // Action 2 removes the row, drops the selection and rebuilds sections.
      removeAt(paramInt1);
      this.selectedPosition = -1;
      this.hasSelection = false;
      refreshSections();
    }
    else if (paramInt2 == 3)
    {
      // Action 3 only rebuilds sections; any other action code is ignored.
      refreshSections();
    }
  }

  @Override
  public final void bindSectionView(View paramView, int paramInt)
  {
    String str = this.sectionIndexer.getSectionTitle(paramInt);
    ((TextView)paramView.findViewById(R.id.pinned_section_title)).setText(str);
  }

  /**
   * Only swaps the list references, and all three must be non-null for getCount and getItemAt.
   * Section titles and offsets still describe the old lists until refreshSections runs.
   */
  public final void setLists(ArrayList<ListAppBean> paramArrayList1, ArrayList<ListAppBean> paramArrayList2, ArrayList<ListAppBean> paramArrayList3)
  {
    this.waitingApps = paramArrayList1;
    this.downloadedApps = paramArrayList2;
    this.installedApps = paramArrayList3;
  }

  /**
   * Empties the held lists in place and unregisters the progress listener, so no further download
   * events reach this adapter; sections are not rebuilt here.
   */
  public final void clearLists()
  {
    if (this.waitingApps != null)
      this.waitingApps.clear();
    if (this.downloadedApps != null)
      this.downloadedApps.clear();
    if (this.installedApps != null)
      this.installedApps.clear();
    DownloadAppReceiver.removeListener(this.progressListener);
  }

  @Override
  public final synchronized int getCount()
  {
    return this.waitingApps.size() + this.downloadedApps.size() + this.installedApps.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return getItemAt(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return 0L;
  }

  @Override
  public final int getItemViewType(int paramInt)
  {
    // Types 0, 1 and 2 name the list the position falls in, matching the three types reported by
    // getViewTypeCount.
    return (paramInt < this.waitingApps.size()) ? 0 : (paramInt < this.waitingApps.size() + this.downloadedApps.size()) ? 1 : 2;
  }

  @Override
  public final int getPositionForSection(int paramInt)
  {
    if (this.sectionIndexer == null)
      return -1;
    return this.sectionIndexer.getPositionForSection(paramInt);
  }

  @Override
  public final int getSectionForPosition(int paramInt)
  {
    if (this.sectionIndexer == null)
      return -1;
    return this.sectionIndexer.getSectionForPosition(paramInt);
  }

  @Override
  public final Object[] getSections()
  {
    if (this.sectionIndexer == null)
    {
      String[] arrayOfString = new String[1];
      arrayOfString[0] = "";
      return arrayOfString;
    }
    return this.sectionIndexer.getSections();
  }

  @Override
  public final View getView(final int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // A recycled row is rebound through the holder stored in its tag; a new row gets a fresh
    // holder so later recycling can find it.
    ListAppBean localListAppBean = getItemAt(paramInt);
    getItemViewType(paramInt);
    View localView;
    if (paramView == null)
    {
      DownloadItemView localDownloadItemView = new DownloadItemView(this.host.getActivity());
      localView = localDownloadItemView;
      localDownloadItemView.bind(localListAppBean, paramInt, this.scrollIdle);
      ItemViewHolder localItemViewHolder = new ItemViewHolder();
      localItemViewHolder.itemView = localDownloadItemView;
      localView.setTag(localItemViewHolder);
    }
    else
    {
      ((ItemViewHolder)paramView.getTag()).itemView.bind(localListAppBean, paramInt, this.scrollIdle);
      localView = paramView;
    }
    // The section header is shown only on the first row of a section.
    if (getPositionForSection(getSectionForPosition(paramInt)) == paramInt)
    {
      String str = this.sectionIndexer.getSectionTitle(paramInt);
      ((DownloadItemView)localView).setMessage(0, str);
    }
    else
    {
      ((DownloadItemView)localView).setMessage(8, null);
    }
    // Only the selected row is expanded and every other row is collapsed, since a recycled view
    // may still be expanded from its previous position. The adapter then sets itself as the row's
    // listener.
    if (this.selectedPosition != paramInt)
      ((DownloadItemView)localView).setExpanded(Boolean.valueOf(false));
    else
      ((DownloadItemView)localView).setExpanded(Boolean.valueOf(true));
    ((DownloadItemView)localView).setListener(this);
    return localView;
  }

  @Override
  public final int getViewTypeCount()
  {
    return 3;
  }

  @Override
  public final void onScroll(AbsListView paramAbsListView, final int paramInt1, int paramInt2, int paramInt3)
  {
    // Only a PinnedHeaderListView2 gets its pinned header updated, from the first visible position
    // on every scroll.
    if ((paramAbsListView instanceof PinnedHeaderListView2))
      ((PinnedHeaderListView2)paramAbsListView).updateHeader(paramInt1);
  }

  /**
   * A fling (2) marks scrolling as not idle, and rows bound during it get false. Returning to idle
   * (0) or a touch scroll after a fling redraws and resumes FaceManager.
   */
  @Override
  public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    if (2 == paramInt)
    {
      this.scrollIdle = Boolean.valueOf(false);
    }
    else if (paramInt == 0)
    {
      // Returning to idle redraws only after a fling, so repeated idle events do not redraw the
      // list.
      if (!this.scrollIdle.booleanValue())
      {
        this.scrollIdle = Boolean.valueOf(true);
        notifyDataSetChanged();
        FaceManager.getInstance().resume();
      }
    }
    else if (!this.scrollIdle.booleanValue())
    {
      this.scrollIdle = Boolean.valueOf(true);
      notifyDataSetChanged();
      FaceManager.getInstance().resume();
    }
  }
}
