/*
 * Keeps a list of second-level tags (SubTagBean) and offers a count and a first-description lookup
 * that are safe when there is no list. The list is created only on demand, so a new bean reports 0
 * tags.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

public class TagBean {
    /** 二级分类信息 */
    private ArrayList<SubTagBean> subTagBeans = null;

    // 获取二级分类的个数
    public int getSubTagCount() {
        // A null list counts as 0, the same as an empty one.
        return (null != subTagBeans) ? subTagBeans.size() : 0;
    }

    /**
     * 获取第一个二级分类的描述
     */
    public String getFirstTagDesc() {
        if (getSubTagCount() > 0) {
            SubTagBean subTagBean = subTagBeans.get(0);
            if (null != subTagBean) {
                return subTagBean.getTagDesc();
            }
        }
        // Returned when there are no sub-tags or when the first entry is null.
        return null;
    }

    public void setAppBeans(ArrayList<SubTagBean> bean) {
        subTagBeans = bean;
    }

    public void addAppBean(SubTagBean bean) {
        if (null == subTagBeans) {
            subTagBeans = new ArrayList<SubTagBean>();
        }
        subTagBeans.add(bean);
    }

    public ArrayList<SubTagBean> getAppBeans() {
        // Creates the list on first access and returns the live reference, so changes the caller
        // makes appear in this bean.
        if (null == subTagBeans) {
            subTagBeans = new ArrayList<SubTagBean>();
        }
        return subTagBeans;
    }
}
