package com.drarivik.ShouJiKong.AndroidDaemon.logic.applist;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;

/**
 * 切换回调
 */
public interface ToggleCallback {

    /**
     * 禁用某个软件
     *
     * @param app 应用描述
     */
    void disableApp(ListAppBean app);

    /**
     * 禁用一组任务
     *
     * @param queues 任务
     */
    void disableQueues(ArrayList<BaseQueue> queues);

    /**
     * 启用某个软件
     *
     * @param app 应用描述
     */
    void enableApp(ListAppBean app);

    /**
     * 启用一组任务
     *
     * @param queues 任务
     */
    void enableQueues(ArrayList<BaseQueue> queues);

}
