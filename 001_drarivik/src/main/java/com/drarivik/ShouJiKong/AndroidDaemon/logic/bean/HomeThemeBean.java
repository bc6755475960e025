/*
 * Holds one entry of a home list: its kind, display text, link, ordering fields and three image
 * sizes. getImage picks among the images for the current screen width. setType turns an integer
 * code into a HomeBeanType.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ScreenUtil;

public final class HomeThemeBean {

    public enum HomeBeanType {
        app, tag, url
    }

    public final String getName() {
        return name;
    }

    private HomeBeanType type;
    private String name = null;
    /**
     * rank and priority start at -1 and sortIndex at 0 until their setters are called.
     */
    private int rank = -1;
    private String link = null;
    private String label;
    private String imageXLarge = null;
    private String imageMedium = null;
    private String imageSmall = null;
    private String description = null;
    private String subtitle = null;

    private int position = 0;
    private int priority = -1;
    private int sortIndex;
    // The package of an app card and its signature; the home list carries neither, so both stay
    // null and the upgrade filter keeps every card.
    private String pkname = null;
    private String signatureSha1 = null;

    public final String getPkname() {
        return pkname;
    }

    public final String getSignatureSha1() {
        return signatureSha1;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final int getRank() {
        return rank;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final int getSortIndex() {
        return sortIndex;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * Codes 1, 2 and 3 map to app, tag and url. Any other value, including 0, falls back to app,
     * so type is never null once this method has run.
     */
    public final void setType(int type) {
        switch (type) {
            case 1:
                this.type = HomeBeanType.app;
                break;
            case 2:
                this.type = HomeBeanType.tag;
                break;
            case 3:
                this.type = HomeBeanType.url;
                break;
            default:
                this.type = HomeBeanType.app;
                break;
        }
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setImageXLarge(String imageXLarge) {
        this.imageXLarge = imageXLarge;
    }

    public final void setImageMedium(String imageMedium) {
        this.imageMedium = imageMedium;
    }

    public final void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public final HomeBeanType getType() {
        return type;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getLink() {
        return link;
    }

    /**
     * Chooses by the width ScreenUtil reports. Above 480 gives the extra-large image, 321 to 480
     * gives the medium one, and 320 or less gives the small one. For example, a width of 480 falls
     * in the middle band and returns imageMedium. The result is null if that size was never set.
     */
    public final String getImage() {
        String image = imageXLarge;
        if (480 < ScreenUtil.getScreenWidth()) {
            image = imageXLarge;
        } else if (320 < ScreenUtil.getScreenWidth() && ScreenUtil.getScreenWidth() <= 480) {
            image = imageMedium;
        } else {
            image = imageSmall;
        }
        return image;
    }

    public final String getImageXLarge() {
        return imageXLarge;
    }
}
