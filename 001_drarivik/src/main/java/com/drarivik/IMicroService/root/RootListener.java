/*
 * A callback that receives the integer outcome of a root request.
 */
package com.drarivik.IMicroService.root;

/**
 * Result of RootAccess.requestRoot: 0 granted, 1 refused.
 */
public interface RootListener {
	public void onResult(int result);
}
