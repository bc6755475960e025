/*
 * Callback receiving each package broadcast action with the affected package name.
 */
package com.drarivik.IMicroService.boardcast;

/**
 * 安装/卸载事件 监听者
 */
public interface AppEventListener
{
	public void onAppEvent(String action, String data);
}
