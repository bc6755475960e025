package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import static org.junit.Assert.assertEquals;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The home list's order: the label row first, then push records and apps newest first. */
public class ListAppComparatorTest {

	private static ListAppBean app(String name, long sortTime) {
		ListAppBean bean = sortTime > 0 ? new PushRecordListBean() : new ListAppBean();
		bean.setName(name);
		bean.setSortTime(sortTime);
		return bean;
	}

	@Test
	public void keepsTheLabelFirstAndPutsNewerRecordsBeforeOlderOnes() {
		ListAppBean label = new ListAppBean();
		label.setTagName("label");
		ArrayList<ListAppBean> list = new ArrayList<ListAppBean>(Arrays.asList(label, app("app", -1),
				app("old record", 100), app("new record", 200)));

		Collections.sort(list, new ListAppComparator());

		assertEquals(label, list.get(0));
		assertEquals("new record", list.get(1).getName());
		assertEquals("old record", list.get(2).getName());
		assertEquals("app", list.get(3).getName());
		// The label comes first whichever side of the comparison it is on.
		assertEquals(-1, new ListAppComparator().compare(label, list.get(3)));
		assertEquals(1, new ListAppComparator().compare(list.get(3), label));
	}
}
