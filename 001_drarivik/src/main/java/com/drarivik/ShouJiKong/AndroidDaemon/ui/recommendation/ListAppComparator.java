package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.Comparator;

/**
 * 
  * ClassName   ListAppComparator
  * Function:     按照PushTime从大到小排序,PushTime较大的(较新的)排到前面
  * (a push record's push time is its sort time)
 */
public class ListAppComparator implements Comparator{

	/**
	 * Both arguments must be ListAppBean, or the casts throw ClassCastException. A row with a tag
	 * name (the label) sorts before the rows without one; those sort by sort time, larger first.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		ListAppBean lb1 = (ListAppBean) o1;
		ListAppBean lb2 = (ListAppBean) o2;
		if (lb1.getTagName() != null || lb2.getTagName() != null){
			return (lb1.getTagName() == null ? 1 : 0) - (lb2.getTagName() == null ? 1 : 0);
		}
		if (lb1.getTagName() == null && lb2.getTagName() == null
				&& lb1.getSortTime() >= lb2.getSortTime()){
			if (lb1.getSortTime() == lb2.getSortTime()){
				return 0;
			}else if (lb1.getSortTime() > lb2.getSortTime()){
				return -1;
			}else{
				return 0;
			}
		}else{
			return 1;
		}
	}
	
	
	
}
