/*
 * Handles a tap on a home theme entry by branching on the bean's type. An app entry opens page 1
 * with an AppDetailParam, and a tag entry opens page 7 with a TopicAppParam. A url entry opens the
 * link when ScreenUtil.PACKAGE_NAME is installed, and otherwise opens a fixed detail page and
 * shows a toast. Each navigation passes a one-step MapPath labelled with the excellent string and
 * the parent of the context, so the context must be an Activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean.HomeBeanType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppParam;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.common.kinfoc.MapPath;
import com.drarivik.common.kinfoc.Path;

public final class HomeThemeClickListener implements View.OnClickListener {
    /**
     * 主题的数据
     */
    private HomeThemeBean bean;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 
     * 构造函数代码，接收主题相关的参数以及上下文
     */
    public HomeThemeClickListener(HomeThemeBean obj,  Context context){
        this.bean = obj;
        this.context = context;
    }

    @Override
    public void onClick(View v){
        if(bean.getType() == HomeBeanType.app){
            AppDetailParam param = new AppDetailParam();
            // The theme's sort index and rank become the detail page's position and list index.
            param.setPosition(bean.getSortIndex());
            param.setListIndex(bean.getRank());
            MapPath path=new MapPath();
            path.addPath(new Path( context.getString(R.string.excellent),11, 1));
            UiManager.getInstance().startActivity(1,1, param,path, ((Activity)context).getParent());
        }
        else if(bean.getType() == HomeBeanType.tag){
            TopicAppParam p = new TopicAppParam();
            // For tags, the sort index is reused as the topic id and the description as the topic
            // name.
            p.setTopicId(bean.getSortIndex());
            p.setTopicName(bean.getDescription());
            MapPath path=new MapPath();
            path.addPath(new Path(  context.getString(R.string.excellent),11, 1));
            UiManager.getInstance().startActivity(7,1, p,path, ((Activity)context).getParent());
        }
        else if(bean.getType() == HomeBeanType.url){
            KInfocReporter.reportTabShow("2_"+context.getString(R.string.excellent)+"_"+context.getString(R.string.special_body));
            if(AppUpgradeManager2.getInstance().isHasApp(ScreenUtil.PACKAGE_NAME)){
                // For url entries, the description holds the address to open.
                ScreenUtil.openUrl(context, bean.getDescription());
            }else{
                AppDetailParam param = new AppDetailParam();
                // Without that package, the fallback detail page uses position 10720, list index 1
                // and selected index -2. The toast below is shown whether or not the navigation
                // ran.
                param.setPosition(10720);
                param.setListIndex(1);
                param.setSelectedIndex(-2);
                if(context != null){
                    Activity dutyactivity=((Activity)context).getParent();
                    MapPath path=new MapPath();
                    path.addPath(new Path( context.getString(R.string.excellent),11, 1));
                    UiManager.getInstance().startActivity(1,1, param,path,dutyactivity);
                }
                BasicActivity.showToast(
                        context.getResources().getString(R.string.specialMsg) ,
                        Toast.LENGTH_SHORT);
            }
        }

    }

}
