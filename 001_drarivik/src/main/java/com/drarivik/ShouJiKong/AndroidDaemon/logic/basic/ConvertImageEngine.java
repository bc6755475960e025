/*
 * Decodes images on one background thread and hands the resulting bitmaps back in batches. Callers
 * queue PictureInfo requests through requestImageConvert, which drops invalid or duplicate
 * requests before adding them to imageList. The worker loop in convert takes the head request,
 * decodes it from a file or a byte array without holding the lock, and passes the result to
 * updateUi. updateUi collects results and posts them as one message through UiInstance.
 * HandleMessage then caches each bitmap and calls its callback. The list is guarded by
 * imageLstLock, and the pending results by this object's monitor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.graphics.Bitmap;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.Cache;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.UBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConvertImageEngine {
	
	/**
	 * Pending requests in FIFO order, guarded by imageLstLock; index 0 is the next request the
	 * worker takes.
	 */
	private ArrayList<PictureInfo> imageList = new ArrayList<PictureInfo>();
	private HandleMessage handleMessage = null;
	private Lock imageLstLock = new ReentrantLock();
	private final Condition emptyCondition = imageLstLock.newCondition();
	/**
	 * The worker loop runs only while this field equals its own thread, so setting it to null or
	 * replacing it retires the old worker.
	 */
	private volatile Thread convertThrd = null;
	private boolean bRun = false;
	private final static String TAG = "ConvertImageEngine";
	private static ConvertImageEngine engine = null;
	private final static int CONVERT_IMG_COMPLETE = 0;
	/**
	 * Results decoded but not yet posted, held between throttled flushes in updateUi.
	 */
	private ArrayList<MessageObjForResult> updateUiLst = new ArrayList<MessageObjForResult>();
	private long lastUpdateUiTime = 0;
	
	private class MessageObjForResult
	{
		public ImageLoader.ImageCallback callback = null;
		public Bitmap bitmap = null;
		public int viewId = -1;
		public String id = null;
		public Cache.PIC_TYPE type;
	}

	private ConvertImageEngine()
	{
		handleMessage = new HandleMessage();
		start();
	}
	
	public synchronized static ConvertImageEngine getInstance()
	{
		if(engine == null)
		{
			engine = new ConvertImageEngine();
		}
		return engine;
	}
	
	public void start()
	{
		if(!bRun)
		{
			bRun = true;
			convertThrd = new Thread(new ConvertThreadFun());
			convertThrd.start();
		}
	}
	
	public void stop()
	{
		if(bRun)
		{
			bRun = false;
			imageLstLock.lock();
			// Wakes a worker parked in await so it sees bRun is false and leaves its loop.
			emptyCondition.signal();
			imageLstLock.unlock();
			convertThrd = null;
		}
	}

	
	public void requestImageConvert(PictureInfo pic)
	{
		if(pic!=null && !isContainsInQueue(pic))
		{
			if(convertThrd == null)
			{
				convertThrd = new Thread(new ConvertThreadFun());
				convertThrd.start();
			}
			
			imageLstLock.lock();
			if(imageList.size()>=10)
			{
				// Once ten or more requests are queued, a new one goes in at index 9, ahead of
				// older entries. With 12 queued, the old entries at 9..11 move to 10..12.
				imageList.add(9,pic);
			}
			else
			{
				imageList.add(pic);
			}
			if(bRun)
			{
				emptyCondition.signal();
			}
			imageLstLock.unlock();
		}
	}
	
	public void cancelImage(int viewId)
	{
		if(viewId<0) return;
		imageLstLock.lock();
		for(int i=0;i<imageList.size();)
		{
			PictureInfo info = imageList.get(i);
			if(info == null) continue;
			if(info.viewId == viewId)
			{
				// the head entry only loses its callback instead of being removed
				if(i==0)
				{
					// With no callback, the decoded bitmap is neither cached nor delivered.
					info.callback = null;
					i++;
				}
				else
				{
					imageList.remove(i);
				}
			}
			else
			{
				i++;
			}
		}
		imageLstLock.unlock();
	}
	

	private boolean isContainsInQueue(PictureInfo pic) {
		// Invalid requests report true, as if already queued, so requestImageConvert silently
		// drops them.
		if(pic.viewId<0 || (pic.id == null) || (pic.id!=null && pic.id.equals("") ) || pic.callback == null || pic.width<=0 || pic.height<=0 ) return true;
		if(-1 == pic.convertType) return true;
		if((pic.convertType==0 && (pic.fileName == null || pic.fileName.length()<=0)) || (1==pic.convertType && (pic.imageData == null || pic.imageData.length<=0))) return true;
		
		boolean bOk = false;
		imageLstLock.lock();
		for(int i = 0;i<imageList.size();)
		{
			PictureInfo info = imageList.get(i);
			if(info == null)
			{
				i++;
				continue;
			}
			// File requests match on the name, ignoring case. Byte-array requests match only on
			// the same array object.
			if(pic.convertType==0 && info.convertType==0 && info.fileName!=null && pic.fileName.equalsIgnoreCase(info.fileName))
			{
				bOk = true;
				break;
			}
			if(1==pic.convertType && 1==info.convertType && pic.imageData == info.imageData)
			{
				bOk = true;
				break;
			}
			if(info.callback!=null && info.callback.getTag()==pic.callback.getTag())
			{
				// The older queued request with the same callback tag is removed without setting
				// bOk, so the new request is still queued in its place.
				if(pic.callback.isDiscardPreImageRequest())
				{
					imageList.remove(i);
					Log.error(TAG,"Sample image request!");
				}
				else
				{
					i++;
				}
			}
			else
			{
				i++;
			}
		}
		imageLstLock.unlock();
		return bOk;
	}

	private void convert()
	{
		while (bRun && convertThrd == Thread.currentThread()) 
		{
			imageLstLock.lock();
			boolean locked = true;
			try 
			{
				// Pending results are flushed before sleeping so nothing waits behind an idle
				// queue. After a signal the list may still be empty, and the next check handles
				// that.
				if(imageList.size()<=0){
					updateUi(true,null);
					emptyCondition.await();
				}
				
				PictureInfo info = null;
				if(imageList.size()>0)
				{
					info = imageList.get(0);
					imageList.remove(0);
				}
				// The lock is released before decoding so other threads can queue or cancel
				// requests meanwhile.
				imageLstLock.unlock();
				locked = false;

				Bitmap bitmap = null;
				if(info!=null)
				{
					if(info.convertType==0)
					{
						if(info.rotate)
						{
							bitmap = ImageUtil.getImageByUriForRotate(info.fileName, info.width, info.height,info.isGreaterThanCanSrcSize);
						}
						else
						{
							bitmap = ImageUtil.getImageByUri(info.fileName, info.width, info.height);
						}
					}
					if(1==info.convertType)
					{
						if(info.rotate)
						{
							bitmap = ImageUtil.getImageByDataForRotate(info.imageData, info.width, info.height,info.isGreaterThanCanSrcSize);
						}
						else
						{
							bitmap = ImageUtil.getImageByData(info.imageData, info.width, info.height);
						}
					}
					if(bitmap!=null)
						if(info.callback!=null)
						{
							MessageObjForResult msgObj = new MessageObjForResult();
							msgObj.callback = info.callback;
							msgObj.bitmap = bitmap;
							msgObj.viewId = info.viewId;
							msgObj.id = info.id;
							msgObj.type = info.type;
							updateUi(!bRun,msgObj);
						}
						else
						{
							updateUi(!bRun,null);
						}	
					
					else
					{
						updateUi(!bRun,null);
					}
				}
				else
				{
					updateUi(true,null);
				}	
				
				// The short pause between decodes limits how fast results pile up.
				Thread.sleep(80);
			}
			catch (InterruptedException e) 
			{
				// An interrupt during await or sleep only releases the lock if it is held. The
				// loop then rechecks its condition rather than exiting.
				if (locked)
				{
					imageLstLock.unlock();
				}
			}
		}
	}
	
	/**
	 * Called from convert threads; updateUiLst is guarded by this object's monitor.
	 */
	private synchronized void updateUi(boolean isUpdateAll,MessageObjForResult result)
	{
		if(result!=null)
		{
			updateUiLst.add(result);
		}
		
		// A forced flush sends everything at once. Otherwise a batch is sent at most every 500 ms:
		// a result at 0 ms is sent, one at 200 ms waits, and both go out with a result at 600 ms.
		if(updateUiLst.size()>0)
		{
			ArrayList<MessageObjForResult> resultLst =  new ArrayList<MessageObjForResult>();
			if(isUpdateAll)
			{
				resultLst.addAll(updateUiLst);
			}
			else
			{
				long cur = System.currentTimeMillis();
				if(Math.abs(cur-lastUpdateUiTime)>=500)
				{
					resultLst.addAll(updateUiLst);
					lastUpdateUiTime = cur;
				}
			}
			
			if(resultLst.size()>0)
			{
				Log.error(TAG, "update ui bitmap size:"+resultLst.size());
				Message msg = new Message();
				msg.what = CONVERT_IMG_COMPLETE;
				msg.obj = resultLst;
				UiInstance.getInstance().sendMessageToHandler(msg,handleMessage);
				updateUiLst.clear();
			}
		}
	}
	
	private class HandleMessage implements UiInstance.OnHandlerListener
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case CONVERT_IMG_COMPLETE:
				if(msg.obj!=null && msg.obj instanceof ArrayList<?>)
				{
					@SuppressWarnings("unchecked")
					ArrayList<MessageObjForResult> resultLst = (ArrayList<MessageObjForResult>)msg.obj;
					for(MessageObjForResult result:resultLst)
					{
						if(result!=null && result.id!=null)
						{
							// Every result with an id is cached, even when it has no callback.
							UBitmap bmp = new UBitmap(result.bitmap, result.viewId, result.id, result.type);
							Cache.cacheBitmap(result.type, result.id, bmp);
							if(result.callback!=null)
							{
								Log.debug("CONVERT_IMG_COMPLETE","id:"+result.id+"type:"+result.type+" bitmap:"+bmp);
								result.callback.imageLoaded(bmp);			
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	private class ConvertThreadFun implements Runnable
	{
		@Override
		public void run() 
		{
			convert();
		}
	}
	
}
