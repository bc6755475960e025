package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

/**
 * Progress of an image download on its way to FaceHandler.
 */
final class ImageStateMessage {

	final FaceManager owner;

	public ImageCallback listener;

	public String tag;

	public int state;

	public long downloaded;

	public long total;

	ImageStateMessage(FaceManager owner, byte unused) {
		this.owner = owner;
	}
}
