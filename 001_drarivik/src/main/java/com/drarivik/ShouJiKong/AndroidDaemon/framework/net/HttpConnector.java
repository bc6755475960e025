/*
 * Sends one HTTP request described by a Request and reports the outcome as a Response, whose code
 * and data callers read instead of catching network exceptions. connect asks getHttpURLConnection
 * for a connection, and that method first sets or clears the process-wide proxy system properties
 * based on the network state, the SDK level and the preferred APN or active network's extra info.
 * connect then applies the method, headers and the HttpManager's timeouts, writes the body and
 * maps the status through initResponseCode. setResponseData reads success bodies and some error
 * bodies, gunzips them when marked gzip and flags replies that start with HTML or XML markup.
 * Upload and download progress goes to the HttpManager in chunks at least 1024 bytes long, with a
 * 10 ms pause after each chunk.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.drarivik.IMicroService.Mobile.SPhoneHelper;
import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ByteCodec;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compression.CompressMgr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Properties;

import org.apache.http.NameValuePair;

public class HttpConnector {

	private static final String TAG = "HttpConnector";

	/**
	 * Queried only below API 17, to read the preferred APN row's columns such as proxy, port, user
	 * and password.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 
	 *getHttpURLConnection
	 *获取HttpURLConnection连接
	 *@param url
	 *@return
	 *@throws IOException
	 */
	public static HttpURLConnection getHttpURLConnection(URL url) throws IOException {
		// A null URL gives a null connection, which connect turns into an IOException.
		if (url == null) {
			return null;
		} else {
			int net_type = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
			// When getNetworkState reports 3, the proxy lookup is skipped and any earlier proxy
			// properties are cleared; every other state goes through the lookup.
			if (3 == net_type) {
				return getHttpURLConnection(false, url);
			}
			return getHttpURLConnection(true, url);
		}
	}

	/**
	 * 
	 *clearProxy
	 *清除代理
	 */
	private static void clearProxy() {
		// Removes exactly the three properties setProxy writes; because these are System
		// properties, the change reaches every connection opened afterwards in the process.
		Properties props = System.getProperties();
		props.remove("proxySet");
		props.remove("http.proxyHost");
		props.remove("http.proxyPort");
	}

	/**
	 * 
	 *setProxy
	 *设置代理
	 *@param strIp
	 *@param strPort
	 */
	private static void setProxy(String strIp, String strPort) {
		// The values stay in System properties until clearProxy runs, so they also apply to later
		// connections opened elsewhere in the process.
		Properties prop = System.getProperties();
		prop.setProperty("proxySet", "true");
		prop.setProperty("http.proxyHost", strIp);
		prop.setProperty("http.proxyPort", strPort);
	}

	/**
	 * 
	 *getHttpURLConnection
	 *获取HttpURLConnection
	 *@param isSet
	 *@param url
	 *@return
	 *@throws IOException
	 */
	private static HttpURLConnection getHttpURLConnection(boolean isSet, URL url) throws IOException {
		HttpURLConnection httpConn = null;
		if (isSet) {// wap
			// Below API 17 the proxy comes from the preferred-APN row; from 17 on, the active
			// network's extra info is matched against the fixed names declared below.
			if (SPhoneHelper.getPhoneSDKByInt() < 17) {
				ContentValues values = new ContentValues();
				Cursor c = null;
				try {
					c = DaemonApplication.mContext.getContentResolver()
							.query(PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						int colCount = c.getColumnCount();
						// Only the first row is copied, each column stored as a string under its
						// column name; if the query fails or returns no row, values stays empty
						// and the no-proxy branch runs.
						boolean isSuccess = c.moveToFirst();
						if (isSuccess) {
							for (int j = 0; j < colCount; j++) {
								String columnName = c.getColumnName(j);
								String value = c.getString(j);
								values.put(columnName, value);
							}
						}
					}
				} catch (IllegalStateException e) {
					// 读取APN失败时按无代理处理
				} finally {
					if (c != null)
						c.close();
					c = null;
				}

				String proxy = null;
				if (values.get("proxy") != null) {
					proxy = (String) values.get("proxy");
				}
				// A proxy that is missing, empty or only whitespace counts as none.
				if (proxy != null && !"".equals(proxy.trim())) {
					String userName = values.get("user") == null ? "" : (String) values.get("user");
					String userPwd = values.get("password") == null ? "" : (String) values.get("password");
					String strPort = values.getAsString("port");
					// A missing or blank port falls back to 80, so proxy "p" with port "" sets
					// host "p" and port "80".
					if (strPort == null || strPort.trim().length() <= 0) {
						strPort = String.valueOf(80);
					}
					setProxy(proxy, strPort);
					// 编码账号
					String encoding = ByteCodec.encode(userName + ":"
							+ userPwd);
					// User and password default to empty strings, so the header is sent even when
					// the APN has no account; in that case the encoded text is ":".
					String proxyAuthorizationKey = "Proxy-Authorization";
					String proxyAuthorizationValue = "Basic " + encoding;

					// The authorization header goes on this connection only, while the proxy
					// address lives in the shared System properties.
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.setRequestProperty(proxyAuthorizationKey, proxyAuthorizationValue);
				} else {
					clearProxy();
					httpConn = (HttpURLConnection) url.openConnection();
				}
			} else {
				// 设置代理
				ConnectivityManager manager = (ConnectivityManager) DaemonApplication.mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mActiveNetwork = manager.getActiveNetworkInfo();
				if (mActiveNetwork != null) {
					String networkName = mActiveNetwork.getExtraInfo();
					if (networkName != null) {
						// Names are compared ignoring case; a null extra info, a missing active
						// network or an unmatched name all clear the proxy.
						if (networkName.equalsIgnoreCase(CMWAP) || networkName.equalsIgnoreCase(THREEGWap)
								|| networkName.equalsIgnoreCase(UNIWAP)) {
							setProxy("10.0.0.172", String.valueOf(80));
							httpConn = (HttpURLConnection) url.openConnection();
						} else if (networkName.equalsIgnoreCase(CTWAP)) {
							setProxy("10.0.0.200", String.valueOf(80));
							httpConn = (HttpURLConnection) url.openConnection();
						} else {
							// clear proxy
							clearProxy();
							httpConn = (HttpURLConnection) url.openConnection();
						}
					} else {
						// clear proxy
						clearProxy();
						httpConn = (HttpURLConnection) url.openConnection();
					}
				} else {
					// clear proxy
					clearProxy();
					httpConn = (HttpURLConnection) url.openConnection();
				}
			}
		} else {
			clearProxy();
			httpConn = (HttpURLConnection) url.openConnection();
		}
		return httpConn;
	}

	// cmwap
	private final static String CMWAP = "cmwap";
	// 3gwap
	private final static String THREEGWap = "3gwap";
	// uniwap
	private final static String UNIWAP = "uniwap";
	// ctwap
	private final static String CTWAP = "ctwap";

	/**
	 * 
	 *connect
	 *连接服务器进行网络请求
	 *@param request
	 *@param httpManager
	 *@return
	 */
	public static Response connect(Request request, HttpManager httpManager) {
		// A null or empty URL returns ParamError without touching the network; all other outcomes
		// are also encoded in the returned Response rather than thrown.
		Response response = new Response();
		HttpURLConnection httpConn = null;
		if (StringUtil.isNullOrEmpty(request.getUrl())) {
			response.setResponseCode(Response.ResponseCode.ParamError);
		} else {
			try {
				Log.debug(TAG, "request url : " + request.getUrl());
				URL url = new URL(request.getUrl());
				httpConn = getHttpURLConnection(url);
				if (httpConn == null) {
					throw new IOException();
				}
				// Method and headers must be set before the output stream is opened or the status
				// is read, because HttpURLConnection rejects such changes once connected.
				setRequestMethod(request, httpConn);
				setRequestProperty(request, httpConn);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				// Both timeouts come from the HttpManager and are passed as milliseconds.
				httpConn.setConnectTimeout(httpManager.getConnectTimeoutTime());
				httpConn.setReadTimeout(httpManager.getReadDataTimeoutTime());

				// The body is sent as UTF-8 and setDoOutput must come before getOutputStream; a
				// write failure is only logged, so the status is still read afterwards.
				if (request.getBody() != null) {
					Log.debug(TAG, "request body : \n" + request.getBody());
					httpConn.setDoOutput(true);
					byte[] data = request.getBody().getBytes("UTF-8");
					OutputStream os = httpConn.getOutputStream();
					try {
						// When getIsStartStateChange is true the body goes out in chunks with
						// progress callbacks; otherwise it goes out in a single write.
						if (request.getIsStartStateChange()) {
							chunkByteWriteTo(data, os, httpManager);
						} else {
							os.write(data);
						}
						os.flush();
					} catch (IOException ex) {
						Log.printStackTrace(TAG, ex);
					} finally {
						os.close();
					}
				}
				// Only a 200 reads the body; any other status that comes back without an exception
				// is overwritten with Failed and the data holds the numeric status as text, so a
				// 302 gives data "302".
				int responseCode = initResponseCode(response, httpConn);
				if (HttpURLConnection.HTTP_OK == responseCode) {// 200
					setResponseData(request, response, httpConn, false, httpManager);
				} else {
					response.setResponseCode(Response.ResponseCode.Failed);
					response.setData(Integer.toString(responseCode));
				}
			} catch (SocketTimeoutException e) {
				Log.printStackTrace(TAG, e);
				response.setResponseCode(Response.ResponseCode.Timeout);
			} catch (ConnectException e) {
				Log.printStackTrace(TAG, e);
				Log.debug(TAG, "HttpConnector exception!");
				response.setResponseCode(Response.ResponseCode.NetworkError);
			} catch (SocketException se) {
				Log.printStackTrace(TAG, se);
				response.setResponseCode(Response.ResponseCode.NetworkError);
			} catch (MalformedURLException e) {
				Log.printStackTrace(TAG, e);
				response.setResponseCode(Response.ResponseCode.ParamError);
			} catch (IOException e) {
				// HttpURLConnection throws IOException when reading an error status, so the status
				// is read again; for the six listed codes the error body becomes the data and the
				// specific code from initResponseCode is kept.
				try {
					int responseCode = initResponseCode(response, httpConn);
					if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode
							|| HttpURLConnection.HTTP_FORBIDDEN == responseCode
							|| HttpURLConnection.HTTP_BAD_REQUEST == responseCode
							|| HttpURLConnection.HTTP_NOT_FOUND == responseCode
							|| HttpURLConnection.HTTP_CONFLICT == responseCode
							|| HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
						setResponseData(request, response, httpConn, true, httpManager);
					}
					Log.debug(TAG, "IOException getrespCode:" + responseCode);
				} catch (IOException ex) {
					// If even the status cannot be read, the result is Failed.
					response.setResponseCode(Response.ResponseCode.Failed);
					Log.printStackTrace(TAG, ex);
				} finally {
					if (httpConn != null) {
						httpConn.disconnect();
					}
				}

				// exception last
				Log.debug(TAG, "HttpConnector IOException ......!");
			} finally {
				// Runs on every path, so the connection is released whether the request succeeded
				// or failed.
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			Log.debug(TAG, "Response Code :  " + response.getResponseCode());
		}
		return response;
	}

	/**
	 * 
	 *setResponseData
	 *设置返回数据
	 *@param request
	 *@param response
	 *@param httpConn
	 *@param isError
	 *@param httpManager
	 *@throws IOException
	 */
	private static void setResponseData(Request request, Response response, HttpURLConnection httpConn, boolean isError,
			HttpManager httpManager) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			byte[] bytes = null;
			// Error responses prefer the error stream and fall back to the input stream; lines are
			// joined without their line breaks, so "a\nb" becomes "ab", and then encoded with the
			// platform default charset.
			if (isError) {
				is = httpConn.getErrorStream();
				BufferedReader br = null;
				if (null == is) {
					is = httpConn.getInputStream();
					br = new BufferedReader(new InputStreamReader(is));
				} else {
					br = new BufferedReader(new InputStreamReader(is));
				}
				String nachricht;
				StringBuffer responsedata = new StringBuffer();
				while ((nachricht = br.readLine()) != null) {
					responsedata.append(nachricht);
				}
				bytes = responsedata.toString().getBytes();
			} else {
				is = httpConn.getInputStream();
				// Content-Length is -1 when unknown, and chunkByteReadTo reports progress only for
				// a positive length.
				HttpConnector.chunkByteReadTo(is, os, httpManager, httpConn.getContentLength());
				os.flush();
				bytes = os.toByteArray();
			}

			String encoding = httpConn.getContentEncoding();
			// The body is decompressed only when Content-Encoding is gzip in any letter case; a
			// null result from CompressMgr leads to GZipError below.
			if (encoding != null && encoding.compareToIgnoreCase("gzip") == 0) {
				bytes = CompressMgr.UnCompressStream(bytes, 0, bytes.length);
			}
			if (bytes == null) {
				Log.debug(TAG, "zip response data : error!");
				response.setResponseCode(Response.ResponseCode.GZipError);
			} else {
				// The raw bytes are stored when requested, but the text is still decoded and
				// checked below.
				if (request.isNeedByte()) {
					response.setByteData(bytes);
				}
				String temString = new String(bytes, "UTF-8");
				// Only the first six characters of the trimmed text are checked, so "
				// <HTML><body>" becomes "<HTML>" and sets NeedReRequst with no data set; text of
				// five characters or fewer is checked whole.
				String headString = temString.trim();
				if (headString.length() > 5) {
					headString = headString.substring(0, 6);
				}
				if (headString.toLowerCase().startsWith("<html>")
						|| headString.toLowerCase().startsWith("<head>")
						|| headString.toLowerCase().startsWith("<?xml")) {
					response.setResponseCode(Response.ResponseCode.NeedReRequst);
				} else {
					response.setData(temString);
				}
				if (!request.isNeedByte()) {
					Log.debug(TAG, "response data : " + response.getData());
				} else {
					Log.debug(TAG, "response data : [ is byte data ]");
				}
			}
		} catch (IOException ex) {
			// Read errors are logged. A failed success-body read is marked Failed; error bodies keep
			// the code set by initResponseCode.
			if (!isError) {
				response.setResponseCode(Response.ResponseCode.Failed);
			}
			Log.printStackTrace(TAG, ex);
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 
	 *initResponseCode
	 *初始化请求反馈code
	 *@param response
	 *@param httpConn
	 *@return
	 *@throws IOException
	 */
	private static int initResponseCode(Response response, HttpURLConnection httpConn) throws IOException {
		// getResponseCode may itself throw IOException, and that exception propagates to connect.
		int responseCode = httpConn.getResponseCode();
		Log.debug(TAG, "Response Code[" + responseCode + "]");
		// Seven statuses get their own code; every other status, including other 2xx codes,
		// becomes Failed.
		switch (responseCode) {
		case HttpURLConnection.HTTP_BAD_REQUEST: {// 400
			response.setResponseCode(Response.ResponseCode.BadRequest);
			break;
		}
		case HttpURLConnection.HTTP_FORBIDDEN: {// 403
			response.setResponseCode(Response.ResponseCode.Forbidden);
			break;
		}
		case HttpURLConnection.HTTP_INTERNAL_ERROR: {// 500
			response.setResponseCode(Response.ResponseCode.InternalError);
			break;
		}
		case HttpURLConnection.HTTP_NOT_FOUND: {// 404
			response.setResponseCode(Response.ResponseCode.NotFound);
			break;
		}
		case HttpURLConnection.HTTP_OK: {// 200
			response.setResponseCode(Response.ResponseCode.Succeed);
			break;
		}
		case HttpURLConnection.HTTP_UNAUTHORIZED: {// 401
			response.setResponseCode(Response.ResponseCode.UnAuthorized);
			break;
		}
		case HttpURLConnection.HTTP_CONFLICT: {// 409
			response.setResponseCode(Response.ResponseCode.Conflict);
			break;
		}
		default: {
			response.setResponseCode(Response.ResponseCode.Failed);
		}
			break;
		}
		return responseCode;
	}

	/**
	 * 
	 *setRequestProperty
	 *设置request请求属性
	 *@param httpRequest
	 *@param httpConn
	 */
	private static void setRequestProperty(Request httpRequest, HttpURLConnection httpConn) {
		// XML and JSON ask for gzip replies, STREAM sets only the content type, and any other
		// content type adds neither header.
		if (httpRequest.getContentType() == Request.ContentType.XML) {
			httpConn.setRequestProperty("Accept-Encoding", "gzip");
			httpConn.setRequestProperty("Content-Type", "text/xml;");
		} else if (httpRequest.getContentType() == Request.ContentType.JSON) {
			httpConn.setRequestProperty("Accept-Encoding", "gzip");
			httpConn.setRequestProperty("Content-Type", "application/json;");
		} else if (httpRequest.getContentType() == Request.ContentType.STREAM) {
			httpConn.setRequestProperty("Content-Type", "application/octet-stream;");
		}

		// Custom properties are applied last, so one with the same name replaces the content-type
		// or encoding header set above.
		if (httpRequest.getRequestProperties() != null) {
			for (NameValuePair nameValuePair : httpRequest.getRequestProperties()) {
				httpConn.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
			}
		}
	}

	/**
	 * 
	 *setRequestMethod
	 *设置request请求方式
	 *@param httpRequest
	 *@param httpConn
	 *@throws ProtocolException
	 */
	private static void setRequestMethod(Request httpRequest, HttpURLConnection httpConn) throws ProtocolException {
		// Any other method value leaves the connection at HttpURLConnection's default, which is
		// GET.
		if (httpRequest.getRequestMethod() == Request.RequestMethod.GET) {
			httpConn.setRequestMethod("GET");
		} else if (httpRequest.getRequestMethod() == Request.RequestMethod.POST) {
			httpConn.setRequestMethod("POST");
		}
	}

	/**
	 * Writes the body in chunks the size of the download buffer, raised to at least 1024, and
	 * reports progress with 0 as the first argument.
	 */
	public static void chunkByteWriteTo(byte[] data, OutputStream outstream, HttpManager httpManager)
			throws IOException {
		int total_Data_Size = data.length;
		int chuck_Size = ConnectionChangedReceiver.getDownloadBufferSize(DaemonApplication.mContext);
		chuck_Size = (chuck_Size <= 1024) ? 1024 : chuck_Size;
		// With a chunk of 1024 and 2500 bytes, the loop writes 1024 and 1024 and the tail writes
		// 452, reporting 1024, 2048 and 2500; with exactly 2048 bytes the tail writes 0 bytes and
		// reports 2048 again.
		if (total_Data_Size <= chuck_Size) {
			outstream.write(data);
			if (httpManager != null) {
				httpManager.requestDataStateChange(0, total_Data_Size,
						total_Data_Size);
			}
		} else {
			int completeSize = 0;
			int bufferSize = 0;
			while ((total_Data_Size - completeSize) >= chuck_Size) {
				bufferSize = chuck_Size;
				outstream.write(data, completeSize, bufferSize);
				completeSize += bufferSize;
				if (httpManager != null) {
					httpManager.requestDataStateChange(0, completeSize,
							total_Data_Size);
				}

				try {
					// Each chunk is followed by a 10 ms pause, so a large body takes at least 10
					// ms per chunk to send.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Log.printStackTrace(TAG, e);
				}
			}
			bufferSize = total_Data_Size - completeSize;
			outstream.write(data, completeSize, bufferSize);
			completeSize += bufferSize;
			if (httpManager != null) {
				httpManager.requestDataStateChange(0, completeSize, total_Data_Size);
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Log.printStackTrace(TAG, e);
			}
		}
	}

	/**
	 * Copies the stream until end of stream, reporting the running total with 1 as the first
	 * argument only when the expected size is positive.
	 */
	private static void chunkByteReadTo(InputStream in, OutputStream out, HttpManager httpManager, int total_Data_Size)
			throws IOException {
		byte[] bytes = null;
		int finishedSize = 0;
		int byteSize = ConnectionChangedReceiver.getDownloadBufferSize(DaemonApplication.mContext);
		// The buffer is at least 1024 bytes, and it drops back to 1024 if the larger array cannot
		// be allocated.
		byteSize = (byteSize <= 1024) ? 1024 : byteSize;
		try {
			bytes = new byte[byteSize];
		} catch (OutOfMemoryError e) {
			bytes = new byte[1024];
		}
		int count = 0;
		while ((count = in.read(bytes)) != -1) {
			out.write(bytes, 0, count);
			finishedSize += count;
			if (httpManager != null && total_Data_Size > 0) {
				httpManager.requestDataStateChange(1, finishedSize, total_Data_Size);
			}
			try {
				// The 10 ms pause after each read also slows the download, by at least 10 ms per
				// read.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Log.printStackTrace(TAG, e);
			}
		}
	}
}
