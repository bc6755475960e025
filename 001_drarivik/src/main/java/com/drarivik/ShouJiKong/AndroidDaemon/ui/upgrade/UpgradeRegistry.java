/*
 * A set of app ids for the whole process. Each single add, remove or contains call locks the set,
 * but iterating over it needs a synchronized block on the set itself.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the apps being installed through root: added when the install is queued, removed when
 * it ends or the package arrives. The lists show them as installing (state 8).
 */
public final class UpgradeRegistry {
	public static final Set<Integer> installingAppIds = Collections.synchronizedSet(new HashSet<Integer>());
}
