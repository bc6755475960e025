/*
 * Abstract fragment base that requires every subclass to provide an initData refresh hook.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import android.support.v4.app.Fragment;

public abstract class AppManagerFragment extends Fragment {

    // 这里代表这个fragment初始化完毕的时候通知刷新数据，有可能多次调用
    public abstract void initData();

}
