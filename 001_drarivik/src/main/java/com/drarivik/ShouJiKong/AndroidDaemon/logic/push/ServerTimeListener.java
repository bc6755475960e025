package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

final class ServerTimeListener implements ResponseListener {
	
	final MessagePullThread owner;

	ServerTimeListener(MessagePullThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChange(
			int sequence, int seekPos, long len, long time) {		
	}		

	@Override
	public final void onResult(int sequence, Response response) {
		if (ResponseCode.Succeed == response.getResponseCode()
				&& response.getData() != null) {
			long time = (Long)response.getData();
			Logger.debug("PullMsgThread", "onresult time:" + time);
			if (time > 0) {
				this.owner.lastModified = MessagePullThread.formatHttpDate(time * 1000);				
			}
			if (this.owner.lastModified == null
					|| this.owner.lastModified.trim().length() <= 0) {
				this.owner.state = 1;	
			} else {
				Logger.info("PullMsgThread", String.format("Get the current datetime: %s from push server in thread: %d", 
						this.owner.lastModified, this.owner.threadId));				
				this.owner.state = 0;
			}			
		} else {
			this.owner.state = 1;
		}		
	}
}
