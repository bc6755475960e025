/*
 * Orders ListAppBean rows for the uninstall list by the current sortType, which setSortType can
 * change between sorts. Type 1 sorts by first letter, ignoring case, ascending. Type 2 sorts by
 * size, largest first, and any other type treats all rows as equal. In both types, null beans sort
 * before non-null ones.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.Comparator;

final class SortComparator implements Comparator {
	private int sortType = 1;;
	final AppUninstallFragment owner;

	public SortComparator(AppUninstallFragment fragment,
			int sortType) {
		this.owner = fragment;
		this.sortType = sortType;
	}

	public final int compareBeans(ListAppBean bean1, ListAppBean bean2) {
		int flag = 0;
		switch (sortType) {
		case 1:
			if (bean1 == null && bean2 == null) {
				flag = 0;
			} else if (bean1 == null && bean2 != null) {
				flag = -1;
			} else if (bean1 != null && bean2 == null) {
				flag = 1;
			} else {
				// A null first letter sorts before any letter, and two nulls are equal.
				String name1 = bean1.getFirstLetter();
				String name2 = bean2.getFirstLetter();
				if (name2 == null) {
					flag = name1 == null ? 0 : 1;
				} else if (name1 == null) {
					flag = -1;
				}else{
					flag=name1.compareToIgnoreCase(name2);
				}
			}
			break;
		case 2:
			flag = 0;
			if (bean1 == null && bean2 == null) {
				flag = 0;
			} else if (bean1 == null && bean2 != null) {
				flag = -1;

			} else if (bean1 != null && bean2 == null) {
				flag = 1;
			} else {
				long size1 = bean1.getSizeInt();
				long size2 = bean2.getSizeInt();
				// Descending order: sizes 5,000,000 and 2,000,000 give -1, so the larger comes
				// first.
				if (size1 > size2) {
					flag = -1;
				} else if (size1 < size2) {
					flag = 1;
				}
			}

			break;
		}
		return flag;
	}

	public final void setSortType(int sortType) {
		this.sortType = sortType;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		return compareBeans((ListAppBean)object1,(ListAppBean)object2);
	}
}
