/*
 * Worker loop of AppMd5Engine. It takes one app at a time from pendingApps under lock, hashes its
 * APK outside the lock, saves the result and pauses 100 ms.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.io.IOException;

final class Md5EngineRunnable implements Runnable {
	
	final AppMd5Engine owner;

	Md5EngineRunnable(AppMd5Engine owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		while (this.owner.running) {
			owner.lock.lock();
			boolean locked = true;
			try {
				ListAppBean appBean = null;
				
				//如果待处理应用列表为空，马上保存，避免结果数据长时间等待
				if (owner.pendingApps.size() <= 0) {
					// On an empty queue, the batch is flushed before await. After a wake-up with
					// nothing queued, as after requestFlush, the else branch runs another flush
					// pass that can report listedApps.
					owner.saveMd5Results(true, null);
					owner.notEmpty.await();  //等待新的待处理应用出现
				}
				
				//获取一个待处理的应用
				if (owner.pendingApps.size() > 0) {
					appBean = owner.pendingApps.get(0);
					owner.pendingApps.remove(0);
				}
				owner.lock.unlock();
				locked = false;
				
				if (null != appBean) {
					try {
						String md5 = owner.computeFileMd5(appBean.getSoureApkUrl());
						appBean.setMD5(md5);
					} catch (OutOfMemoryError ex) {
						// A failed hash is passed on as null, so nothing is written for that app.
						appBean = null;
						Logger.logException("ApkCheckMd5Engine", ex);
					} catch (IOException ex) {
						appBean = null;
						Logger.logException("ApkCheckMd5Engine", ex);
					}
					
					//保存md5结果
					owner.saveMd5Results(!owner.running, appBean);
				} else {
					//保存md5结果，完成本次请求
					owner.saveMd5Results(true, null);
				}
				
				//休眠一段时间，让出CPU
				Thread.sleep(100);
				
			} catch (InterruptedException e) {
				if (locked) {
				    owner.lock.unlock();
				}
			}
		}
	}
}
