/*
 * Shows the device's non-system apps in a sortable, checkable list and uninstalls the checked
 * ones, either one by one through the platform or as a queued batch when root is available.
 * initData loads and sorts the list on a worker thread, then posts back to attach the adapter.
 * Checkbox changes update the counter, the select-all box and the batch button through
 * updateCheckedStatue. Package add and remove broadcasts keep the list in step, inserting at the
 * sorted position or removing by package name. A batch click opens a confirm dialog, whose answer
 * comes back to onClick and chooses the root-queue path, a root request, or the per-package system
 * path.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.CAppEventReceiver;
import com.drarivik.IMicroService.boardcast.CAppEventReceiver.AppEventListener;
import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.IMicroService.root.SSuExecUtil.OnRootListenerInter;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppGetManager;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.IDialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PinYinUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.params.DialogParam;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUninstallManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.AutoUninstaller;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.uninstall.AutoUninstaller.OnStartUninstallListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomProgressBarMove;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupWindows.ChangeTabImpl;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.AppManagerFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem.OnExpendViewOpen;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem.OnUninstallCheckChangeListener;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Although named an activity, it is a fragment. It implements three callback interfaces so that
 * the auto-uninstall prompt, the root request and the dialogs can all report back to this one
 * object.
 */
public class AppUninstallActivity extends AppManagerFragment implements OnStartUninstallListener,OnRootListenerInter,IDialogClickListener
{

    private static final String TAG = "AppUninstallActivity";
    /**
     * Sort keys accepted by setComparatorType: 1 orders by the stored pinyin letter, 2 orders by
     * APK size with the largest first.
     */
    public static final int COMPARATOR_TYPE_FIRSTLETTER = 1;
    public static final int COMPARATOR_TYPE_SIZE = 2;
    /**
     * Request codes passed in DialogParam; onClick switches on them to tell the confirm dialog (3)
     * from the batch progress dialog (2).
     */
    private static final int UNINSTALL_DIALOG_REQUEST = 3;
    private static final int AUTO_UNINSTALL_REQUEST = 2;//请求自动卸载Dialog的requestCode
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the fragment is
     * created and after it is destroyed.
     */
    private static AppUninstallActivity instance = null;

    private View mRootView = null;
    private ListView mListView = null;
    private AppUninstallAdapter mAppUninstallAdapter = null;
    private TextView mCheckedNumView = null;
    private OnUninstallCheckChangeListener mOnCheckedChangeListener = null;
    private CheckBox mAllCheckBox = null;
    private View mAllCheckBoxContainer = null;
    private OnCheckedChangeListener mAllCheckedChangeListener = null;
    private Button mBatchBt = null;
    private OnClickListener mClickListener = null;
    private AppEventListener mAppEventListener = null;
    /**
     * Current sort key; it is copied into mCurComparator, and getIndexOfBean relies on the list
     * being sorted with that same comparator.
     */
    private int mComparatorType = COMPARATOR_TYPE_FIRSTLETTER;
    private ListAppBeanComparator mCurComparator = null;
    /**
     * Backing list built by initAdapter and handed to the adapter; the adapter's checked positions
     * are indexes into this list, so its order must not change without clearing the checks.
     */
    private ArrayList<ListAppBean> mAppBeanList = null;
    /**
     * Guards initData so that only one load runs; it is reset only when loading throws.
     */
    private boolean mIsInitData = false;
    private OnExpendViewOpen mOnExpendViewOpen = null;
    private int mScreenHeight = 0;
    private int mMainTabH = 0;

