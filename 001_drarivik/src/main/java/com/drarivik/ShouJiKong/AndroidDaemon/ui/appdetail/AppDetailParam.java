/*
 * Serializable holder for the values passed to an app detail page: package, version, icon URL and
 * picture type, description and changelog, button texts, flags, list position, page count,
 * selected index and the list bean itself. It only stores what callers set; nothing is computed or
 * checked.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;

import java.io.Serializable;

/**
 * Java serialization writes every field, including bean and picType. If the ListAppBean is not
 * Serializable, writing this object throws NotSerializableException.
 */
public class AppDetailParam implements Serializable {
    private String changelog;
    private String description;
    private int flags;
    private int position;
    private String cancelText = null;
    private String upgradeText = null;
    private String versionName = null;
    private String packageName = null;
    private String iconUrl = null;
    private int pageCount = 0;
    private int listIndex;
    private ListAppBean bean = null;
    private Cache.PIC_TYPE picType = null;
    /**
     * getSelectedIndex returns -2 until setSelectedIndex is called. pageCount, position, listIndex
     * and flags default to 0, and the other fields default to null.
     */
    private int selectedIndex = -2;

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * The bean is stored by reference, so changes made to it after setBean are visible through
     * getBean.
     */
    public final void setBean(ListAppBean bean) {
        this.bean = bean;
    }

    public final void setPicType(Cache.PIC_TYPE picType) {
        this.picType = picType;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final int getListIndex() {
        return this.listIndex;
    }

    public final void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final Cache.PIC_TYPE getPicType() {
        return this.picType;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setUpgradeText(String upgradeText) {
        this.upgradeText = upgradeText;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getChangelog() {
        return this.changelog;
    }

    public final String getUpgradeText() {
        return this.upgradeText;
    }

    public final String getCancelText() {
        return this.cancelText;
    }

    public final ListAppBean getBean() {
        return this.bean;
    }
}
