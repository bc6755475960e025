/*
 * Wraps a ScrollOverListView whose footer shows a loading spinner, a status message or an empty
 * view, and asks a RefreshListener for the next page. A load starts from a footer tap, from
 * tryLoadMore, or when scrolling stops within ten rows of the end. isLoading holds off further
 * requests until resetFooter or message 5 clears it. Footer and empty-view changes are posted to
 * UiManager as message codes and applied in handle, while updateFooter, startLoadMore and
 * resetFooter change state directly.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener, CountListener, MessageCallback {
    /**
     * NORMAL is a plain list; PINNEDHEARD also draws the section header pinned over the top.
     */
    public enum ListViewType {
        NORMAL, PINNEDHEARD
    }

    private View emptyView;
    private View footerContainer;
    private View footerLayout;
    private ViewGroup headerView;
    private View loadingView;
    private Context context;
    private ScrollOverListView listView;
    private int lastVisibleIndex = 0; // 最后可见视图的索引。
    private RotateAnimation flipDownAnimation;
    private RotateAnimation flipUpAnimation;
    private int lastPosition;
    /**
     * Set by updateFooter, startLoadMore and resetFooter; both tryLoadMore and the idle-scroll
     * check require it.
     */
    private boolean hasMore;
    /**
     * Raw screen Y of the press, which onTouchMove compares against.
     */
    private float touchStartY;
    private boolean isTouching;
    private boolean isPulling;
    RefreshListener refreshListener;
    /**
     * Set when a load is requested and cleared only by resetFooter or message 5, so requests
     * cannot overlap.
     */
    boolean isLoading;
    /**
     * Blocks footer taps and loadMoreIfNeeded but not tryLoadMore; resetFooter clears it.
     */
    boolean refreshDisabled;
    TextView statusText;
    View progressView;
    private ScrollListener scrollListener = null;

    public PullDownView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        flipUpAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);
        footerLayout = LayoutInflater.from(context).inflate(R.layout.listview_footer, null); // listview_footer.xml text 显示 proccessView 出现的控件
        footerContainer = footerLayout.findViewById(R.id.footer_container);
        loadingView = footerLayout.findViewById(R.id.spinner_view);
        statusText = (TextView) footerContainer.findViewById(R.id.message);
        progressView = footerContainer.findViewById(R.id.progress);
        footerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A footer tap starts a load unless one is already running or refresh is disabled.
                if (!isLoading && !refreshDisabled) {
                    isLoading = true;
                    statusText.setVisibility(View.VISIBLE); // 属性窗口是显示还是隐藏的，是枚举之一VISIBLE, INVISIBLE, or GONE.
                    progressView.setVisibility(View.GONE);
                    refreshListener.onRefresh();
                }
            }
        });
        emptyView = footerLayout.findViewById(R.id.empty_view);
        listView = new ScrollOverListView(context);
        // The footer is added as non-selectable, so the list's item clicks skip it and only the
        // container's own click listener reacts.
        listView.addFooterView(footerLayout, null, false);
        listView.setTouchListener(this);
        // A cache colour hint of 0 keeps the list background transparent while scrolling.
        listView.setCacheColorHint(0);
        listView.setSelector(R.drawable.listview_selector);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
        addView(listView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // 默认的空监听器，防止在设置监听器之前调用时抛出异常
        refreshListener = new RefreshListener() {
            @Override
            public final void onRefresh() {

            }
        };
    }

    private boolean hasMoreItems() {
        // Compares the non-footer rows on screen with the non-footer row count. With 20 items plus
        // a footer and rows 0..9 shown, 9-1-0+1=9 is less than 20, so the result is true only when
        // the list is longer than the screen.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int numItemsShown = listView.getLastVisiblePosition() - listView.getFooterViewsCount() - firstVisiblePosition + 1;
        int itemCount = listView.getCount() - listView.getFooterViewsCount();
        return numItemsShown < itemCount;
    }

    public final ListView getListView(ListViewType type) {
        // Only PINNEDHEARD changes the list type; passing NORMAL leaves the earlier type in place.
        if (type == ListViewType.PINNEDHEARD) {
            listView.setListViewType(type);
        }
        return listView;
    }

    // UiManager.getInstance().sendMessage 传入 case 1: 在这里进行处理事件
    public final void notifyDataLoaded() {
        // Posts code 1 through UiManager with this view as the callback, and handle then applies
        // the footer change.
        Message msg = Message.obtain();
        msg.what = 1; // Did_load_data
        UiManager.getInstance().sendMessage(msg, this);
    }

    // 处理通过 UiManager 发送过来的消息
    @Override
    public final void handle(Message message) {
        // Codes: 1 means data loaded, 5 means load failed, 6 and 7 hide and show the footer, and 8
        // hides the empty view.
        switch (message.what) {
        case 1: // UiManager.getInstance().sendMessage 传入 case 1:
            Logger.error("topten", "topten-->Did_load_data");
            footerContainer.setVisibility(View.VISIBLE);
            // The footer is put back only if it was removed and the rows overflow the screen.
            if (listView.getFooterViewsCount() == 0 && hasMoreItems()) {
                listView.addFooterView(footerLayout);
            }
            return;
        case 4:
            lastPosition = lastPosition;
            return;
        case 5:
            // Code 5, posted by showLoading, ends the current load and shows the network failure
            // text in the footer.
            isLoading = false;
            statusText.setText(context.getString(R.string.error_network_failed)); // 加载失败... ...
            footerContainer.setVisibility(View.VISIBLE);
            return;
        case 6:
            footerContainer.setVisibility(View.GONE);
            return;
        case 7:
            footerContainer.setVisibility(View.VISIBLE);
            return;
        case 8:
            emptyView.setVisibility(View.GONE);
            break;
        }
    }

    public final void setHeaderView(ViewGroup viewGroup) {
        headerView = viewGroup;
        // The list takes at most one header, and the view starts hidden until showHeader.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(viewGroup, null, false);
        }
        viewGroup.setVisibility(View.GONE);
    }

    public final void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public final void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public final void disableRefresh(boolean flag) {
        refreshDisabled = true;
    }

    public final void updateFooter(boolean flag, int position) {
        // True passes position to the list's load state. False means no more data: the footer is
        // re-added if needed and shows the no-more-data text without a spinner. Either way hasMore
        // takes the flag, so false stops automatic loading.
        if (flag) {
            listView.setLoadState(position);
        } else {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerLayout);
            }
            statusText.setText(context.getString(R.string.error_no_more_data)); // 没有更多的...了
            statusText.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
        hasMore = flag;
    }

    @Override
    public final boolean onTouchDown(MotionEvent event) {
        isTouching = true;
        isPulling = false;
        // Raw Y is relative to the screen, so it does not shift as the list scrolls.
        touchStartY = event.getRawY();
        BasicActivity.hideKeyboard(DaemonApplication.instance, this);
        return false;
    }

    public final void showLoading() {
        Message msg = Message.obtain();
        msg.what = 5;
        UiManager.getInstance().sendMessage(msg, this);
    }

    @Override
    public final boolean onTouchMove(MotionEvent event) {
        if (isPulling) {
            return true;
        }
        // Returns true while the vertical movement from the press stays under 50 px and false from
        // 50 px on; for example, 30 px gives true and 60 px gives false.
        int absMotionY = (int) Math.abs(event.getRawY() - touchStartY);
        if (absMotionY < 50) {
            Logger.info("PullDownView", "onMotionMove absMotionY < START_PULL_DEVIATION");
            return true;
        } else {
            return false;
        }
    }

    public final void hideEmptyView() {
        Message msg = Message.obtain();
        msg.what = 8;
        UiManager.getInstance().sendMessage(msg, this);
    }

    public final void hideFooter() {
        Message msg = Message.obtain();
        msg.what = 6;
        UiManager.getInstance().sendMessage(msg, this);
    }

    public final void showFooter() {
        Message msg = Message.obtain();
        msg.what = 7;
        UiManager.getInstance().sendMessage(msg, this);
    }

    public final void startLoadMore() {
        listView.setLoadState(1);
        hasMore = true;
    }

    public final void showHeader() {
        headerView.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingSpinner() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public final void showLoadingSpinner() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean tryLoadMore() {
        // All four must hold: more data is expected, no load is running, the list overflows the
        // screen, and a network is available. The footer then switches to the spinner and
        // onRefresh is called.
        if (hasMore && !isLoading && hasMoreItems() && NetworkUtil.isNetworkAvailable(DaemonApplication.instance)) {
            isLoading = true;
            statusText.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            refreshListener.onRefresh();
            return true;
        } else {
            return false;
        }
    }

    public final void showNetworkError() {
        // The toast appears only when offline, but the footer shows the failure text either way.
        if (!NetworkUtil.isNetworkAvailable(context)) { // 没有网络时 Toast显示
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
        statusText.setText(context.getText(R.string.error_network_failed)); // 加载失败... ...
        statusText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public final boolean onTouchUp() {
        isTouching = false; // set isTouching to false and return.
        return false;
    }

    public final void loadMoreIfNeeded() {
        // Same gate as a footer tap, but it shows the spinner; this is the path used when
        // scrolling stops near the end.
        if (!isLoading && !refreshDisabled) {
            isLoading = true;
            refreshListener.onRefresh();
            statusText.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    // 重置footView 的状态，显示加载的蒙板
    public final void resetFooter() {
        // Readies the next load cycle by showing the spinner, expecting more data and lifting both
        // the loading and disabled flags.
        statusText.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        hasMore = true;
        refreshDisabled = false;
        isLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 计算最后可见索引
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // Scroll positions are forwarded only in pinned-header mode.
        if (scrollListener != null && listView.getListViewType() == ListViewType.PINNEDHEARD) {
            scrollListener.onScrolled(view, firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // itemCount ends as the index of the adapter's last row, or -1 with no adapter; ListView's
        // adapter count includes header and footer rows. With 30 rows it is 29, so stopping with
        // index 19 or more visible calls loadMoreIfNeeded when hasMore is set.
        int itemCount = 0;
        if (listView.getAdapter() != null) {
            itemCount = listView.getAdapter().getCount();
        }
        itemCount--;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 停止滑动状态
            // 滑动到距离末尾10条以内且还有更多数据时自动加载
            if (lastVisibleIndex >= itemCount - 10 && hasMore) {
                loadMoreIfNeeded();
            }
        }
        // Scroll state changes are forwarded in every list mode.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
