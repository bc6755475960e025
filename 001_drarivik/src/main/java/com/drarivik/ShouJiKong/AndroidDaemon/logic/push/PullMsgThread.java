/*
 * Long-polls a push server for messages on a set of channels, from its own thread. run builds the
 * request URL, then seeds the If-Modified-Since and If-None-Match values, either from the local
 * HTTP cache or from a server time fetched by retriveLastModify. It then calls runRequest, which
 * loops until cancelled. A reply is accepted only when its Last-Modified header parses to a later
 * time than the one held; the new pair is then saved. The body is split into JSON objects, which
 * getPushMessageList filters by channel and time before publish hands each message to the
 * registered SimpleSubscribeCallback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.Db;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbPath;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPref;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpConnector;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.PushHttpService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullMsgThread extends Thread {	
	private static final String TAG = "PullMsgThread";
	
	/**
	 * Written by the PushHttpService callback in retriveLastModify and read by the polling loop,
	 * hence volatile. It holds a GMT date string in the pattern formatConvertLong parses, and an
	 * empty value means no baseline yet.
	 */
	private volatile String mLastModify = "";
	/**
	 * Paired with mLastModify and sent as If-None-Match. It comes from the cache or from the
	 * latest accepted response.
	 */
	private String mETag = "";
	private int mThreadId = 0;
	private String[] channels = null;
	
	private volatile boolean isCancelled = false;
	/**
	 * Set to 2 while a time request is in flight, 1 after a failed one and 0 after success. It
	 * starts at -1, is written by the callback and is polled by retriveLastModify.
	 */
	private volatile int mGetTimeState = -1;
	
	/**
	 * Kept in a field so setCancelled, called from another thread, can disconnect the poll that is
	 * blocking right now.
	 */
	private HttpURLConnection mConnection = null;
	private SimpleSubscribeCallback mPublishHandler = null;
	private SubscribeClient subscribeClient = null;
		
	/**
	 * State values passed to SimpleSubscribeCallback.onConnectionState.
	 */
	public final static int Conn_Starting = 1;
	public final static int Conn_Success = 0;
	public final static int Conn_Fail = -1;
		
	public PullMsgThread(String[] channels, SubscribeClient subClient)
	{
		// Used only to tag log lines, so several pollers can be told apart.
		mThreadId = this.hashCode();
		this.channels = channels;
		this.subscribeClient = subClient;
	}
	
	/**
	 * Returns null when the url is empty, when loading throws, or when the stored record has no
	 * Last-Modified, so run treats all three cases as no cache.
	 */
	private AppCacheModel getHttpCache(String url)
	{
		AppCacheModel result = null;
		
		if(url != null && url.length() > 0)
		{
			AppCacheModel localcache = new AppCacheModel();
			localcache.setUrl(url);
			
			try
			{
				Db.getDB().get(localcache, IDBModel.InputType.Input_From_File);
				if(localcache.getLastModified() != null && localcache.getLastModified().length() > 0)
				{
					result = localcache;
				}
			} catch (IOException e) {
				Log.printStackTrace(TAG, e);
			}
		}
		
		return result;
	}
	
	/**
	 * Stores the url, ETag and Last-Modified with no body. It returns false without writing when
	 * last_modified is blank, and also when the write throws.
	 */
	private boolean saveHttpCache(String url, String last_modified, String eTag)
	{
		boolean result = false;
		
		if(last_modified != null && last_modified.trim().length() > 0)
		{
			AppCacheModel localcache = new AppCacheModel();
			localcache.setInputType(IDBModel.InputType.Input_From_File);
			localcache.setUrl(url);
			localcache.setData(null);
			localcache.setTag(eTag);
			localcache.setLastModified(last_modified);
			
			try 
			{
				result = Db.getDB().set(localcache);
			} catch (IOException e) {
				Log.printStackTrace(TAG, e);
			}
		}
		
		return result;
	}
	
	public void registerSimpleHandler(SimpleSubscribeCallback sspHandler)
	{
		this.mPublishHandler = sspHandler;
	}
	
	public boolean isCanceled() {
		return isCancelled;
	}

	/**
	 * Disconnecting first makes a blocked getResponseCode or read in runRequest fail, so the loop
	 * wakes up and finds the flag.
	 */
	public void setCancelled(boolean isCancelled) {
		if(isCancelled && mConnection != null)
		{
			mConnection.disconnect();
		}
		
		this.isCancelled = isCancelled;
	}
	
	private void updateConnState(int state)
	{
		if(mPublishHandler != null)
		{
			mPublishHandler.onConnectionState(state);
		}
	}
	
	@Override
	public void run() {
		String url = null;
		
		// This is reported before the channel check, so an empty channel list returns with no
		// further state update.
		updateConnState(Conn_Starting);
		
		if(channels == null || channels.length == 0)
		{
			return;
		}
		
		url = combineURL(channels);
		
		// A baseline is seeded only when none is held. A cached pair wins. Otherwise the server
		// time is fetched with an empty ETag and cached, so the next start finds it.
		if(mLastModify == null || mLastModify.trim().length() <= 0)
		{
			AppCacheModel localcache = getHttpCache(url);
			
			if(localcache != null)
			{
				mLastModify = localcache.getLastModified();
				mETag = localcache.getTag();
			}
			else
			{
				retriveLastModify();
				mETag = "";
				
				if(mLastModify != null && mLastModify.trim().length() > 0)
				{
					saveHttpCache(url, mLastModify, mETag);
				}
			}
		}
		
		// Every response is judged against the baseline, so polling cannot start without one.
		if(mLastModify == null || mLastModify.trim().length() == 0)
		{
			updateConnState(Conn_Fail);
			return;
		}
				
		boolean ret = runRequest(url);
		
		// runRequest only ever returns true, and only once it has stopped polling.
		if(ret == true && subscribeClient != null)
		{
			subscribeClient.canceled();
		}
	}
	
	/**
	 * Each pass opens a connection, blocks until the server replies, and applies the acceptance
	 * rules. Every outcome other than stopping ends in an exception that picks the pause before
	 * the next request: 300 s for waits and connection errors, 60 s for ContinueException. An
	 * accepted body with messages loops straight away.
	 */
	private boolean runRequest(String url) {
		InputStream ins = null;
		
		while(true)
		{
			if(isCancelled)
				return true;
			
			try
			{
				boolean isReceive = false;
				boolean contain_valid_msg = false;
				
				mConnection = getConnection(url);
				
				Log.info(TAG, String.format("Request url: %s; LastModify: %s; ETAG: %s in thread: %d",
						url, mLastModify, mETag, mThreadId));
				
				long begin_time = System.currentTimeMillis(); 
				
				int resCode = mConnection.getResponseCode();
				
				// A cancel during the blocking call becomes an IOException. Its handler skips the
				// sleep, and the next pass returns at the top of the loop.
				if(isCancelled)
				{
					throw new IOException("cancelled!");
				}
				
				// How long the server held the request, in whole seconds. For example, 125400 ms
				// gives 125.
				long keep_alive_time = (System.currentTimeMillis() - begin_time) / 1000;
				
				Log.info(TAG, String.format("Response Code: %d; Keep Alive: %d(s) in thread: %d",
						resCode, keep_alive_time, mThreadId));
				
				String last_modified = mConnection.getHeaderField("Last-Modified");
				String etag = mConnection.getHeaderField("Etag");
				
				if(last_modified != null && last_modified.trim().length() > 0)
				{
					Log.info(TAG, String.format("Store last-modify: %s; etag: %s in thread: %d",
							last_modified, etag, mThreadId));
					
					// Times are compared as parsed milliseconds. An unparseable header gives 0 and
					// so never counts as newer.
					if(formatConvertLong(last_modified) > formatConvertLong(mLastModify))
					{
						isReceive = true;
						
						mLastModify = last_modified;
						mETag = etag;
						
						boolean isSaved = saveHttpCache(url, mLastModify, mETag);
						
						// A failed save removes the cache file. A later start then fetches the
						// server time instead of loading an outdated pair.
						if(isSaved == false)
						{
							String filename = DbPath.getDbPath().getAppCacheFilePath(url);
							if(filename != null && filename.length() > 0)
							{
								File file = new File(filename);
								file.delete();
							}
						}
					}
				}
				
				// A reply without a newer Last-Modified is dropped without reading its body.
				if(isReceive == false)
				{
					if(mConnection != null)
					{
						mConnection.disconnect();
						mConnection = null;
					}
					
					throw new WaitException();
				}
				
				// The baseline has already moved forward here. A non-200 reply held under 120 s
				// waits 300 s; one held longer retries after 60 s.
				if(resCode != 200)
				{
					if(keep_alive_time < 2 * 60)
					{
						Log.info(TAG, "Hold time tool short!");
						
						if(mConnection != null)
						{
							mConnection.disconnect();
							mConnection = null;
						}
						
						throw new WaitException();
					}
					else
					{
						Log.info(TAG, "Hold time continue!");
						
						if(mConnection != null)
						{
							mConnection.disconnect();
							mConnection = null;
						}
						
						throw new ContinueException();
					}
				}					
				
				// The body is read only for a 200 reply with a newer Last-Modified. Messages are
				// published while it is parsed.
				ins = mConnection.getInputStream();

				contain_valid_msg = parseInputstream(ins);
				
				if(ins != null)
				{
					ins.close();
					ins = null;
				}
				
				if(mConnection != null)
				{
					mConnection.disconnect();
					mConnection = null;
				}
				
				// A body that yields no accepted message also waits 300 s before the next request.
				if(contain_valid_msg == false)
				{
					throw new WaitException();
				}
			}
			catch (MalformedURLException e) {
				Log.error(TAG, "MalformedURLException in thread: " + mThreadId, e);
				updateConnState(Conn_Fail);
				return true;
			} catch (ClientProtocolException e) {
				Log.error(TAG, "ClientProtocolException in thread: " + mThreadId, e);
				updateConnState(Conn_Fail);
				return true;
			} catch (ConnectException e) {
				Log.error(TAG, "ConnectException, resend request after 300(s) in thread: " + mThreadId);
				sleep(300);
			} catch (ConnectTimeoutException e) {
				Log.error(TAG, "ConnectTimeoutException, resend request after 300(s) in thread: " + mThreadId);
				sleep(300);
			} catch (WaitException e) {
				Log.error(TAG, "WaitException, resend request after 900(s) in thread: " + mThreadId);
				sleep(300);
			} catch (ContinueException e) {
				Log.error(TAG, "ContinueException, resend request after 5s in thread: " + mThreadId);
				sleep(60);
			}
			catch (IOException e) {
				Log.error(TAG, "IOException, resend request after 300(s) in thread: " + mThreadId);
				if(!isCancelled)
				{
					sleep(300);
				}
			} catch (Exception e) {
				Log.error(TAG, "Exception in thread: " + mThreadId);
			}
			finally {
				try
				{
					if(ins != null)
					{
						ins.close();
						ins = null;
					}
					
					if(mConnection != null)
					{
						mConnection.disconnect();
						mConnection = null;
					}
				} catch (Exception e) {
					Log.debug(TAG, "" + e.toString());
				}
			}
		}
	}
	
	/**
	 * Each channel becomes an upper-cased path segment: {"ab","cd"} gives HostUrl + "/lp/AB/CD".
	 */
	private String combineURL(String[] channels)
	{
		StringBuffer url = new StringBuffer(PushConstant.HostUrl + "/lp");
		
		for (String channel : channels) {
			url.append("/" + channel.toUpperCase());
		}
		
		return url.toString();
	}
	
	private HttpURLConnection getConnection(String url) throws MalformedURLException, IOException {
		URL targetUrl = new URL(url);
		
		HttpURLConnection connection = HttpConnector.getHttpURLConnection(targetUrl);
		
		// Both timeouts are 1800 s, so the server can hold a long poll open.
		connection.setConnectTimeout(1800 * 1000);  //30 minites
		connection.setReadTimeout(1800 * 1000);
		// Carries the current baseline, so mLastModify must already be set before a connection is
		// built.
		connection.addRequestProperty("If-Modified-Since", mLastModify);
		connection.addRequestProperty("If-None-Match", mETag);
		connection.setRequestProperty("Connection", "Keep-Alive");
		
        connection.setRequestProperty("Content-Type", "application/json"); 
        connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("Content-Transfer-Encoding", "binary");
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		
		return connection;
	}
	
	/**
	 * Reads the whole stream into a UTF-8 string and peels off one object at a time with
	 * getNextPushMessage. It returns true only when at least one message passed the filters in
	 * getPushMessageList.
	 */
	private boolean parseInputstream(InputStream ins) throws IOException
	{
		boolean ret = false;
		String content = null;
		
		if(ins != null)
		{
			int MAX_BUFFER_SIZE = 1024 * 8;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] byte_buffer = new byte[MAX_BUFFER_SIZE];
			
			while(true)
			{
				int len = ins.read(byte_buffer);
				
				if(len < 0)
					break;
				
				os.write(byte_buffer, 0, len);
			}
			
			os.flush();
			content = new String(os.toByteArray(), "UTF-8");
			
			Log.info(TAG, String.format("Response Content: %s in thread: %d", content, mThreadId));
			
			os.close();
			
			// parse each push message object contained in the content
			List<PushMessage> msgLst = new ArrayList<PushMessage>();
			String jsonString = null;
			int index = -1;
			boolean is_first_obj = true;
			
			while(true)
			{
				jsonString = getNextPushMessage(content);
				
				if(jsonString == null || jsonString.length() <= 0)
				{
					break;
				}
				else
				{
					// jsonString is a prefix of content, so a found index is 0. Any other value
					// would be a negative index, which ends parsing.
					index = content.indexOf(jsonString);
					
					if(index < 0)
					{
						break;
					}
					else
					{
						// Only the first object parsed is flagged, which lets its first message be
						// published with the prompt flag set.
						getPushMessageList(jsonString, is_first_obj, msgLst);
						// Drops the consumed prefix. When the whole remainder was returned,
						// content becomes empty and the next pass ends.
						content = content.substring(jsonString.length());
						is_first_obj = false;
					}
				}
			}
			
			if(msgLst != null && msgLst.size() > 0)
			{
				ret = true;
			}
			else
			{
				Log.error(TAG, "Content is Invalid, ignored");
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null unless "{\"id\":", "\"channel\":", "\"time\":" and "\"text\":" all occur, with
	 * their first occurrences in that order. Otherwise it returns the text up to one character
	 * before the next "{\"id\":" after the text key, or all of the data. For example, with
	 * {"id":1,...},{"id":2,...} the comma is dropped and {"id":1,...} is returned.
	 */
	private String getNextPushMessage(String data)
	{
		String firstString = null;
		int iCurPos = -1, iEndPos = -1, index_time=-1, index_text=-1, index_channel = -1;
		
		if(data == null || data.length() <= 0)
		{
			data = null;
		}
		else
		{
			iCurPos = data.indexOf("{\"id\":");
			index_channel = data.indexOf("\"channel\":");
			index_time = data.indexOf("\"time\":");
			index_text = data.indexOf("\"text\":");
			if(iCurPos < 0 || index_channel < 0 || index_time < 0 || index_text < 0)
			{
				data = null;
			}
			else if(!(iCurPos < index_channel && index_channel < index_time && index_time < index_text))
			{
				data = null;
			}
			
			if(data != null)
			{
				iEndPos = data.indexOf("{\"id\":", index_text);
				
				if(iEndPos >= 0)
				{
					firstString = data.substring(0, iEndPos - 1);
				}
				else
				{
					firstString= data;
				}
				
				data = firstString;
			}
		}
		
		return data;
	}
	
	/**
	 * An exact, case-sensitive match against the configured channels, although combineURL
	 * upper-cases them for the URL.
	 */
	private boolean checkChannel(String channel)
	{
		boolean result = false;
		if(channel != null && channel.length() > 0
				&& channels != null && channels.length > 0)
		{
			for (String c : channels) 
			{
				if(c != null && c.length() > 0)
				{
					if(c.equals(channel))
					{
						result = true;
						break;
					}
				}
			}			
		}
		
		return result;
	}
	
	/**
	 * Skips the object unless its channel matches and its time is present and accepted by
	 * PushPref.isPushMsgTimeOk. An accepted time is recorded before publishing. Each entry of the
	 * text array becomes a PushMessage whose fields are set only when present. A JSON error drops
	 * the rest of the object, but messages already added stay in the list.
	 */
	private void getPushMessageList(String data, boolean ignoreTime, List<PushMessage> msgList)
	{
		try
		{
			if(data == null || data.length() <= 0)
				return;
			
			JSONObject jsonObject = new JSONObject(data);
			
			boolean isCheckId = false;
			long time = -1;
			
			if(jsonObject.isNull("channel") == false)
			{
				String channel = jsonObject.getString("channel");
				
				if(checkChannel(channel) == true)
				{
					isCheckId = true;
				}
			}
			
			if(!isCheckId)
				return;
			
			if(jsonObject.isNull("time") == false)
			{
				String strTime = jsonObject.getString("time");
				time = formatConvertLong(strTime);
				
				if(PushPref.isPushMsgTimeOk(time) == true)
				{
					PushPref.setLastPushMsgTime(time);
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
			JSONArray jsonArray = null;
			
			if(jsonObject.isNull("text") == false)
			{
				jsonArray = jsonObject.getJSONArray("text");
			}
			
			if(jsonArray == null)
			{
				Log.error(TAG, "not data:"+data );
				return ;
			}
			
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				PushMessage msg = new PushMessage();
				JSONObject jsonObject1 =jsonArray.getJSONObject(i);
				
				if(jsonObject1.isNull("action") == false)
				{
					msg.setAction(jsonObject1.getInt("action"));
				}
				
				if(jsonObject1.isNull("minVersion") == false)
				{
					msg.setVerMin(jsonObject1.getInt("minVersion"));
				}
				
				if(jsonObject1.isNull("maxVersion") == false)
				{
					msg.setVerMax(jsonObject1.getInt("maxVersion"));
				}
				
				if(jsonObject1.isNull("notice") == false)
				{
					msg.setNotice(jsonObject1.getString("notice"));
				}
				
				if(jsonObject1.isNull("startTime") == false)
				{
					msg.setmStartShowTime(jsonObject1.getLong("startTime"));
				}
				
				if(jsonObject1.isNull("endTime") == false)
				{
					msg.setmEndShowTime(jsonObject1.getLong("endTime"));
				}
				
				if(jsonObject1.isNull("displayType") == false)
				{
					msg.setmDisplayUsage(jsonObject1.getInt("displayType"));
				}
				
				if(jsonObject1.isNull("title") == false)
				{
					msg.setTitle(jsonObject1.getString("title"));
				}
				
				if(jsonObject1.isNull("message") == false)
				{
					msg.setMessage(jsonObject1.getString("message"));
				}
				
				if(jsonObject1.isNull("insertType") == false)
				{
					msg.setInsertType(jsonObject1.getInt("insertType"));
				}
				
				if(jsonObject1.isNull("pushTime") == false)
				{
					msg.setmPushTime(jsonObject1.getLong("pushTime"));
				}
				
				msgList.add(msg);
				
				// Only the first entry of the first object is published with the prompt flag.
				// Later entries and later objects are published with false.
				if(i == 0 && ignoreTime == true)
				{
					publish(msg, true);
				}
				else
				{
					publish(msg, false);
				}
			}
		}
		catch(JSONException ex)
		{
			Log.error(TAG, "JSON exception:"+data );
		}
	}
	
	/**
	 * Formats milliseconds in the same GMT pattern formatConvertLong parses, so the two
	 * round-trip. A time of 0 or less means now, and a formatting failure returns null.
	 */
	private String timeFormat(long time)
	{
		Date dateNow;
				
		if(time > 0)
		{
			dateNow = new Date(time);
		}
		else
		{
			dateNow = new Date();
		}		
		String s = null;
		SimpleDateFormat dateFormat;
		
		try {
			dateFormat = new SimpleDateFormat("EEE, dd MMM y HH':'mm':'ss 'GMT'", Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			s = dateFormat.format(dateNow);
		} catch (Exception ex) {
		}
		
		return s;
	}
	
	/**
	 * Returns milliseconds since the epoch. A blank or unparseable string gives 0, which sorts as
	 * the oldest time.
	 */
	private long formatConvertLong(String strTime) {
		long time = 0;
		Date date = null; 
		
		if(strTime == null || strTime.trim().length() <= 0)
		{
			return time;
		}
		
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM y HH':'mm':'ss 'GMT'", Locale.ENGLISH);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = format.parse(strTime);
			time = date.getTime();
		} catch (ParseException e) {
			Log.error(TAG, "String time convert error!");
		}
		
		return time;
	}
	
	/**
	 * Fetches the server time asynchronously and waits on mGetTimeState. Checks run every 3 s
	 * while the request is pending. Failures 1 to 4 wait 3 s, failures 5 to 9 wait 30 s, and the
	 * tenth gives up, so mLastModify may stay empty.
	 */
	private void retriveLastModify()
	{
		int retry_count = 0;
		
		mGetTimeState = -1;
		
		while(true)
		{
			// Sends when idle (-1) or after a failure (1). The state is set to 2 before sending,
			// so the loop does not send again while the request is pending.
			if(2 != mGetTimeState && 0 != mGetTimeState) {
				mGetTimeState = 2;
				new PushHttpService().send(new HttpDataListener() {
					@Override
					public void onResult(int requestCode, Response res) {
						if(Response.ResponseCode.Succeed == res.getResponseCode() && res.getObj() != null) {
							// The value is scaled by 1000 because timeFormat takes milliseconds.
							long time = (Long) res.getObj();
							Log.debug(TAG, "onresult time:"+time);
							if(time > 0)
							{
								// A time of 0 or less leaves mLastModify as it was. Success then
								// depends only on whether it already held a value.
								mLastModify = timeFormat(time * 1000);
							}
														
							if(mLastModify != null && mLastModify.trim().length() > 0)
							{
								Log.info(TAG, String.format("Get the current datetime: %s from push server in thread: %d",
										mLastModify, mThreadId));
								
								mGetTimeState = 0;
							}
							else
							{
								mGetTimeState = 1;
							}
						}
						else
						{
							mGetTimeState = 1;
						}
					}
				
					@Override
					public void onStateChange(int state, int reqCode, long progressData,
							long totalData) {
					}}, false, 0, null);
			}
			
			if(2 == mGetTimeState)
			{
				sleep(3);
			}
			else if(1 == mGetTimeState)
			{
				retry_count++;
				if(retry_count < 5)
				{
					sleep(3);
				}
				else if(retry_count < 10)
				{
					sleep(3 * 10);
				}
				else
					break;
			}
			else if(0 == mGetTimeState)
			{
				break;
			}
		}
	}
	
	private void publish(PushMessage push, boolean isShowPromptMsg) {
		if(mPublishHandler != null)
		{
			mPublishHandler.onPublishArrived(push, isShowPromptMsg);
		}
	}
	
	/**
	 * Converts seconds to milliseconds. An interruption is swallowed, so it cuts the pause short
	 * but never stops the loop.
	 */
	private void sleep(int seconds) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (Exception e) {}
	}
}
