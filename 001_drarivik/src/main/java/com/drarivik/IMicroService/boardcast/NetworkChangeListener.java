/*
 * A one-method callback that hands an int network type code to whoever registered for network
 * changes.
 */
package com.drarivik.IMicroService.boardcast;

/**
 * Told by ConnectionChangedReceiver when the network type changes (0 error, 1 slow, 2 mobile,
 * 3 wifi, 4 none).
 */
public interface NetworkChangeListener
{
	public void NetworkChangeNotify(int netType);
}
