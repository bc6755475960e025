/*
 * Queues ApiRequest specs, keeps at most four of them in flight as ConfigRequests and hands each
 * result back to the caller's listener through the UI message handler. Callers go through request,
 * requestWithParams or tryCachedRequest. enqueue drops duplicates, and onResult removes the
 * finished task and calls dispatchNext to send a waiting one; ResultHandler later calls the
 * listener. The tasks list holds both sent and waiting entries and serves as the lock for them,
 * while sentCount counts the sent ones. A reply is matched by the internal id taken from nextId,
 * but the listener receives the spec's own id.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheFileManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DBModelStreamer;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.ApiRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.api.RequestFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class RequestManager implements ResponseListener
{
	private static RequestManager    instance  = null;
	
	/**
	 * Sent tasks are appended at the tail and waiting tasks are inserted at the head; a task whose
	 * request is null has not been sent.
	 */
	private LinkedList<RequestTask>  tasks     = new LinkedList<RequestTask>();
	/**
	 * Counts ConfigRequests that have been started but not yet answered or cancelled; enqueue
	 * sends only while it is below 4, and it is clamped at zero whenever it is lowered.
	 */
	private int                      sentCount = 0;		// 已发送请求的计数
	/**
	 * Source of the internal ids that ConfigRequest reports back in onResult; these are separate
	 * from the spec's own id.
	 */
	private int                      nextId    = 0;
	/**
	 * While this is true, enqueue only queues and dispatchNext sends nothing.
	 */
	private boolean                  paused    = false;
	private ResultHandler            handler   = new ResultHandler( this );

	private RequestManager()
	{
		
	}
	
	/**
	 * Lazily creates the single shared manager; the method itself is synchronized, so concurrent
	 * first calls build only one instance.
	 */
	public synchronized static RequestManager getInstance() 
	{
		if (instance == null) 
		{
			synchronized (RequestManager.class) 
			{
				if (instance == null) 
				{
					instance = new RequestManager();
				}
			}
		}

		return instance;
	}
	
	/**
	 * Linear search by internal id that can also remove the match; it returns null when nothing
	 * matches, and its callers hold the tasks lock.
	 */
	private RequestTask findTask( int id, boolean bDelete )
    {
		LinkedList<RequestTask> list = tasks;
		if (list == null)
		{
		    return null;
		}

		RequestTask ret = null;
		for( Iterator<RequestTask> iter = list.iterator(); iter.hasNext(); ) 
		{
			RequestTask task = iter.next();
			if ((task != null) && (id == task.id)) 
			{
				ret = task;
				break;
			}
		}

		if (ret != null && bDelete) 
		{
			tasks.remove(ret);
		}

		return ret;
    }
	
    private void enqueue( ApiRequest spec, ResponseListener listener )
	{
    	// A null spec, or one with a negative category, is dropped silently, so its listener is
    	// never called.
    	if( spec == null || spec.getCategory() < 0 )
    	{
    		return;
    	}
    	
	    synchronized( tasks ) 
		{
	        boolean  repeat = false;
	        int      it     = spec.getCategory();
            int      id     = spec.getId();

            // A spec whose id and category match a task already in the list, sent or waiting, is
            // not queued again and its listener is not attached; tryCache is the path that rebinds
            // a listener.
            for( Iterator<RequestTask> iter = tasks.iterator(); iter.hasNext(); ) 
	        {
	            RequestTask task = iter.next();
	            if( task != null && task.spec.getId() == id && it == task.spec.getCategory() )
	            {
	                repeat = true;
	                break;
	            }
	        }
            
            if( !repeat )
            {
                Logger.logDebug("AppManager", "task count is:" + tasks.size() + ", sendedNum is:" + sentCount);
                
                RequestTask task = new RequestTask( this );
                task.spec        = spec;
                task.id          = nextId++;
                task.listener    = listener;
                
                // A task is sent at once only while fewer than 4 are in flight, so a fifth
                // concurrent request has to wait.
                if (sentCount < 4 && paused == false)
                {
                    task.request = new ConfigRequest();
                    task.request.start(this, task.spec, task.id );
                    ++sentCount;
                    
                    tasks.add( task );
                } 
                else 
                {
                    // Waiting tasks go to the head, and dispatchNext sends the first unsent task
                    // from the head, so the newest waiting request goes first: if A and then B are
                    // queued, B is sent before A.
                    tasks.add( 0, task );
                }
            }
        }
	}
    
    /**
     * Sends at most one waiting task and counts it. It relies on its caller having just freed a
     * slot and must run while the tasks lock is held, as onResult does.
     */
    private void dispatchNext() 
    {
        if (paused == false)
        {
            for( Iterator<RequestTask> iter = tasks.iterator(); iter.hasNext(); ) 
            {
                RequestTask task = iter.next();
                if( task == null || task.request != null )
                {
                    continue;
                }
                
                task.request = new ConfigRequest();
                task.request.start(this, task.spec, task.id );

                ++sentCount;
                break;
            }
        }
    }
    
    /**
     * 尝试获取缓存。
     * return: true表示成功获取，false表示没有合适的缓存
     */
    private boolean tryCache( ApiRequest spec, ResponseListener listener )
    {
        if( spec == null )
        {
            return false;
        }
        
        boolean bRet = false;
        
        synchronized( tasks ) 
        {
            // If the same id and category is already queued, the new listener replaces the old one
            // and true is returned, since that task's reply will reach the new listener.
            for(Iterator<RequestTask> iter = tasks.iterator(); iter.hasNext(); ) 
            {
            	RequestTask task = iter.next();
            	if( task == null )
            	{
            		continue;
            	}
            	
            	if( task.spec.getId() == spec.getId() && spec.getCategory() == task.spec.getCategory() )
                {
            		if( listener != null )
            		{
            			task.listener = listener;
            		}
                    bRet = true;
                    break;
                }
            }
        }
        
        if( bRet == true )
        {
            return true;
        }
        
        if( !spec.isCacheable() )
        {
            return false;
        }
        
        String url = spec.getUrl();
        if( url == null || url.length() <= 0 )
        {
            return false;
        }

        String cacheFile = CacheFileManager.getInstance().getJsonCachePath(url);
        if( cacheFile == null || cacheFile.length() <= 0 )
        {
        	return false;
        }
        
        File f = new File( cacheFile );
        if( !f.exists() )
        {
        	return false;
        }
        
        Logger.logDebug("test11", "file:" + (Math.abs( f.lastModified() - System.currentTimeMillis() ) / 60000));
        
        boolean isCacheValid = false;
        // The cache file counts only when it was modified within 120 s of now in either direction:
        // a file 90 s old is used and one 150 s old is rejected.
        if( Math.abs( f.lastModified() - System.currentTimeMillis() ) <= 120 * 1000 ) 
        {
            isCacheValid = true;
        }
        
        if( !isCacheValid ) // 缓存超过两分钟，判定为无效缓存
        {
        	return false;
        }
        
        // With no listener, the call only reports that a fresh cache exists and does not read it.
        if( listener == null ) 
        {
            Logger.logDebug("test11", "true");
            
            return true;
        }

        AppCacheModel cache = new AppCacheModel();
        cache.setName( url );
        
        try 
        {
            long start = System.currentTimeMillis();
            DBModelStreamer.getInstance().loadModel( cache, IDBModel.InputType.Input_From_File );
            long end = System.currentTimeMillis();
            Logger.logDebug("AppManager", "time cost: " + (end - start));

            // Both the stored primary text and the payload must be present for the entry to be
            // used.
            if( cache.getPrimaryText() == null || cache.getPrimaryText().length() <= 0 || cache.getPayload() == null )
            {
                return false;
            }
            
            byte[] data = cache.getPayload();
            if (data != null && listener != null)
            {
                Response response = new Response();
                // The payload is decoded as UTF-8 and parsed by the spec just as a network reply
                // would be, so the listener gets the same data type.
                response.setContent( new String(data, "UTF-8") );
                response.setResponseCode(Response.ResponseCode.Succeed);

                Object output = spec.parseResponse( response.getContent() );
                response.setData( output );

                // what stays at the Message default of 0, so ResultHandler treats this as a
                // result; the listener is called later, not inside this method.
                Message msg = new Message();
                msg.arg1 = 0;
                
                ResultMessage obj = new ResultMessage( this );
                obj.listener      = listener;
                obj.id            = spec.getId();
                obj.response      = response;
                
                msg.obj           = obj;
        		
        		UiManager.getInstance().sendMessage(msg, handler);

                return true;
            }
        } 
        catch (IOException e) 
        {
            // A read failure falls through to false, so the caller knows it still has to send a
            // real request.
            Logger.logException("AppManager", e);
        }
        
        return false;
    }
    
    /**
     * Cancels every sent task of the category. Waiting tasks, whose request is null, are skipped
     * and stay queued. The index advances only when nothing is removed, so a removal does not skip
     * the next element.
     */
    public final void cancelByCategory( int category )
    {
        synchronized( tasks ) 
        {
            LinkedList<RequestTask> tList = tasks;
            RequestTask             task;
            
            for (int i = 0; i < tList.size();) 
            {
            	task = tList.get(i);
            	if( task == null || task.request == null )
            	{
            		++i;
            		continue;
            	}
            	
            	if( task.spec.getCategory() == category ) 
                {
                    // A task is dropped and the in-flight count lowered only when cancel(false)
                    // reports success; otherwise the task stays in the list.
                    if( task.request.cancel( false ) )
                    {
                        tList.remove(i);

                        Logger.logDebug("AppManager", "cancel get image request!");
                        
                        --sentCount;
                        if( sentCount < 0 )
                        {
                            sentCount = 0;
                        }
                    }
                    else
                    {
                        ++i;
                    }
                } 
                else 
                {
                    ++i;
                }
            }
        }
    }
    
    /**
     * Same walk as cancelByCategory, narrowed to the one spec id within the category.
     */
    public final void cancelByCategoryAndId( int category, int id )
    {
        synchronized( tasks ) 
        {
            LinkedList<RequestTask> tList = tasks;
            RequestTask             task;
            
            for (int i = 0; i < tList.size();) 
            {
            	task = tList.get(i);
            	if( task == null || task.request == null )
            	{
            		++i;
            		continue;
            	}
            	
                if( task.spec.getCategory() == category && task.spec.getId() == id )
                {
                    if( task.request.cancel( false ) )
                    {
                        tList.remove(i);

                        Logger.logDebug("AppManager", "cancel get image request!");
                        
                        --sentCount;
                        if( sentCount < 0 )
                        {
                            sentCount = 0;
                        }
                    }
                    else
                    {
                        ++i;
                    }
                } 
                else 
                {
                    ++i;
                }
            }
        }
    }
    
    public final void request( int category, ResponseListener listener )
	{
        // Uses a fixed type of 19 and no params; requestWithParams is the variant that passes
        // both.
        ApiRequest spec = RequestFactory.create( category, 19, null );
        enqueue( spec, listener );
	}
    
    public final void requestWithParams( int category, ResponseListener listener, int type, HashMap<String, Object> params )
    {
        ApiRequest spec = RequestFactory.create( category, type, params );
        enqueue( spec, listener );
    }
    
    /**
     * 尝试获取缓存，如果获取到则调用responseListener
     */
    public final boolean tryCachedRequest( int category, ResponseListener listener, int type, HashMap<String, Object> params )
    {
        // Builds the same spec that requestWithParams would. It returns true when a queued task or
        // a fresh cache will serve the listener; false means the caller still has to make the
        // request.
        ApiRequest spec = RequestFactory.create( category, type, params );
        return tryCache( spec, listener );
    }

	@Override
	public void onResult( int id, Response response ) 
	{
	    if (response == null) 
        {
            return;
        }
        
        RequestTask task = null;
        
        synchronized( tasks ) 
        {
        	// A cancelled reply neither lowers sentCount nor removes the task, since the cancel
        	// methods already did both; it only lets the next waiting task be sent.
        	if( Response.ResponseCode.Canced == response.getResponseCode() ) 
        	{
        		dispatchNext();

        	} 
        	else 
        	{
        		// 因为数量减少，所以再尝试补充发送一个请求
        		// 已发送请求计数器-1
        		--sentCount;
        		
        		if( sentCount < 0 )
        		{
        			sentCount = 0;
        		}
        		
        		// 查找本次请求，并从队列中删除
        		task = findTask( id, true );
        		
        		// The next task is sent inside the same lock as the decrement and removal, so the
        		// count and the list change together.
        		dispatchNext();
        	}
        }
        
        // The listener is posted outside the lock, and it receives the spec id rather than the
        // internal id used for matching.
        if (task != null) 
        {
            if (task.listener != null) 
            {
                Message msg = new Message();
                msg.what    = 0;
                
                ResultMessage obj = new ResultMessage( this );
                obj.listener      = task.listener;
                obj.id            = task.spec.getId();
                obj.response      = response;
                
                msg.obj           = obj;
                
                UiManager.getInstance().sendMessage(msg, handler);
            }
        } 
        else if (Response.ResponseCode.Canced != response.getResponseCode() ) 
        {
            // Reached for a reply that was not cancelled and whose internal id matches no task in
            // the list.
            Logger.logDebug("AppManager", "error, Unexpected!");
        }
		
	}

	@Override
	public void onStateChange(int sequence, int sendCount, long startTime, long endTime) 
	{
		RequestTask task;
		synchronized (tasks) 
		{
			// sendCount is used as the internal task id for the lookup, and the task stays in the
			// list.
			task = findTask(sendCount, false);
		}
		
		if (task != null) 
		{
			if (task.listener != null) 
			{
				Message msg = new Message();
		        msg.what    = 1;

		        // Posted with what 1 so that ResultHandler calls onStateChange; the spec id
		        // travels in the sendCount slot.
		        RequestSlot obj = new RequestSlot( this, (byte) 0 );
		        obj.listener    = task.listener;
		        obj.sendCount   = task.spec.getId();
		        obj.sequence    = sequence;
		        obj.startTime   = startTime;
		        obj.endTime     = endTime;
		        
		        msg.obj         = obj;
				
				UiManager.getInstance().sendMessage(msg, handler);
			}
		}
		else
		{
	        Logger.logDebug("AppManager", "error, Unexpected!");
		}
	}
}
