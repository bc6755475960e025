/*
 * Reports search-result clicks to KInfocHelper on top of the list behaviour inherited from
 * NormalAppAdapter. The search context (source, keyword and total result count) lives in static
 * fields, so every instance shares it, and setInfoc must be called before clicks for the reports
 * to carry it. Row clicks send action 1 and remember the clicked position. Button clicks send
 * action 2 with a one-based position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.common.kinfoc.MapPath;

public class SearchAppAdapter extends NormalAppAdapter {
	private static int mPosition;
	private static int mSource;
	private static String mKeyword;
	private static int mTotal;
	public SearchAppAdapter(Context mContext, MapPath mapPath,
			PopupWindowImpl mpipiWindowImpl) {
		super(mContext, mapPath, mpipiWindowImpl);
	}
	
	public static void setInfoc(int source,String keyword,int total){
		SearchAppAdapter.mSource = source;
		SearchAppAdapter.mKeyword = keyword;
		SearchAppAdapter.mTotal = total;
	}
	
	public static int getPosition() {
        return mPosition;
    }
	
	public static void setPosition(int position){
		SearchAppAdapter.mPosition = position;
	}
	
	public static int getSource() {
        return mSource;
    }
	
	public static String getKeyword() {
        return mKeyword;
    }
	
	public static int getTotal() {
        return mTotal;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The row id, not the adapter position, selects the bean, while the position sent in the
		// report is the raw one from the view.
		int _position = (int)id;
		ListAppBean appBean = (ListAppBean) getItem(_position);
		if(appBean!=null){
			mPosition = position;
			KInfocHelper.sendAppSearchDetail(1,
					mSource,mKeyword,appBean.getPkname(),appBean.getName(),
					position,appBean.getId(),mTotal);
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// the bean and its list position are stored as view tags
		ListAppBean appBean = (ListAppBean) v.getTag(R.id.app_install_btn);
		int position = (Integer) v.getTag(R.id.app_name);
		// Upgrade-list beans produce no report.
		if(!appBean.isUpgradeListbean()){
			// The position is shifted to one-based here, unlike onItemClick, which reports it as
			// given.
			KInfocHelper.sendAppSearchDetail(2,
					mSource,mKeyword,appBean.getPkname(),appBean.getName(),
					(position+1),appBean.getId(),mTotal);
		}
	}

}
