/*
 * Request body for the Apache client that sends a byte array in chunks sized by the current
 * network, pausing 10 ms between chunks and passing upload progress to the owning HttpTask as
 * stage 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

final class ThrottledEntity extends ByteArrayEntity {
	private Request request = null;
	private HttpTask task = null;
	private int bytesWritten = 0;

	public ThrottledEntity(byte[] bytes, Request request,
			HttpTask task) {
		super(bytes);
		this.request = request;
		this.task = task;
	}

	// Writes the body in chunks, pausing between them and reporting progress.
	@Override
	public final void writeTo(OutputStream stream) throws IOException {
		int i = this.content.length;
		int j = ConnectionChangedReceiver
				.getBufferSize(DaemonApplication.instance);
		// The chunk size is at least 1024 bytes, whatever the network reports.
		if (j <= 1024)
			j = 1024;
		if (i <= j) {
			super.writeTo(stream);
			// Progress is reported only while bytesWritten is below the total, so writing a body
			// that was already fully sent reports nothing.
			if ((i > this.bytesWritten) && (this.request.shouldReportProgress())
					&& (this.task != null))
				this.task.reportProgress(0, i, i);
			this.bytesWritten = i;
		} else {
			int k = 0;
			// E.g. 2500 bytes in 1024-byte chunks: two full chunks (progress 1024, then 2048),
			// then the 452-byte rest.
			while (i - k >= j) {
				stream.write(this.content, k, j);
				k += j;
				if ((i > this.bytesWritten) && (this.request.shouldReportProgress())
						&& (this.task != null))
					this.task.reportProgress(0, k, i);
				this.bytesWritten = k;
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					Logger.logException("HttpConnectorForApache", e);
				}
			}
			// When the length is an exact multiple of the chunk size, this last write has zero
			// length.
			stream.write(this.content, k, i - k);
			if ((i > this.bytesWritten) && (this.request.shouldReportProgress())
					&& (this.task != null))
				this.task.reportProgress(0, i, i);
			this.bytesWritten = i;
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				Logger.logException("HttpConnectorForApache", e);
			}
			stream.flush();
		}
	}
}
