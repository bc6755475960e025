/*
 * The activity that FeaturesMessageHandler attaches to implements this interface, so the last step
 * of its delayed chain can call refresh.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

public interface Refreshable {

	public void refresh();
	
}
