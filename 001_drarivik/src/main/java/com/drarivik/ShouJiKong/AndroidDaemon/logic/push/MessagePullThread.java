/*
 * Long-polls a push server on a background thread for JSON notices on a set of subscribed
 * channels, and hands each accepted notice to a listener. run builds the request URL from the
 * channels, restores the last Last-Modified/ETag pair from the cache store or obtains a server
 * time through fetchServerTime, then enters pollServer. pollServer sends conditional GETs,
 * persists newer Last-Modified values through saveRecord, and passes 200 bodies to parseResponse,
 * which splits them into notice objects for parseNotices. The cancelled flag and the connection
 * field are shared with setCancelled, which disconnects an in-flight request from another thread
 * to end the loop.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheFileManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DBModelStreamer;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel.InputType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ProxyConnector;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request.DateRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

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

public final class MessagePullThread extends Thread {
	private static final String TAG = "PullMsgThread";

	/**
	 * Sent as If-Modified-Since on every poll; empty means no baseline yet, in which case run
	 * tries the cache and then the server time. Volatile, so a write from another thread is seen
	 * by the poll loop.
	 */
	volatile String lastModified = "";
	private String etag = "";	

	int threadId = 0;
	private String[] channels = null;
	private volatile boolean cancelled = false;	
	/**
	 * Progress of the server-time request in fetchServerTime: it is reset to -1, set to 2 while a
	 * request is outstanding, and the loop waits for 0 (done) or 1 (retry) to be written by
	 * another thread, hence volatile.
	 */
	volatile int state = -1;

	/**
	 * Holds the in-flight request so setCancelled can disconnect it; every release path sets it
	 * back to null.
	 */
	private HttpURLConnection connection = null;
	private PushMessageListener listener = null;	
	private PushServiceListener serviceListener = null;


	/**
	 * Reads the record keyed by the request URL; returns null when the URL is empty, loading
	 * throws IOException, or the stored secondary text (the Last-Modified value written by
	 * saveRecord) is empty.
	 */
	private static AppCacheModel loadRecord(String requestUrl) {
		AppCacheModel model = null;
		if (requestUrl != null && requestUrl.length() > 0) {
			model = new AppCacheModel();
			model.setName(requestUrl);
			try {
				DBModelStreamer streamer = DBModelStreamer.getInstance();
				streamer.loadModel(
						model, InputType.Input_From_File);
				if (model.getSecondaryText() == null
						|| model.getSecondaryText().length() <= 0) {
					model = null;
				}
			} catch (IOException e) {
				Logger.logException(TAG, e);
				model = null;
			}
		}
		return model;
	}

	/**
	 * Stores the etag as primary text and Last-Modified as secondary text under the request URL,
	 * with no payload; a blank Last-Modified writes nothing and returns false.
	 */
	private static boolean saveRecord(
			String requestUrl, String lastModifed, String etag) {
		boolean success = false;
		if (lastModifed != null && lastModifed.trim().length() > 0) {
			AppCacheModel model = new AppCacheModel();
			model.setInputType(InputType.Input_From_File);
			model.setName(requestUrl);
			model.setPayload(null);
			model.setPrimaryText(etag);
			model.setSecondaryText(lastModifed);
			try {
				DBModelStreamer streamer = DBModelStreamer.getInstance();
				success = streamer.saveModel(model);
			} catch (IOException e) {
				Logger.logException(TAG, e);
			}
		}
		return success;
	}

	/**
	 * Formats milliseconds as an HTTP date in GMT, using the current time when the value is zero
	 * or negative; for example 86400000 gives "Fri, 02 Jan 1970 00:00:00 GMT". The pattern matches
	 * parseHttpDate, so the two round-trip.
	 */
	static String formatHttpDate(long last) {
		Date date = (last > 0) ? new Date(last) : new Date();			
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE, dd MMM y HH':'mm':'ss 'GMT'",
				Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String rc = null;
		try {
			rc = sdf.format(date);
		}  catch(Exception e) {
			rc = null;
		}
		return rc;
	}

	private void notifyState(int state) {
		if (listener != null) {
			listener.onConnectResult(state);
		}
	}

	private void notifyNotice(PushMessage notice) {
		if (listener != null) {
			listener.onMessage(notice);
		}
	}

	/**
	 * Parses one notice object and drops it when the channel is missing or not subscribed, the
	 * time is missing, or the time is not newer than the last push time. The accepted time is
	 * stored before the text array is read, so a notice without text still advances it. Each text
	 * element becomes a PushMessage that is added to the list and delivered to the listener at
	 * once, so a JSONException partway leaves earlier elements already delivered.
	 */
	private void parseNotices(
			String content, boolean fromHead, List<PushMessage> notices) {
		if (content == null || content.length() <= 0) {
			return;
		}
		try {
			PushMessage notice = null;
			JSONObject item = new JSONObject(content);

			if (!item.isNull("channel")) {
				String channel = item.getString("channel");
				if (!this.isChannelSubscribed(channel)) {
					return;
				}
			} else {
				return;
			}

			long msgTime = 0;
			if (!item.isNull("time")) {
				String date = item.getString("time");
				msgTime = parseHttpDate(date);				
			} else {
				return;
			}

			if (!PushPreferences.isNewerThanLastPush(msgTime)) {
				return;
			}
			PushPreferences.setLastPushMsgTime(msgTime);

			JSONArray notes = null;
			if (!item.isNull("text")) {			
				notes = item.getJSONArray("text");
			}
			if (notes == null) {
				Logger.error(TAG, "not data:" + content);
				return;
			}

			for (int i = 0; i < notes.length(); i++) {
				notice = new PushMessage();
				JSONObject note = notes.getJSONObject(i);
				if (!note.isNull("action")) {
					notice.setActionId(note.getInt("action"));
				}

				if (!note.isNull("minVersion")) {
					notice.setRangeMin(note.getInt("minVersion"));
				}

				if (!note.isNull("maxVersion")) {
					notice.setRangeMax(note.getInt("maxVersion"));
				}

				if (!note.isNull("notice")) {
					notice.setBody(note.getString("notice"));
				}

				if (!note.isNull("startTime")) {
					notice.setStartShowTime(note.getLong("startTime"));
				}

				if (!note.isNull("endTime")) {
					notice.setEndShowTime(note.getLong("endTime"));
				}

				if (!note.isNull("displayType")) {
					notice.setDisplayType(note.getInt("displayType"));
				}

				if (!note.isNull("title")) {
					notice.setSource(note.getString("title"));
				}

				if (!note.isNull("message")) {					
					notice.setRawMessage(note.getString("message"));
				}
				
				if (!note.isNull("insertType")) {					
					notice.setPushType(note.getInt("insertType"));
				}

				if (!note.isNull("pushTime")) {
					notice.setMsgId(note.getLong("pushTime"));
				}
				
				notices.add(notice);
				this.notifyNotice(notice);
			}			
		} catch (JSONException e) {
			Logger.error(TAG, "JSON exception:" + content);
		}
	}

	/**
	 * Reads the whole stream into memory before decoding it as UTF-8, so a partial multi-byte
	 * character is never split across buffer reads.
	 */
	private boolean parseResponse(InputStream content) throws IOException {
		boolean rc = false;
		if (content == null) {
			return rc;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int bytes = 0;
		while ( (bytes = content.read(buffer)) >= 0) {
			output.write(buffer, 0, bytes);
		}
		output.flush();

		String response = new String(output.toByteArray(), "UTF-8");
		Logger.info(TAG, String.format("Response Content: %s in thread: %d", 
				response, threadId));
		output.close();

		boolean fromHead = true;
		List<PushMessage> notices = new ArrayList<PushMessage>();
		// A chunk is taken only when the first "{"id":", "channel":, "time": and "text": markers
		// all occur in that order; it ends one character before the next "{"id":" or runs to the
		// end. The rest is handled on the next pass, and the loop stops as soon as the markers are
		// missing or out of order.
		while (response != null && response.length() > 0) {
			String notice = null;
			final String noticeHead = "{\"id\":";
			final String noticeChannel = "\"channel\":";
			final String noticeTime = "\"time\":";
			final String noticeTail = "\"text\":";

			int headIndex = response.indexOf(noticeHead);
			int channelIndex = response.indexOf(noticeChannel);
			int timeIndex = response.indexOf(noticeTime);
			int tailIndex = response.indexOf(noticeTail);

			if (headIndex >= 0 && channelIndex >= 0
					&& timeIndex >= 0 && tailIndex >= 0) {
				if (headIndex < channelIndex && channelIndex < timeIndex
						&& timeIndex < tailIndex) {
					// Find next head				
					int nextHeadIndex = response.indexOf(noticeHead, tailIndex);
					if (nextHeadIndex < 0) {
						// Not found, check as last notice.
						notice = response;
					} else {
						// Extract notice
						notice = response.substring(0, nextHeadIndex - 1);
					}
				}
			}

			if (notice != null && notice.length() > 0 
					&& response.indexOf(notice) >= 0) {
				this.parseNotices(notice, fromHead, notices);
				fromHead = false;

				// Update response to remainder
				response = response.substring(notice.length());				
			} else {
				break;
			}
		}

		// Check notice validate
		if (notices.size() > 0) {
			rc = true;
		} else {
			rc = false;
			Logger.error(TAG, "Content is Invalid, ignored");
		}
		return rc;
	}

	/**
	 * Sends a DateRequest whose listener receives this thread, then checks the state every 3
	 * seconds. It returns when the state reads 0, or after ten counted failures: the first four
	 * pause 3 seconds and the next five pause 30. A failure is counted only when 1 is seen just
	 * after the send check, because a 1 seen at the top of the loop causes an immediate resend.
	 */
	private void fetchServerTime() {		
		this.state = -1;
		int tries = 0;

		while (true) {
			if (2 != this.state && 0 != this.state) {
				this.state = 2;
				new DateRequest().send2(new ServerTimeListener(this), 0, null);
			}
			if (2 == this.state) {
				sleepSeconds(3);
			} else {
				if (1 == this.state) {
					if (++tries < 5) {
						sleepSeconds(3);
						continue;
					} else if (tries < 10) {
						sleepSeconds(30);
						continue;
					}
					break;
				} else if (0 == this.state) {
					break;
				}
			}
		}
	}

	/**
	 * InterruptedException is swallowed, which clears the interrupt flag, so an interrupt only
	 * cuts the current pause short.
	 */
	private static void sleepSeconds(int seconds) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (Exception e) {
			// Nothing;
		}
	}

	/**
	 * Loops until cancelled, one conditional GET per pass. WaitException and ContinueException are
	 * thrown on purpose so that each catch picks the pause before the next request; malformed URLs
	 * and protocol errors report -1 and end the loop.
	 */
	private boolean pollServer(String requestUrl) {
		boolean rc = true;
		long startTime = 0;
		InputStream content = null;

		while (!this.cancelled) {
			try {
				URL url = new URL(requestUrl);
				HttpURLConnection connection = ProxyConnector.openConnection(url);
				// 1800000 ms is 30 minutes, so the server may hold the request open that long
				// before answering.
				connection.setConnectTimeout(1800000);
				connection.setReadTimeout(1800000);
				connection.addRequestProperty(
						"If-Modified-Since", this.lastModified);
				connection.addRequestProperty(
						"If-None-Match", this.etag);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Content-Transfer-Encoding", "binary");    
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				this.connection = connection;

				Logger.info(TAG, String.format("Request url: %s; LastModify: %s; ETAG: %s in thread: %d", 
						requestUrl, this.lastModified, this.etag, this.threadId));
				boolean changed = false;
				startTime = System.currentTimeMillis();
				int statusCode = this.connection.getResponseCode();

				// setCancelled disconnects from another thread; turning that into an IOException
				// lets its handler skip the 300-second sleep once the flag is set.
				if (this.cancelled) {
					throw new IOException("cancelled!");
				}

				// startTime now holds how long the server held the request, in seconds; sent at
				// 1000 ms and answered at 125000 ms gives 124.
				startTime = (System.currentTimeMillis() - startTime) / 1000;
				Logger.info(TAG, String.format("Response Code: %d; Keep Alive: %d(s) in thread: %d",
						statusCode, startTime, this.threadId));

				String lastModifed = this.connection.getHeaderField("Last-Modified");
				String etag = this.connection.getHeaderField("Etag");
				if (lastModifed != null && lastModifed.trim().length() > 0) {
					Logger.info(TAG, String.format("Store last-modify: %s; etag: %s in thread: %d",
							lastModifed, etag, this.threadId));					
					// Counts as changed only when the new value parses to a later time; an
					// unparsable header parses as 0 and never counts, while an unparsable stored
					// value parses as 0, so any valid new date wins.
					if (parseHttpDate(lastModifed) > parseHttpDate(
							this.lastModified)) {
						changed = true;
						this.lastModified = lastModifed;
						this.etag = etag;

						// Commit changes
						if (!saveRecord(requestUrl, this.lastModified, this.etag)) {
							CacheFileManager download = 
									CacheFileManager.getInstance();
							String cacheFile = download.getJsonCachePath(requestUrl);
							if (cacheFile != null 
									&& cacheFile.length() > 0) {
								new File(cacheFile).delete();			}
						}
					}
				}

				// Without a newer Last-Modified the pass ends in a 300-second wait whatever the
				// status code.
				if (!changed) {
					if (this.connection != null) {
						this.connection.disconnect();
						this.connection = null;
					}
					throw new WaitException();
				}

				// A non-200 with a newer date waits 300 seconds if the server answered in under
				// 120 seconds, otherwise 60; for example 45 seconds leads to the long wait.
				if (statusCode != 200) {
					if (startTime < 120) {
						Logger.info(TAG, "Hold time tool short!");
						if (this.connection != null) {
							this.connection.disconnect();
							this.connection = null;
						}
						throw new WaitException();
					} else {
						Logger.info(TAG, "Hold time continue!");
						if (this.connection != null) {
							this.connection.disconnect();
							this.connection = null;
						}
						throw new ContinueException();
					}
				}
				// The body is read only for a 200 response that carried a newer Last-Modified.
				content = this.connection.getInputStream();
				boolean parsed = this.parseResponse(content);
				// Release the stream and connection before any waiting
				if (content != null) {
					content.close();
					content = null;
				}
				if (this.connection != null) {
					this.connection.disconnect();
					this.connection = null;
				}
				if (!parsed) {
					throw new WaitException();
				}
			}  catch (MalformedURLException e) {
				Logger.logError(TAG, "MalformedURLException in thread: " + this.threadId,
						e);
				notifyState(-1);
				break;
			} catch (ClientProtocolException e) {
				Logger.logError(TAG, "ClientProtocolException in thread: " + this.threadId,
						e);
				notifyState(-1);
				break;
			} catch (ConnectException e) {
				Logger.error(TAG, 
						"ConnectException, resend request after 300(s) in thread: "
								+ this.threadId);
				sleepSeconds(300);
			} catch (ConnectTimeoutException e) {
				Logger.error(TAG, 
						"ConnectTimeoutException, resend request after 300(s) in thread: "
								+ this.threadId);
				sleepSeconds(300);
			} catch (WaitException e) {
				Logger.error(TAG, 
						"WaitException, resend request after 900(s) in thread: "
								+ this.threadId);
				sleepSeconds(300);
			} catch (ContinueException e) {
				Logger.error(TAG, 
						"ContinueException, resend request after 5s in thread: "
								+ this.threadId);
				sleepSeconds(60);
			} catch (IOException e) {
				Logger.error(TAG, "IOException, resend request after 300(s) in thread: " + this.threadId);
				if (!this.cancelled) {
					sleepSeconds(300);
				}
			} catch (Exception e) {
				// Any other exception is logged and the loop sends the next request without
				// pausing.
				Logger.error(TAG, "Exception in thread: " + this.threadId);
			} finally {
				try {
					if (content != null) {
						content.close();
						content = null;	
					}
					if (this.connection != null) {
						this.connection.disconnect();
						this.connection = null;
					}					
				} catch (Exception e) {
					Logger.debug(TAG, e.toString() + "");
				}
			}
		}

		return rc;
	}

	/**
	 * Exact, case-sensitive match against the channel array as passed in, while the request URL
	 * uses upper-cased names; a null or empty channel or array gives false.
	 */
	private boolean isChannelSubscribed(String channel) {
		boolean rc = false;
		if (channel != null && channel.length() > 0 
				&& this.channels != null && this.channels.length > 0) {
			for (String item : this.channels) {
				if (item != null && item.length() > 0 
						&& item.equals(channel)) {
					rc = true;
					break;
				}
			}
		}
		return rc;
	}

	/**
	 * Inverse of formatHttpDate: "Fri, 02 Jan 1970 00:00:00 GMT" gives 86400000. Null, blank or
	 * unparsable input gives 0, which callers treat as the oldest possible time.
	 */
	private static long parseHttpDate(String value) {
		long last = 0;
		if (value != null && value.trim().length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE, dd MMM y HH':'mm':'ss 'GMT'",
					Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				Date date = sdf.parse(value);
				last = date.getTime();
			} catch (ParseException e) {
				Logger.error(TAG, "String time convert error!");
			}
		}
		return last;
	}

	/**
	 * Keeps the channel array it is given; threadId is the hash code and appears only in log
	 * lines.
	 */
	public MessagePullThread(
			String[] channels, PushServiceListener serviceListener) {
		super();
		this.threadId = this.hashCode();
		this.channels = channels;
		this.serviceListener = serviceListener;
	}

	public final void setListener(PushMessageListener listener) {
		this.listener = listener;
	}

	/**
	 * Disconnecting unblocks a pending response or read in the poll thread, which then sees the
	 * flag and leaves its loop; passing false only clears the flag.
	 */
	public final void setCancelled(boolean cancelled) {
		if (cancelled && this.connection != null) {
			this.connection.disconnect();
		}
		this.cancelled = cancelled;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Reports 1 on start and returns with no further report when there are no channels. Each
	 * channel is upper-cased and appended as a path segment after "lp", so channels {"news","ads"}
	 * end in "/lp/NEWS/ADS".
	 */
	@Override
	public final void run() {
		notifyState(1);
		if (this.channels == null || this.channels.length == 0) {
			return;
		}

		// Build channel request URL
		final String push = "lp";
		final String schema = "http";
		final String addr = "notice.pushserver.example";

		StringBuffer buffer = new StringBuffer(String.format("%s://%s/%s", 
				schema, addr, push));
		for (String channel : this.channels) {
			buffer.append("/" + channel.toUpperCase());				
		}
		final String requestUrl = buffer.toString();

		// Load cached last modified
		if (this.lastModified == null
				|| this.lastModified.trim().length() <= 0) {
			// A cached pair is reused as is; otherwise the server time is fetched, and a resulting
			// baseline is saved with an empty etag.
			AppCacheModel record = loadRecord(requestUrl);
			if (record != null) {
				this.lastModified = record.getSecondaryText();
				this.etag = record.getPrimaryText();
			} else {
				this.fetchServerTime();
				this.etag = "";
				if (this.lastModified != null 
						&& this.lastModified.trim().length() > 0) {
					saveRecord(requestUrl, this.lastModified, this.etag);
				}
			}			
		}

		// Without any baseline the conditional request cannot be built, so -1 is reported and the
		// thread ends.
		if (this.lastModified == null
				|| this.lastModified.trim().length() == 0) {
			notifyState(-1);
			return;
		}
		// Returns only after cancellation or a malformed-URL or protocol error.
		pollServer(requestUrl);

		if (this.serviceListener != null) {
			Logger.info("SubscribeClient", "Push service canceled!");
		}
	}

}
