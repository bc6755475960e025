/*
 * Supplies AppUninstallItem rows for a list of ListAppBean and tracks which rows are checked, by
 * position, in checkedPositions. getView reuses or inflates a row, binds the bean and restores its
 * check state from that list. setPositionChecked and removeItem keep the list in step as checks
 * change and items go. Because checks are stored as indexes, removing an item shifts every later
 * checked index down by one.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;
import java.util.List;

public final class UninstallAdapter extends ArrayAdapter<ListAppBean> {
    private LayoutInflater inflater = null;
    private CheckChangeListener checkListener = null;
    private SizeChangeListener sizeListener = null;
    /**
     * Holds positions, not beans. setPositionChecked adds no duplicates, and getCheckedPositions
     * hands out this same list.
     */
    private ArrayList<Integer> checkedPositions = null;

    public UninstallAdapter(Context context, List<ListAppBean> list) {
        super(context, R.layout.app_uninstall_item, list);
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        checkedPositions = new ArrayList<>();
    }

    /**
     * Linear scan that returns the first row whose package matches, or -1 for a null name or no
     * match.
     */
    public final int positionOf(String targetPkname) {
        int pos = -1;
        if (targetPkname != null) {
            int i = 0;
            for (int N = getCount(); i < N; i++) {
                ListAppBean bean = getItem(i);
                if (bean != null && targetPkname.equals(bean.getPkname())) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Marks positions 0 to count-1 as checked and redraws the rows.
     */
    public final void checkAll() {
        int N = getCount();
        checkedPositions.clear();
        for (int i = 0; i < N; i++) {
            checkedPositions.add(i);
        }
        notifyDataSetChanged();
    }
    public final void setPositionChecked(int position, boolean isChecked) {
        if (isChecked) {
            if (!checkedPositions.contains(position)) {
                checkedPositions.add(position);
            }
        } else {
            // The cast to Integer removes the value rather than the element at that index.
            checkedPositions.remove((Integer) position);
        }
    }

    // 从列表中删除该 item，并把其后已勾选的位置前移一位
    public final void removeItem(ListAppBean bean, int position) {
        remove(bean);
        if (checkedPositions.contains(position)) {
            checkedPositions.remove((Integer) position);
        }
        int count = checkedPositions.size();
        // Example: checked [2,5,7] with position 3 removed becomes [2,4,6]. Each shifted entry is
        // removed and appended, and i and count drop so appended entries are not visited again.
        for (int i = 0; i < count; i++) {
            int pos = checkedPositions.get(i);
            if (pos > position) {
                checkedPositions.remove(i);
                checkedPositions.add((--pos));
                --i;
                --count;
            }
        }
    }

    public final void setSizeListener(SizeChangeListener callback) {
        this.sizeListener = callback;
    }

    public final void setCheckListener(CheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public final void clearChecked() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    public final ArrayList<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    public final int getCheckedCount() {
        return checkedPositions.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppUninstallItem view = null;
        if (convertView != null) {
            view = (AppUninstallItem) convertView;
        } else {
            // Listeners are handed only to newly inflated rows, so set them before the list first
            // draws.
            view = (AppUninstallItem) inflater.inflate(R.layout.app_uninstall_item, parent, false);
            view.setCheckListener(checkListener);
            view.setSizeListener(sizeListener);
        }
        ListAppBean bean = getItem(position);
        view.bind(bean, position);
        // Setting the check state also fires the row's listener, since bind has already set its
        // position.
        if (checkedPositions.contains(position)) {
            view.setChecked(true);
        } else {
            view.setChecked(false);
        }
        return view;
    }
}
