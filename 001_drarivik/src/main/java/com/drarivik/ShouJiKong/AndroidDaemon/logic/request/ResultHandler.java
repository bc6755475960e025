/*
 * Receives the messages RequestManager posts through UiManager and calls the listener stored in
 * each one. Listeners are therefore invoked wherever UiManager delivers the messages, not inside
 * the network callbacks.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;

final class ResultHandler implements MessageCallback 
{
    final private RequestManager manager;
    
    ResultHandler( RequestManager manager )
    {
        this.manager = manager;
    }

	@Override
    public final void handle(Message msg) 
	{
        // A what of 0 carries a ResultMessage and leads to onResult, and a what of 1 carries a
        // RequestSlot and leads to onStateChange; any other value, or an object of the wrong type,
        // is ignored.
        switch (msg.what) 
        {
            case 0 : // 返回结果事件
            {
                ResultMessage data;
                if (msg.obj != null && msg.obj instanceof ResultMessage)
                {
                    data = (ResultMessage) msg.obj;
                    // The id passed on is the spec's id, set by RequestManager.
                    data.listener.onResult( data.id, data.response );
                }
                
                break;
            }
            
            case 1 : // 传输过程中事件
            {
                RequestSlot data;
                if (msg.obj != null && msg.obj instanceof RequestSlot)
                {
                    data = (RequestSlot) msg.obj; 
                    data.listener.onStateChange( data.sequence, data.sendCount, data.startTime, data.endTime );
                }
                
                break;
            }
            
            default:
                break;
        }
    }
}
