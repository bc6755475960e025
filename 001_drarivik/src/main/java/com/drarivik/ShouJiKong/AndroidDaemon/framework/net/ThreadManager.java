/*
 * Lazily creates one shared instance holding two thread pools, one for business tasks and one for
 * pictures, both using a single thread factory. executeBL and executePicture rebuild their pool
 * around the existing queue if it was closed. As a result, close() only stops current work, and
 * the next submission starts a new pool.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the shared thread pools for business processing and picture loading.
 */
public class ThreadManager {
    
    /**
     * Created on the first getInstance(); that method is synchronized, so concurrent first calls
     * still build only one instance.
     */
    private static ThreadManager instance = null;
    
    private static final int CORE_POOL_SIZE = 4;
    
    private static final int MAXIMUM_POOL_SIZE = 64;
    
    /**
     * Seconds an idle thread above the core count stays alive before it ends.
     */
    private static final int KEEP_ALIVE = 1;
    
    /**
     * One counter serves both pools, so thread names keep rising across them: the first three
     * threads created anywhere are #1, #2 and #3.
     */
    private ThreadFactory sThreadFactory = new ThreadFactory() {   
        
        private final AtomicInteger mCount = new AtomicInteger(1);        
        
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MoreAsyncTask #" + mCount.getAndIncrement());
        }
    };
    
    //business processing
    private BlockingQueue<Runnable> sBlPoolWorkQueue = null;
    
    public ThreadPoolExecutor  BL_THREAD_POOL_EXECUTOR = null;
    
    //Picture queue
    private BlockingQueue<Runnable> sPicturePoolWorkQueue = null;
    
    public ThreadPoolExecutor  PICTURE_THREAD_POOL_EXECUTOR = null;
    
    public ThreadManager(){
        // Bounded to 4. Under ThreadPoolExecutor rules, while earlier tasks are still running, the
        // first 4 tasks start core threads and the next 4 wait in the queue. Later tasks add
        // threads up to 64, and beyond that execute() throws RejectedExecutionException.
        sBlPoolWorkQueue = new LinkedBlockingQueue<Runnable>(CORE_POOL_SIZE);
        BL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sBlPoolWorkQueue, sThreadFactory);
        
        // Unbounded, so this pool never grows past its 4 core threads; the 64 maximum and the
        // keep-alive never apply here.
        sPicturePoolWorkQueue = new LinkedBlockingQueue<Runnable>();
        PICTURE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, sPicturePoolWorkQueue, sThreadFactory);
    }
    
    public static synchronized ThreadManager getInstance(){
        if(instance == null){
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * executes of business processing
     */
    public synchronized void  executeBL(Runnable r){
        // The rebuilt pool reuses the old queue, which close() has already cleared.
        if(null == BL_THREAD_POOL_EXECUTOR || BL_THREAD_POOL_EXECUTOR.isShutdown()){
            BL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, sBlPoolWorkQueue, sThreadFactory);
        }
        BL_THREAD_POOL_EXECUTOR.execute(r);
    }
    /**
     * executes of picture  processing
     */
    public synchronized void  executePicture(Runnable r){
        if(null == PICTURE_THREAD_POOL_EXECUTOR || PICTURE_THREAD_POOL_EXECUTOR.isShutdown()){
            PICTURE_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                    TimeUnit.SECONDS, sPicturePoolWorkQueue, sThreadFactory);
        }
        PICTURE_THREAD_POOL_EXECUTOR.execute(r);
    }
    
    /**
     * shutdownNow interrupts running tasks and drops queued ones. The clear() and the nulling
     * leave nothing pending, and the next executeBL builds a fresh pool.
     */
    private void  closeBL(){
        if(null != BL_THREAD_POOL_EXECUTOR){
            BL_THREAD_POOL_EXECUTOR.shutdownNow();
            BL_THREAD_POOL_EXECUTOR = null;
        }
        if(null != sBlPoolWorkQueue){
            sBlPoolWorkQueue.clear();
        }
    }
    private void  closePicture(){
        if(null != PICTURE_THREAD_POOL_EXECUTOR){
            PICTURE_THREAD_POOL_EXECUTOR.shutdownNow();
            PICTURE_THREAD_POOL_EXECUTOR = null;
        }
        if(null != sPicturePoolWorkQueue){
            sPicturePoolWorkQueue.clear();
        }
    }
    
    public void  close(){
        closeBL();
        closePicture();
    }

}
