/*
 * PullDownView calls onRefresh when the footer is tapped or more data is needed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

public interface RefreshListener {
    void onRefresh(); // 请求加载更多数据

}
