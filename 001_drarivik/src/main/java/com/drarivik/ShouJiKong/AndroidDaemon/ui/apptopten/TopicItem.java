/*
 * Renders one topic row: a picture and a summary title from a TopicBean. It inflates its layout on
 * construction. bindData shows a fixed no-image drawable when image display is off in the prefs
 * and the network type is 1 or 2. Otherwise it asks the shared ImageLoader for the picture chosen
 * by BitmapUtil.pickImageUrl, with a TopicIconBinder as the callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

public class TopicItem extends LinearLayout {

    private TextView titleText;

    private AppIconImageViewNew icon;

    /**
     * Set only by the one-argument constructor and null otherwise. When it is null, the page-id
     * lookup in bindData leaves belongId at -1.
     */
    private Context context;
	
    public TopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public TopicItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_app_topic, this);
        icon = (AppIconImageViewNew) findViewById(R.id.topic_item_icon);
        titleText = (TextView) findViewById(R.id.topic_item_name);
    }

    public final void bindData(TopicBean topicBean, Boolean async) {
    	AppIconImageViewNew appicon;
        appicon = (AppIconImageViewNew)icon;
        String iconUrl = BitmapUtil.pickImageUrl(topicBean);
        boolean loadAsync = async;
        if (!AppPrefs.isImgDisplay()
                && (ConnectionChangedReceiver.networkType == 1 || ConnectionChangedReceiver.networkType == 2)) {
            appicon.setImageResource(R.drawable.topic_icon_no_image);
        } else {
        	// count, which toTopics fills with the tag id, serves both as the view id and as the
        	// image key passed to the loader.
        	icon.setId(topicBean.count);
        	int belongId = -1;
        	if (context instanceof BasicActivity) {
        		belongId = ((BasicActivity) context).getPageId();
        	}
        	TopicIconBinder iconBinder = new TopicIconBinder(this, appicon, topicBean, belongId);
        	CachedBitmap cachedBitmap = ImageLoader.getInstance().loadImageById(belongId, 
        			iconUrl, topicBean.count, Cache.PIC_TYPE.APP_LIST_SMALL, iconBinder, loadAsync);
    		
        	// Null means no bitmap is at hand yet, so a placeholder is shown. A returned bitmap is
        	// drawn at once under the same key and page id.
        	if(cachedBitmap == null) {
        		icon.setImageResource(R.drawable.app_icon_placeholder);
        	}else {
        		appicon.loadImage(topicBean.count, cachedBitmap, belongId);
			}
        }
        appicon.setLevel(-1);

        String title = topicBean.summary;

        Logger.log("test", " type:"+topicBean.beanType+" positon:"+topicBean.status);
        if (title != null) {
            // Summaries over 12 characters are cut to their first 8 plus an ellipsis. A
            // 15-character text becomes 11 characters, while one of exactly 12 stays whole.
            if (title.length() > 12) {
                title = title.substring(0, 8) + "...";
            }
            titleText.setText(title);
        }
    }
}