    // 批量卸载
    private AppUninstallManager mAppUninstallManager = null;
    private Dialog mBatchUninstallDialog = null;
    private TextView mUninstallingMsg = null;
    private ProgressBar mUninstallProgressBar = null;
    private CustomProgressBarMove mProgressBarMove = null;
    private AppUninstallManager.OnResultListener mResultListener = null;
    /**
     * Becomes true only when showNoAppTip has displayed the empty state.
     */
    private boolean mHasLoadData = false;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initAppEventListener();
        // The listener must exist before it is registered, so initAppEventListener runs first; it
        // is unregistered in onDestroy.
        CAppEventReceiver.registerAppEventLisener(mAppEventListener);
        instance = this;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is cached, so on later calls the same hierarchy is returned with its
        // listeners and adapter still attached, and nothing is inflated twice.
        if (mRootView == null)
        {
            mRootView = inflater.inflate(R.layout.app_uninstall_layout, container, false);

            mListView = (ListView) mRootView.findViewById(android.R.id.list);
            // 增加footerView占位
            View footerView = inflater.inflate(R.layout.upgrade_footview, null, false);
            // The footer only takes up space at the end of the list so the last rows can scroll
            // clear of whatever covers the bottom of the screen.
            mListView.addFooterView(footerView);
            mListView.setFooterDividersEnabled(false);

            mBatchBt = (Button) mRootView.findViewById(R.id.batch_uninstall);
            mCheckedNumView = (TextView) mRootView.findViewById(R.id.check_num);
            mAllCheckBoxContainer = mRootView.findViewById(R.id.all_checkbox_container);
            mAllCheckBox = (CheckBox) mAllCheckBoxContainer.findViewById(R.id.all_check);
            // The box itself ignores taps; taps land on its container, whose click handler flips
            // it, and that flip fires mAllCheckedChangeListener.
            mAllCheckBox.setClickable(false);
            updateCheckedStatue();
            initAllOnCheckChangeListener();
            mAllCheckBox.setOnCheckedChangeListener(mAllCheckedChangeListener);

            initClickListener();
            mBatchBt.setOnClickListener(mClickListener);
            mAllCheckBoxContainer.setOnClickListener(mClickListener);

            // Loading, empty and retry views start hidden; initData and the show methods switch
            // between them later.
            mRootView.findViewById(R.id.downloading_view).setVisibility(View.GONE);
            View retryView = mRootView.findViewById(R.id.download_retry);
            retryView.setVisibility(View.GONE);
            Button retryMoreBtn = (Button) retryView.findViewById(R.id.retry_more_btn);
            // The retry view doubles as the empty-list tip shown by showNoAppTip; its button
            // reports a tab-show event and moves the parent's main tab to index 2, but only when
            // the hosting activity's parent implements ChangeTabImpl.
            retryMoreBtn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (getActivity() != null)
                    {
                        Activity parent = getActivity().getParent();

                        if (parent != null && parent instanceof ChangeTabImpl)
                        {
                            KInfocHelper.sendTabShow("1_" + getString(R.string.tab1_catalog) + "(" + getString(R.string.tab2_manage_uninstall) + ")");
                            ((ChangeTabImpl) parent).setMainTabCurrentTab(2);
                        }
                    }
                }
            });
        }
        return mRootView;
    }

    public void onResume()
    {
        super.onResume();
        // Redraws the rows on return, because install state or sizes may have changed while the
        // fragment was hidden.
        if (mAppUninstallAdapter != null)
        {
            mAppUninstallAdapter.notifyDataSetChanged();
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
        if (mAppEventListener != null)
        {
            CAppEventReceiver.unregisterAppEventLisener(mAppEventListener);
            mAppEventListener = null;
        }
        if (mAppUninstallAdapter != null)
        {
            mAppUninstallAdapter.clear();
            mAppUninstallAdapter = null;
        }
        // mListView is used here without a null check, so onDestroy expects onCreateView to have
        // run first.
        mListView.setAdapter(null);
        mListView = null;
        mRootView = null;
        // Clears the static record of the expanded row so that it does not outlive this list.
        AppUninstallItem.clearExpendItem();
        instance = null;
    }

    public void initData()
    {
        // Runs only when no adapter exists and no load is in progress, so repeated calls while
        // loading, or after loading has finished, do nothing.
        if (mAppUninstallAdapter == null && !mIsInitData)
        {
            mIsInitData = true;
            showLoading();
            UiInstance.getInstance().postRunnableToHandler(new Runnable()
            {

                public void run()
                {
                    // Querying installed packages and reading APK sizes happens on a new thread;
                    // only the adapter hookup is posted back through the UiInstance handler.
                    new Thread()
                    {

                        public void run()
                        {
                            try
                            {
                                initAdapter();
                                UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        // The view may have been destroyed while loading, which
                                        // nulls mListView, so the adapter is attached only if the
                                        // list still exists.
                                        if (mListView != null)
                                        {
                                            mListView.setAdapter(mAppUninstallAdapter);
                                            showContent();
                                            if (mAppBeanList == null || mAppBeanList.size() <= 0)
                                            {
                                                showNoAppTip();
                                            }
                                        }

                                    }
                                }, 20);

                            }
                            catch (Exception e)
                            {
                                // Clearing the flag lets a later initData call try the whole load
                                // again.
                                mIsInitData = false;
                                Log.printStackTrace(TAG, e);
                            }
                        }

                    }.start();
                }
            });
        }
    }

    /**
     * Does nothing until the adapter exists or when the key is unchanged. After a resort, row
     * positions change, so every check is cleared and any expanded row is collapsed; stale
     * positions would otherwise select the wrong apps.
     */
    public void setComparatorType(final int type)
    {
        if (mAppUninstallAdapter != null)
        {
            if (mComparatorType != type)
            {
                mComparatorType = type;
                mCurComparator.setComparatorType(mComparatorType);
                UiInstance.getInstance().postRunnableToHandler(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Collections.sort(mAppBeanList, mCurComparator);
                        mAppUninstallAdapter.makeAllUnChecked();
                        updateCheckedStatue();
                        AppUninstallItem.clearExpendItem();
                        mAppUninstallAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread from initData. It fills the list, computes each entry's letter and
     * size, sorts, and then builds the adapter with the item listeners. The adapter is created
     * last, so the null checks elsewhere see it only once its data is ready.
     */
    private void initAdapter()
    {
        mAppBeanList = new ArrayList<ListAppBean>();
        // The 1 passed here is a mode flag whose meaning lives in AppGetManager.
        AppGetManager.getListAppBeanInfo(mAppBeanList, 1, getActivity());
        setFirstLetterAndSize(mAppBeanList);
        mCurComparator = new ListAppBeanComparator(mComparatorType);
        Collections.sort(mAppBeanList, mCurComparator);
        mAppUninstallAdapter = new AppUninstallAdapter(getActivity(), mAppBeanList);
        initItemListeners();
        mAppUninstallAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mAppUninstallAdapter.setOnExpendViewOpenListener(mOnExpendViewOpen);
    }

    private void initItemListeners()
    {
        // An item checkbox stores its state by position in the adapter and then refreshes the
        // counter, the select-all box and the batch button.
        mOnCheckedChangeListener = new OnUninstallCheckChangeListener()
        {

            @Override
            public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position)
            {
                if (mAppUninstallAdapter != null)
                {
                    mAppUninstallAdapter.setItemChecked(position, isChecked);
                    updateCheckedStatue();
                }
            }
        };
        Resources res = getResources();
        mScreenHeight = res.getDisplayMetrics().heightPixels;
        mMainTabH = res.getDimensionPixelOffset(R.dimen.tabmain_height);
        // When a row expands by height pixels, the list scrolls just enough to keep the expanded
        // part above the main tab bar. For example, a row bottom at 1500, height 300 and tabTop
        // 1700 give distance 100, so the list scrolls by 100 px. A distance of 0 or less means it
        // already fits, and no scroll happens.
        mOnExpendViewOpen = new OnExpendViewOpen()
        {

            @Override
            public void onExpendViewOpen(View view, int positon, int height)
            {
                if (mAppUninstallAdapter != null && mListView != null)
                {
                    View curView = view;
                    Rect rect = new Rect();
                    curView.getGlobalVisibleRect(rect);
                    int distance = rect.bottom + height - MainTabActivity.tabTop;
                    if (distance > 0)
                    {
                        mListView.smoothScrollBy(distance, 0);
                    }
                }
            }
        };
    }

    private void initClickListener()
    {
        mClickListener = new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int id = v.getId();

                switch (id)
                {
                // Turns the checked positions into the matching beans, clears their auto-uninstall
                // mark, and passes them as the dialog message; the user's answer comes back to
                // onClick with UNINSTALL_DIALOG_REQUEST.
                case R.id.batch_uninstall:
                    ArrayList<Integer> checkedList = mAppUninstallAdapter.getCheckedList();
                    int size = checkedList.size();
                    ArrayList<BaseQueue> appBeanList = new ArrayList<BaseQueue>(size);
                    ListAppBean appBean;

                    for (int i = 0; i < size; i++)
                    {
                        appBean = mAppBeanList.get(checkedList.get(i));
                        appBean.setIsAtuoUninstalling(false);
                        appBeanList.add(appBean);// 返回的是ListAppBean的引用
                    }
                    getUninstallDialog(appBeanList);

                    break;

                // The container carries the taps for the unclickable select-all box; flipping it
                // triggers mAllCheckedChangeListener.
                case R.id.all_checkbox_container:
                    mAllCheckBox.setChecked(!mAllCheckBox.isChecked());
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Root path: any running manager is stopped and replaced, the progress dialog is created or
     * reused, and it starts at step 1. With 4 apps, the text reads 1/4, the bar is set to 100 / 4
     * = 25 and the animation goes to 0.25. Processing starts 1200 ms later through handelQueue,
     * and progress then arrives through mResultListener.
     */
    private void autoBatchUninstall(final ArrayList<BaseQueue> appBeanList)
    {
        if (appBeanList != null)
        {
            if (mAppUninstallManager != null)
            {
                mAppUninstallManager.Stop();
                mAppUninstallManager = null;
            }

            if (mAppUninstallManager == null)
            {
                mAppUninstallManager = new AppUninstallManager();
            }
            if (mBatchUninstallDialog == null)
            {
                mBatchUninstallDialog = getBatchUninstallDialog();
                // No dialog can be built when there is no top activity or it is finishing; in that
                // case the batch is not started at all.
                if (mBatchUninstallDialog == null)
                {
                    return;
                }
                mBatchUninstallDialog.show();
            }
            else
            {
                mBatchUninstallDialog.show();
            }
            int size = appBeanList.size();
            mUninstallingMsg.setText(getString(R.string.uninstalling_tips, "1/" + size));
            mUninstallProgressBar.setProgress(100 / size);
            mProgressBarMove.startAnim(getActivity(), mUninstallProgressBar.getProgress() / 100f);
            UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable()
            {

                @Override
                public void run()
                {
                    if (mAppUninstallManager != null)
                    {
                        initResultListener();
                        mAppUninstallManager.setResultListener(mResultListener);
                        mAppUninstallManager.handelQueue(appBeanList, getActivity().getApplicationContext());
                    }
                }
            }, 1200);
        }
    }

    /**
     * Non-root path: each ListAppBean entry gets its own CAppTask.uninstallApp call with its
     * package name, and null or other BaseQueue entries are skipped. Nothing runs if the fragment
     * is detached from its activity.
     */
    private void sysBatchUninstall(ArrayList<BaseQueue> appBeanList)
    {
        if (appBeanList != null)
        {
            Activity activity = getActivity();

            if (activity != null)
            {
                Context context = activity.getApplicationContext();
                int size = appBeanList.size();
                for (int i = 0; i < size; i++)
                {
                    BaseQueue baseQueue = appBeanList.get(i);
                    if (baseQueue != null)
                    {
                        if (baseQueue instanceof ListAppBean)
                        {
                            CAppTask.uninstallApp(context, ((ListAppBean) baseQueue).getPkname());
                        }
                    }
                }
            }
        }
    }

    private void initAllOnCheckChangeListener()
    {
        mAllCheckedChangeListener = new OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Before the adapter exists there is nothing to select, so a checked state is
                // undone at once. That nested setChecked(false) fires this listener again with
                // false, which does nothing.
                if (mAppUninstallAdapter == null)
                {
                    if (isChecked)
                    {
                        mAllCheckBox.setChecked(false);
                    }
                }
                else
                {

                    if (isChecked)
                    {
                        mAppUninstallAdapter.makeAllChecked();
                    }
                    else
                    {
                        mAppUninstallAdapter.makeAllUnChecked();
                    }
                    updateCheckedStatue();
                }
            }
        };
    }

    /**
     * Broadcast handler for package changes. Both branches post their work through the UiInstance
     * handler, and both do nothing until the adapter exists.
     */
    private void initAppEventListener()
    {
        mAppEventListener = new AppEventListener()
        {

            @Override
            public void onAppEvent(Intent intent, String action, String packageName)
            {
                final String pkName = packageName;
                if (Intent.ACTION_PACKAGE_ADDED.equals(action))
                {
                    UiInstance.getInstance().postRunnableToHandler(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mAppUninstallAdapter != null)
                            {
                                boolean add = false;
                                try
                                {
                                    // Only apps without FLAG_SYSTEM are added. A package that
                                    // cannot be found is skipped, because add stays false.
                                    ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(pkName, 0);
                                    int system = appInfo.flags & ApplicationInfo.FLAG_SYSTEM;
                                    // 如果不是系统应用 才加入列表
                                    if (system != ApplicationInfo.FLAG_SYSTEM)
                                    {
                                        add = true;
                                    }
                                }
                                catch (NameNotFoundException e)
                                {

                                }

                                if (add)
                                {
                                    ListAppBean appBean = new ListAppBean();
                                    AppGetManager.getListAppBeanFromPkgName(appBean, pkName, getActivity());

                                    setFirstLetterAndSize(appBean);
                                    // The new bean gets its letter and size first, because
                                    // getIndexOfBean compares it with the current comparator to
                                    // find where to insert it.
                                    int index = getIndexOfBean(appBean);

                                    if (mAppUninstallAdapter != null)
                                    {
                                        mAppUninstallAdapter.insert(appBean, index);
                                    }
                                    showContent();
                                }
                            }
                        }
                    });
                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
                {
                    UiInstance.getInstance().postRunnableToHandler(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mAppUninstallAdapter != null && mAppBeanList != null)
                            {
                                // The position is looked up by package name and range-checked
                                // against the backing list, so a package that is not listed, such
                                // as a system app, is ignored.
                                int index = mAppUninstallAdapter.getAppBeanIndexFromPkName(pkName);
                                if (index >= 0 && index < mAppBeanList.size())
                                {
                                    ListAppBean appBean = mAppBeanList.get(index);
                                    if (appBean != null && mAppUninstallAdapter != null)
                                    {
                                        mAppUninstallAdapter.remove(appBean, index);
                                        // The auto-uninstall mark decides whether removal gets its
                                        // own toast naming the app; the batch paths clear the mark
                                        // when they queue beans.
                                        if (appBean.isAtuoUninstalling())
                                        {
                                            Toast.makeText(getActivity(), getString(R.string.auto_uninstall_over, appBean.getName()), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // The removed row may have been checked, so the counter and
                                    // the select-all box are refreshed; an emptied list switches
                                    // to the empty-state tip.
                                    updateCheckedStatue();
                                    if (mAppUninstallAdapter != null && mAppUninstallAdapter.getCount() <= 0)
                                    {
                                        showNoAppTip();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Binary search for the insert position in the sorted mAppBeanList, using mCurComparator. On
     * an equal key it stops at that element. Otherwise the position is just after the last middle
     * if the new bean compared greater, else at it. For example, with sizes [90, 50, 10] sorted by
     * size and a new size of 30, the search compares at index 1 (result 1, left 2) and then at
     * index 2 (result -1, right 1), giving index 2. An empty list or a null bean gives 0. The loop
     * is capped at 120 passes.
     */
    private int getIndexOfBean(ListAppBean appBean)
    {
        int index = 0;
        if (!(appBean == null || mAppBeanList == null))
        {
            int left = 0, middle = 0, result = 0;
            int size = mAppBeanList.size();
            int right = size - 1;
            int count = 0;
            int maxLoop = 120;
            ListAppBean middleBean = null;
            while (left <= right)
            {
                if (count >= maxLoop)
                {
                    break;
                }
                count++;
                middle = (right + left) / 2;
                middleBean = mAppBeanList.get(middle);
                result = mCurComparator.compare(appBean, middleBean);// 如果bean大于middleBean
                if (result > 0)
                {
                    left = middle + 1;
                }
                else if (result < 0)
                {
                    right = middle - 1;
                }
                else
                {
                    break;
                }
            }
            if (result > 0)
            {
                index = middle + 1;
            }
            else
            {
                index = middle;
            }
            // Clamps the result to 0..size so that insert never receives an out-of-range index.
            if (index < 0)
            {
                index = 0;
            }
            else if (index > size)
            {
                index = size;
            }
        }
        return index;
    }

    /**
     * Keeps the counter, the select-all box and the batch button in line with the adapter's
     * checks. With no adapter, both counts are 0.
     */
    private void updateCheckedStatue()
    {
        int checkedNum = 0;
        int allNum = 0;
        if (mAppUninstallAdapter != null)
        {
            checkedNum = mAppUninstallAdapter.getCheckedNum();
            allNum = mAppUninstallAdapter.getCount();
        }
        mCheckedNumView.setText("(" + checkedNum + ")");
        if (checkedNum != allNum && mAllCheckBox.isChecked())
        {
            // The listener is detached while the box is set from code. Otherwise unchecking one
            // row in a fully checked list would fire makeAllUnChecked and clear every row.
            mAllCheckBox.setOnCheckedChangeListener(null);
            mAllCheckBox.setChecked(false);
            mAllCheckBox.setOnCheckedChangeListener(mAllCheckedChangeListener);
        }
        else if (checkedNum > 0 && checkedNum == allNum && !mAllCheckBox.isChecked())
        {
            mAllCheckBox.setOnCheckedChangeListener(null);
            mAllCheckBox.setChecked(true);
            mAllCheckBox.setOnCheckedChangeListener(mAllCheckedChangeListener);
        }

        // Batch uninstall is allowed only when at least one app is checked.
        if (checkedNum > 0)
        {
            mBatchBt.setEnabled(true);
        }
        else
        {
            mBatchBt.setEnabled(false);
        }
    }

    private void setFirstLetterAndSize(ArrayList<ListAppBean> beanList)
    {
        if (beanList != null)
        {
            ListAppBean appBean;
            int size = beanList.size();
            for (int i = 0; i < size; i++)
            {
                appBean = beanList.get(i);
                setFirstLetterAndSize(appBean);
            }
        }
    }

    /**
     * Stores the pinyin of the app name as its sort letter and the length of its source APK file
     * as its size. File.length returns 0 for a missing file, so such apps sort as the smallest.
     */
    private void setFirstLetterAndSize(ListAppBean appBean)
    {
        if (appBean != null)
        {
            String name = appBean.getName();
            appBean.setFirstLetter(PinYinUtil.getPinYin(name));
            String filePath = appBean.getSoureApkUrl();
            appBean.getSizeInt();
            if (filePath != null)
            {
                File file = new File(filePath);
                long len = file.length();
                appBean.setSize(len);

            }
        }
    }

    /**
     * One comparator whose key can change in place; setComparatorType changes it before resorting,
     * and getIndexOfBean uses it too, so inserts follow the current order.
     */
    private class ListAppBeanComparator implements Comparator<ListAppBean>
    {
        private int mType = COMPARATOR_TYPE_FIRSTLETTER;

        public ListAppBeanComparator(int type)
        {
            mType = type;
        }

        @Override
        public int compare(ListAppBean lhs, ListAppBean rhs)
        {
            int result = 0;
            switch (mType)
            {
            case COMPARATOR_TYPE_FIRSTLETTER:
                result = compareFirstLetter(lhs, rhs);
                break;
            case COMPARATOR_TYPE_SIZE:
                result = compareSize(lhs, rhs);
                break;
            default:
                break;
            }

            return result;
        }

        public void setComparatorType(int type)
        {
            mType = type;
        }

        /**
         * Compares the stored pinyin strings, ignoring case. A null bean sorts first, and a null
         * letter sorts after a non-null one only when the right-hand letter is null. When the left
         * letter is null and the right is not, order keeps its initial -1.
         */
        private int compareFirstLetter(ListAppBean lhs, ListAppBean rhs)
        {
            int order = -1;
            if (lhs == null && rhs == null)
            {
                order = 0;
            }
            else if (lhs == null && rhs != null)
            {
                order = -1;
            }
            else if (lhs != null && rhs == null)
            {
                order = 1;
            }
            else
            {
                String lLetter = lhs.getFirstLetter();
                String rLetter = rhs.getFirstLetter();
                if (rLetter == null)
                {
                    order = lLetter == null ? 0 : 1;
                }
                else if (lLetter != null)
                {
                    order = lLetter.compareToIgnoreCase(rLetter);
                }
            }
            return order;
        }

        /**
         * 比较App的大小后进行逆序
         */
        private int compareSize(ListAppBean lhs, ListAppBean rhs)
        {
            // Null beans sort first. A larger size returns -1, so sorting puts the largest apps at
            // the top; equal sizes return 0.
            int order = 0;
            if (lhs == null && rhs == null)
            {
                order = 0;
            }
            else if (lhs == null && rhs != null)
            {
                order = -1;
            }
            else if (lhs != null && rhs == null)
            {
                order = 1;
            }
            else
            {
                long lSize = lhs.getSizeInt();
                long rSize = rhs.getSizeInt();

                if (lSize > rSize)
                {
                    order = -1;
                }
                else if (lSize < rSize)
                {
                    order = 1;
                }
            }
            return order;
        }
    }

    /**
     * These three methods switch among loading, list and empty/retry states by toggling the same
     * four views.
     */
    private void showLoading()
    {
        if (mRootView != null)
        {
            mRootView.findViewById(R.id.downloading_view).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.uninstall_title).setVisibility(View.GONE);
            mRootView.findViewById(android.R.id.list).setVisibility(View.GONE);
            mRootView.findViewById(R.id.download_retry).setVisibility(View.GONE);
        }
    }

    private void showContent()
    {
        if (mRootView != null)
        {
            mRootView.findViewById(R.id.uninstall_title).setVisibility(View.VISIBLE);

            mRootView.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.downloading_view).setVisibility(View.GONE);
            mRootView.findViewById(R.id.download_retry).setVisibility(View.GONE);
        }
    }

    private void showNoAppTip()
    {
        if (mRootView != null)
        {
            mRootView.findViewById(R.id.downloading_view).setVisibility(View.GONE);
            mRootView.findViewById(R.id.uninstall_title).setVisibility(View.GONE);
            mRootView.findViewById(android.R.id.list).setVisibility(View.GONE);
            mRootView.findViewById(R.id.download_retry).setVisibility(View.VISIBLE);
            // Reports that the uninstall tab was shown empty, and reuses the retry view's message
            // for the no-third-party-app text.
            KInfocHelper.sendTabShow("2_" + getString(R.string.tab1_manage) + "_" + getString(R.string.tab2_manage_uninstall) + "(" + getString(R.string.empty) + ")");

            TextView tipTextView = (TextView) mRootView.findViewById(R.id.retry_msg_tx);
            if (tipTextView != null)
            {
                tipTextView.setText(R.string.no_thrid_app);
            }
            mHasLoadData = true;
        }
    }

    /**
     * Inflates the progress dialog on the top activity and keeps its message, bar and animation
     * views in fields, which autoBatchUninstall and the result listener update. The request code
     * routes the discontinue button to onClick; setCancelable(false) keeps the back key from
     * closing it.
     */
    private Dialog getBatchUninstallDialog()
    {
        Dialog dialog = null;
        Activity activity = UiInstance.getInstance().getTopActivity();

        if (activity != null)
        {
            if (!activity.isFinishing())
            {
                View dialogView = View.inflate(activity, R.layout.uninstall_dialog_layout, null);
                mUninstallingMsg = (TextView) dialogView.findViewById(R.id.uninstalling_msg);
                mUninstallingMsg.setIncludeFontPadding(true);
                mUninstallProgressBar = (ProgressBar) dialogView.findViewById(R.id.uninstallProgressBar);
                mProgressBarMove = (CustomProgressBarMove) dialogView.findViewById(R.id.progressBarMove);
                Button discontinueBtn = (Button) dialogView.findViewById(R.id.discontinue_btn);

                DialogParam dialogParam = new DialogParam();
                dialogParam.requestCode = AUTO_UNINSTALL_REQUEST;
                dialog = DialogUtil.getBatchUninstallDialog(discontinueBtn, mUninstallProgressBar, mProgressBarMove, this, dialogView, dialogParam);
                dialog.setCancelable(false);
            }
        }
        return dialog;
    }

    /**
     * Confirm dialog whose message is the list of beans to remove; onClick gets that list back
     * with UNINSTALL_DIALOG_REQUEST. It shows nothing if there is no top activity or that activity
     * is finishing.
     */
    private void getUninstallDialog(ArrayList<BaseQueue> appBeanList)
    {
        Activity activity = UiInstance.getInstance().getTopActivity();
        if (activity != null)
        {
            if (!activity.isFinishing())
            {
                DialogParam dialogParam = new DialogParam();
                dialogParam.title = activity.getString(R.string.uninstall_batch_title);
                dialogParam.content = activity.getString(R.string.uninstall_batch_tips, String.valueOf(appBeanList.size()));
                dialogParam.lButtonText = activity.getString(R.string.bt_cancel);
                dialogParam.rButtonText = activity.getString(R.string.bt_ok);
                dialogParam.message = appBeanList;
                dialogParam.requestCode = UNINSTALL_DIALOG_REQUEST;
                DialogUtil.showDialog(activity, dialogParam, this);
            }
        }
    }

    /**
     * Created once and reused by every batch. Both callbacks turn the zero-based curIndex into a
     * one-based count and post their UI work through the UiInstance handler.
     */
    private void initResultListener()
    {
        if (mResultListener == null)
        {
            mResultListener = new AppUninstallManager.OnResultListener()
            {

                public void onPreUninstall(final int totalNum, int curIndex)
                {
                    final int total = totalNum;
                    // For total 4 and curIndex 1, the text reads 2/4, the bar is set to 2 * 100 /
                    // 4 = 50 and the animation goes to 0.5.
                    final int hasDone = curIndex + 1;
                    UiInstance.getInstance().postRunnableToHandler(new Runnable()
                    {
                        public void run()
                        {
                            if (mUninstallingMsg != null)
                            {
                                mUninstallingMsg.setText(getString(R.string.uninstalling_tips, (hasDone + "/" + total)));
                                mUninstallProgressBar.setProgress(hasDone * 100 / total);
                                if (getActivity() != null && !getActivity().isFinishing())
                                {
                                    mProgressBarMove.startAnim(getActivity(), mUninstallProgressBar.getProgress() / 100f);
                                }
                            }
                        }
                    });
                }

                public void onResult(int totalNum, int curIndex, boolean status)
                {
                    final int total = totalNum;
                    final int hasDone = curIndex + 1;
                    UiInstance.getInstance().postRunnableToHandler(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Only the last result closes the dialog. With total 5 and 3
                            // successes, the toast reports 3 succeeded and 2 failed; if all 5
                            // succeed, it shows the finished message instead.
                            if (hasDone == total)
                            {
                                mBatchUninstallDialog.dismiss();
                                int successNum = mAppUninstallManager.getSuccessNum();
                                if (successNum == total)
                                {
                                    Toast.makeText(getActivity(), getString(R.string.uninstall_finish, total), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), getString(R.string.uninstall_result, successNum, total - successNum), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            };
        }
    }

    @Override
    public void onStartUninstall(ListAppBean appBean)
    {
    }

    @Override
    public void onStartSysUninstall(ListAppBean appBean)
    {
    }

    /**
     * Called back by AutoUninstaller, which onClick creates with this as its listener, when the
     * user picks the root batch path.
     */
    @Override
    public void onStartUninstallList(ArrayList<BaseQueue> queueList)
    {
        if (queueList != null)
        {
            autoBatchUninstall(queueList);
        }
    }

    /**
     * The AutoUninstaller callback for the per-package system path.
     */
    @Override
    public void onStartSysUninstallList(ArrayList<BaseQueue> queueList)
    {
        if (queueList != null)
        {
            sysBatchUninstall(queueList);
        }
    }

    /**
     * Result of the root request made with EnterRoot in onClick. The batch is rebuilt from the
     * current checked positions. On success, the state is saved, the root flag is set and the
     * queue starts 1200 ms later; on failure, both are cleared and each app goes through the
     * system path instead.
     */
    @Override
    public void onRootListener(int resultCode)
    {
        ArrayList<Integer> checkedList = mAppUninstallAdapter.getCheckedList();
        if (checkedList != null && mAppBeanList != null && mAppBeanList.size() > 0)
        {
            int size = checkedList.size();
            final ArrayList<BaseQueue> appBeanList = new ArrayList<BaseQueue>(size);
            ListAppBean appBean;
            for (int i = 0; i < size; i++)
            {
                appBean = mAppBeanList.get(checkedList.get(i));
                appBean.setIsAtuoUninstalling(false);
                appBeanList.add(appBean);// 返回的是ListAppBean的引用
            }
            // 0: 获取root成功, 1: 获取root失败
            if (resultCode == 0)
            {
                AppMarketSharePreferences.saveAutoInstallState(true);
                CConstant.isGetRoot = true;
                UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (appBeanList != null && appBeanList.size() > 0)
                        {
                            autoBatchUninstall(appBeanList);
                        }
                    }
                }, 1200);
            }
            else if (resultCode == 1)
            {
                AppMarketSharePreferences.saveAutoInstallState(false);
                CConstant.isGetRoot = false;
                UiInstance.getInstance().postRunnableToHandler(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (appBeanList != null && appBeanList.size() > 0)
                        {
                            sysBatchUninstall(appBeanList);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(ClickButton action, Object message, int requestCode)
    {
        ArrayList<BaseQueue> appBeanList = null;
        switch (requestCode)
        {
        case UNINSTALL_DIALOG_REQUEST:
            // The dialog gives back as an Object the list that getUninstallDialog stored as its
            // message, so it is cast back here.
            if (message instanceof ArrayList<?>)
            {
                appBeanList = (ArrayList<BaseQueue>) message;
            }
            if (appBeanList != null)
            {
                switch (action)
                {
                case right:
                    // Confirm choice. A rooted device without granted root shows the
                    // auto-uninstall prompt, if the stored preference allows it, and the prompt
                    // answers through onStartUninstallList or onStartSysUninstallList. If root was
                    // granted earlier but its service is not running, root is requested again and
                    // the answer goes to onRootListener. Otherwise, the queue runs directly with
                    // root, or each app goes through the system path.
                    if (SSuExecUtil.IsMobileRoot() && !CConstant.isGetRoot && AppMarketSharePreferences.getPopAutoUninstallTipsBatch())
                    {
                        AutoUninstaller autoUninstaller = new AutoUninstaller(appBeanList, this, this);
                        autoUninstaller.show(null);
                    }
                    else if (CConstant.isGetRoot)
                    {
                        if (!SSuExecUtil.getRootService())
                        {
                            SSuExecUtil.getInstance().EnterRoot(this, getActivity());
                        }
                        else
                        {
                            autoBatchUninstall(appBeanList);
                        }
                    }
                    else
                    {
                        sysBatchUninstall(appBeanList);
                    }
                    break;
                // Matches the discontinue button's handling: it reports the count removed so far,
                // then detaches the result listener before stopping, so that no later result can
                // touch the dialog.
                case single:
                    if (mAppUninstallManager != null)
                    {
                        Toast.makeText(getActivity(), getString(R.string.uninstall_stop, mAppUninstallManager.getSuccessNum()), Toast.LENGTH_SHORT).show();
                        mAppUninstallManager.setResultListener(null);
                        mAppUninstallManager.Stop();
                        mAppUninstallManager = null;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        // Discontinue button of the progress dialog. It stops the running queue and reports how
        // many apps were removed before the stop.
        case AUTO_UNINSTALL_REQUEST:
            if (mAppUninstallManager != null)
            {
                Toast.makeText(getActivity(), getString(R.string.uninstall_stop, mAppUninstallManager.getSuccessNum()), Toast.LENGTH_SHORT).show();
                mAppUninstallManager.setResultListener(null);
                mAppUninstallManager.Stop();
                mAppUninstallManager = null;
            }
            break;
        default:
            break;
        }
    }

    public static AppUninstallActivity getInstance()
    {
        return instance;
    }

    /**
     * True before the list has been built, as well as when it holds no apps.
     */
    public boolean isEmpty()
    {
        return (mAppBeanList == null || mAppBeanList.size() <= 0) ? true : false;
    }

    public boolean hasLoadData()
    {
        return mHasLoadData;
    }
}
