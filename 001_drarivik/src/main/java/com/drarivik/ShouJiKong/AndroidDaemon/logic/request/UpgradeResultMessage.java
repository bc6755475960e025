/*
 * Bundles one finished image download for delivery: the ImageCallback, its tag and the Response,
 * tied to the FaceManager that created it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

/**
 * A finished image download on its way to FaceHandler.
 */
final class UpgradeResultMessage {

	final FaceManager owner;

	public ImageCallback listener;

	public String tag;

	public Response response;

	UpgradeResultMessage(FaceManager owner, byte unused) {
		this.owner = owner;
	}
}
