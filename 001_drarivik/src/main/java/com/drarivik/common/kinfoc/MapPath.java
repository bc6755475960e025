/*
 * Holds an ordered list of Path nodes, first node first, and turns it into report texts: the first
 * key, the key-value pairs and the names. Nodes come in only as copies, through addPath, setPaths
 * or copyFrom. The last node's value is changed later through setCurrentPathValue.
 */
package com.drarivik.common.kinfoc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The page path a screen was reached by, carried from screen to screen (intent extra "MapPath")
 * and written into the reports. Copies take their own nodes, so changing a copy leaves the
 * source as it was.
 */
public class MapPath implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<Path> paths = new ArrayList<Path>();

	public void addPath(Path path) {
		if (path != null) {
			// Stored as a copy, so later changes to the caller's Path leave this list as it was.
			paths.add(new Path(path.getName(), path.getKey(), path.getValue()));
		}
	}

	public void setPaths(ArrayList<Path> list) {
		// Cleared first, so a null list leaves the path empty.
		paths.clear();
		if (list != null) {
			for (Path path : list) {
				addPath(path);
			}
		}
	}

	public void copyFrom(MapPath mapPath) {
		setPaths(mapPath == null ? null : mapPath.paths);
	}

	/** The last node, or null while the path is empty. */
	public Path getCurrentPath() {
		return paths.isEmpty() ? null : paths.get(paths.size() - 1);
	}

	/** Sets the ActionID of the current node; an empty path has none to set. */
	public void setCurrentPathValue(int value) {
		Path current = getCurrentPath();
		if (current != null) {
			current.setValue(value);
		}
	}

	/** The first node's key ("tab1" in reports), or null while the path is empty. */
	public String getFirstPathKey() {
		// The int key becomes text, e.g. key 13 gives "13".
		return paths.isEmpty() ? null : String.valueOf(paths.get(0).getKey());
	}

	/** Every node as key-value, joined by '_', e.g. "13-5_258-6" ("tab2" in reports). */
	public String encodePaths() {
		// With no nodes, the result is the empty text.
		StringBuilder builder = new StringBuilder();
		for (Path path : paths) {
			if (builder.length() > 0) {
				builder.append('_');
			}
			builder.append(path.getKey()).append('-').append(path.getValue());
		}
		return builder.toString();
	}

	/** The depth and the node names, joined by '_', e.g. "2_Catalog_Common" (tab-show name). */
	public String encodeNames() {
		// Starts with the node count, so an empty path gives "0".
		StringBuilder builder = new StringBuilder(String.valueOf(paths.size()));
		for (Path path : paths) {
			builder.append('_').append(path.getName());
		}
		return builder.toString();
	}
}
