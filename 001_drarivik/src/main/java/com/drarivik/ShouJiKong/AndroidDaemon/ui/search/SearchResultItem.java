/*
 * Plain holder for one search suggestion: the name shown in its row and an int type, which
 * SearchResultAdapter draws in red when it is 1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

public final class SearchResultItem {
    private String name;
    private int type;

    public final String getName() {
        return this.name;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final int getType() {
        return this.type;
    }
}
