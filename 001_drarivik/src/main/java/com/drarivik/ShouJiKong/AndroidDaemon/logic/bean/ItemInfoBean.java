/*
 * Mutable holder for one item's title, rank, package name, download URL, icon URL, MD5, size and
 * code. Its fields are private, so they can be set and read only through these setters and
 * getters. Every field starts at null or zero until it is set. No method checks or derives
 * anything, so each value comes back exactly as it was stored. The class is final, so it cannot be
 * subclassed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public final class ItemInfoBean {
    private String title;
    private int    rank;
    private String md5;
    private String url;
    private String packageName;
    private long   size;
    private int    code;
    private String iconUrl;

    public final void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setCode(final int code) {
        this.code = code;
    }

    public final void setSize(final long size) {
        this.size = size;
    }


    public final void setTitle(final String title) {
        this.title = title;
    }

    public final int getRank() {
        return rank;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final void setRank(final int rank) {
        this.rank = rank;
    }

    public final String getTitle() {
        return title;
    }

    public final void setMd5(final String md5) {
        this.md5 = md5;
    }

    public final String getUrl() {
        return url;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final long getSize() {
        return size;
    }

    public final int getCode() {
        return code;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getIconUrl() {
        return iconUrl;
    }
}
