/*
 * Maps an action id to a new AppMsg subclass instance that carries the caller's view id, action id
 * and send data. Several ids share one class, which then tells them apart by the action id it was
 * given. Unknown ids return null, so callers must check the result before use.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import java.util.HashMap;

/**
 * MsgFactory实现
 * 传入参数actionId,获取对应AppMsg类
 */
public class AppMsgFactory {

        /** 
     *  构造函数
     */
    public AppMsgFactory() 
    {
    }
    
    
     /** 
     * 获取对应msg
     * @param viewId
     * @param actionId
     * @param sendData
     * @return 
     */
    public static AppMsg createAppMsg(int viewId,int actionId, HashMap<String, Object> sendData) {
         // A new message object is built on every call, and nothing is cached or reused between
         // calls.
         AppMsg msg;
         switch (actionId) {
         case AppMsgActionId.GET_M_APP:
             msg = new GetAppMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_CATALOG_LIST:
             msg = new GetCatalogListMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_HOT_GAME_TOP_TEN_LIST:
         case AppMsgActionId.GET_M_HOT_APP_TOP_TEN_LIST:
         case AppMsgActionId.GET_M_SEARCH_LIST:
         case AppMsgActionId.GET_M_RECOMMENDTION_LIST:
         case AppMsgActionId.GET_M_RECOMMENDTION_ALLDOWNLOADLIST:
        case AppMsgActionId.GET_M_SUBCATELOG_DOWANLOAD:
             // All six list queries go to GetAppListMsg, each with its own action id.
             msg = new GetAppListMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_APP_DETAIL_RCMD_APP_LIST:
            // This class, like GetAppEverydayChoicenessListMsg, resets mActionId to its own fixed
            // id in its constructor.
            msg = new GetAppDetailRcmdAppListMsg(viewId, actionId,sendData);
            break;
         case AppMsgActionId.GET_M_HOME_PAGE:
             msg = new GetHomePageMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_QUICK_TIPS:
             msg = new GetQuickTipsMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_APP_EVERYDAY_CHOICENESS_LIST:
                msg = new GetAppEverydayChoicenessListMsg(viewId, actionId,sendData);
                break;
         case AppMsgActionId.GET_M_CATALOG_TAG_LIST:
             msg = new GetCatalogTagListMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_TAG_APP_LIST:
             msg = new GetTagAppListMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_SHOUJIKONG_CHECK_VERSION:
         case AppMsgActionId.GET_M_SELF_CHECK_ALARM:  
         case AppMsgActionId.GET_M_SELF_CHACK_HANDLER:
             // The three ids go to CheckVersionMsg, whose getUrl, handleData and getIsUseCache
             // accept exactly these three.
             msg = new CheckVersionMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_GAME_CATALOG_LIST:
         case AppMsgActionId.GET_M_APP_CATALOG_LIST:
             // Game and app catalog lists share one class, and the action id distinguishes them.
             msg = new GetGameOrAppCatalogListMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_NEEDLIST:
             msg = new GetNeedListMsg(viewId, actionId,sendData);
             break;
         case AppMsgActionId.GET_M_SEARCH_RECOMMEND:
             msg = new GetSearchRecommendMsg(viewId, actionId,sendData);
             break;
         default:
             // Any id not listed, for example 9, ends here with null.
             msg=null;
             break;
         }
         return msg;
    }
}
