/*
 * Orders ListAppBean items by download success time, newest first; DownloadListFragment uses it to
 * sort its completed and waiting groups.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.Comparator;

final class DownloadTimeComparator implements Comparator {
    @Override
    public final int compare(Object o1,Object o2) {
        ListAppBean b1 = (ListAppBean) o1;
        ListAppBean b2 = (ListAppBean) o2;
        // newest first
        if (null != b1 && null != b2) {
            // For times 200 and 100 this returns -1, so the bean with 200 sorts first.
            return b1.getDownloadSuccessTime() < b2.getDownloadSuccessTime()
                    ? 1
                    : (b1.getDownloadSuccessTime() > b2.getDownloadSuccessTime() ? -1 : 0);
        }
        // If either bean is null, the pair is treated as equal.
        return 0;
    }
}
