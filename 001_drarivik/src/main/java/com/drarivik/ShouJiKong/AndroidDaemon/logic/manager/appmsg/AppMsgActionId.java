/*
 * Integer action ids that AppMsgFactory switches on to pick a message class. Message classes
 * switch on them again in getUrl, handleData and getIsUseCache. The values are unique but not
 * contiguous: 9, 12, 17, 18, 21, 22, 26, 27 and 29 are not defined here. A new id also needs a
 * case in AppMsgFactory.createAppMsg, which returns null for any id it does not list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

public class AppMsgActionId {
    //获取应用软件
    public static final int GET_M_APP=1;
    //获取应用详情目录列表
    public static final int GET_M_CATALOG_LIST=2;
    //获取热门游戏前十名列表
    public static final int GET_M_HOT_GAME_TOP_TEN_LIST=3;
    //获取热门应用前十名列表
    public static final int GET_M_HOT_APP_TOP_TEN_LIST=4;
    //获取搜索实际列表
    public static final int GET_M_SEARCH_LIST=5;
    //获取首页列表
    public static final int GET_M_HOME_PAGE=6;
    //获取快速指南
    public static final int GET_M_QUICK_TIPS=7;
    //检查手机控的版本
    public static final int GET_M_SHOUJIKONG_CHECK_VERSION=8;

    // 获取某个应用详情目录列表(游戏)
    public static final int GET_M_GAME_CATALOG_LIST = 13;
    //获取推荐tag列表
    public static final int GET_M_CATALOG_TAG_LIST=14;

    //获取TAG应用列表
    public static final int GET_M_TAG_APP_LIST=10;
    //获取首页推荐列表
    public static final int GET_M_RECOMMENDTION_LIST=11;
    //获取首页推荐下载列表
    public static final int GET_M_RECOMMENDTION_ALLDOWNLOADLIST=15;
    //获取搜索联想词列表
    public static final int GET_M_SEARCH_RECOMMEND=16;
    //获取hotneed页面的列表
    public static final int GET_M_NEEDLIST=19;
    //获取某个子目录的下载页面的列表
    public static final int GET_M_SUBCATELOG_DOWANLOAD = 20;
    //自检闹钟
    public static final int GET_M_SELF_CHECK_ALARM=23;
    //自检处理
    public static final int GET_M_SELF_CHACK_HANDLER=24;
    //获取某个应用详情目录列表(应用)
    public static final int GET_M_APP_CATALOG_LIST = 25;
    //获取详情推荐列表
    public static final int GET_M_APP_DETAIL_RCMD_APP_LIST=28;
    // 获取每日精选
    public static final int GET_M_APP_EVERYDAY_CHOICENESS_LIST = 30;
}
