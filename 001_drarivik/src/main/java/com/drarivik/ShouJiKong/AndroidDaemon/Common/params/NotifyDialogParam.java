/*
 * Package-private holder that groups an animation position, an integer id, an app list entry and a
 * popup callback into one object.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.params;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.DownloadAnimation;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;

/**
 * NormalAppAdapter通知类
 * */
public class NotifyDialogParam {
    DownloadAnimation.AnimationPosParam animationPosParam;
    int id;
    ListAppBean appBean;
    NormalAppAdapter.PopupWindowImpl impl;
}
