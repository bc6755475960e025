/*
 * Builds a one-entry MapPath, copies it with copyFrom, extends the copy and sends it through an
 * Intent as a Serializable extra. The received copy's encodings and the untouched source's
 * encodings are then both checked.
 */
package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens copy the path they were opened with, extend the copy and hand it on in the intent extra
 * "MapPath"; the reports read its encodings.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPathTest {

	@Test
	public void copyHandedOnInAnIntentLeavesTheSourceAsItWas() {
		ArrayList<Path> paths = new ArrayList<Path>();
		paths.add(new Path("Catalog", 13, 5));
		MapPath root = new MapPath();
		root.setPaths(paths);

		MapPath next = new MapPath();
		next.copyFrom(root);
		next.addPath(new Path("Games", 258, 0));
		next.setCurrentPathValue(24);
		Intent intent = new Intent().putExtra("MapPath", next);
		MapPath received = (MapPath) intent.getSerializableExtra("MapPath");

		assertEquals("13", received.getFirstPathKey());
		// Catalog gives "13-5"; setCurrentPathValue turned the last path's 0 into 24, giving
		// "258-24"; paths are joined by '_' and key and value by '-'.
		assertEquals("13-5_258-24", received.encodePaths());
		assertEquals("2_Catalog_Games", received.encodeNames());
		// The source still encodes a single path, so copyFrom gave next a list of its own.
		assertEquals("13-5", root.encodePaths());
		assertEquals("1_Catalog", root.encodeNames());
	}
}
