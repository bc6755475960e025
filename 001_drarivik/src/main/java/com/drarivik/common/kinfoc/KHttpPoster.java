/*
 * Sends a byte payload by HTTP POST on an executor thread and reports the outcome through
 * OnResultListener. post wraps each request in a runnable; the runnable builds a fresh client with
 * its own single-connection manager, posts the data, reads the reply and has PostResult parse it.
 * The reply is line-based text whose first three lines must be a [common] header, a result= line
 * and a time= line. Only a result of 1 counts as success, and the parsed time is passed to
 * onSuccess; every other outcome, including exceptions, ends in onFail.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ApacheHttpConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class KHttpPoster implements IHttpPoster {
	private static final String TAG = "KHttpPoster";
	private ExecutorService executor;
	public KHttpPoster(ExecutorService executorService) {
		executor = executorService;
	}
	
	/**
	 * Can swap the executor later; posts made while it is null are dropped.
	 */
	public void setExecutorService(ExecutorService executorService) {
		executor = executorService;
	}
	
	@Override
	public void post(KHttpData data, String url, OnResultListener onResult) {
		HttpPostConnectionRunnable runnable = new HttpPostConnectionRunnable(data, url, onResult);
		// With no executor the runnable never runs, so neither callback fires for this request.
		if (executor != null) {
			executor.submit(runnable);
		}
	}
	
	private class HttpPostConnectionRunnable implements Runnable {
		private final String mUrl;
		private final KHttpData mData;
		private final OnResultListener mOnResult;
		
		private HttpPostConnectionRunnable(KHttpData data, String url, OnResultListener onResult) {
			mUrl = url;
			mData = data;
			mOnResult = onResult;
		}

		private ClientConnectionManager createClientConnectionManager(HttpParams params) {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			workAroundReverseDnsBugInHoneycombAndEarlier(registry);
			// A new manager per request, shut down at the end of run, so requests share no
			// connections.
			ClientConnectionManager connManager = new SingleClientConnManager(params, registry);
			return connManager;
		}

		/**
		 * Registers https on port 443 through a wrapper that delegates every call to the default
		 * SSL socket factory, adding one step when an existing socket is layered with TLS.
		 */
		private void workAroundReverseDnsBugInHoneycombAndEarlier(SchemeRegistry registry) {
			LayeredSocketFactory socketFactory = new LayeredSocketFactory() {
				SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

				public Socket createSocket() throws IOException {
					return delegate.createSocket();
				}

				public Socket connectSocket(Socket sock, String host, int port,
											InetAddress localAddress, int localPort, HttpParams params)
					throws IOException {
					return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
				}

				public boolean isSecure(Socket sock)
					throws IllegalArgumentException {
					return delegate.isSecure(sock);
				}

				public Socket createSocket(Socket socket, String host, int port,
										   boolean autoClose) throws IOException {
					injectHostname(socket, host);
					return delegate.createSocket(socket, host, port, autoClose);
				}

				// Writes the requested host into the socket address's private hostName field by
				// reflection before the TLS layer is built; any failure is ignored and the call
				// continues unchanged.
				private void injectHostname(Socket socket, String host) {
					try {
						Field field = InetAddress.class.getDeclaredField("hostName");
						field.setAccessible(true);
						field.set(socket.getInetAddress(), host);
					} catch (Exception ignored) {
					}
				}
			};

			registry.register(new Scheme("https", socketFactory, 443));
		}

		@Override
		public void run() {
			HttpParams params = new BasicHttpParams();
			// Waits up to 30 s for a connection from the manager, 15 s to connect and 15 s between
			// reads.
			ConnManagerParams.setTimeout(params, 30000);
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
	
			HttpClient httpclient = new DefaultHttpClient(createClientConnectionManager(params), params);
			HttpPost httppost = new HttpPost(com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls.resolve(mUrl));
	
			PostResult postRes = null;
			boolean bresult = false;
	
			ApacheHttpConnector.setupProxy(httpclient);
	        boolean isSuccess = false;
			BufferedReader br = null;
			try {
			    HttpResponse response;
	            // mData and its data must be non-null; a null here is caught below and ends in
	            // onFail.
	            httppost.setEntity(new ByteArrayEntity(mData.getData()));
                Log.debug("KInfoc", "Kinfoc post Length-->" + mData.getData().length);
			    response = httpclient.execute(httppost);
			    if (response == null) {
				    throw new IOException();
			    }
				// Any status other than 200 leaves isSuccess false, so the request is aborted and
				// onFail is called.
				if (200 == response.getStatusLine().getStatusCode()) {
		            final HttpEntity httpEntity = response.getEntity();
		            final InputStream inputStream = httpEntity.getContent();
		            br = new BufferedReader(new InputStreamReader(inputStream));
		            String res = "";
		            String line = null;
		            // Lines are rejoined with "\r\n" so parserString can split on the same
		            // separator.
		            while ((line = br.readLine()) != null) {
		                res += line;
		                res += "\r\n";
		            }
		            br.close();
		            br = null;
		            
		            postRes = PostResult.parserString(res);
		            if (postRes != null) {
		                if (postRes.nResult == 1) {
		                    bresult = true;
		                }
		            }
		            // Set even when parsing fails: the transfer itself finished, so no abort is
		            // needed; bresult alone decides which callback runs.
		            isSuccess = true;
		            br = null;
				}
			} catch (Exception e) {
				Log.printStackTrace(TAG, e);
			} finally {
			    if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.printStackTrace(TAG, e);
                    }
			    }
			}
	
			if (!isSuccess) {
			    httppost.abort();
			}
	
			final ClientConnectionManager conn = httpclient.getConnectionManager();
			if (conn != null) {
				conn.shutdown();
			}
			// bresult is true only when postRes was parsed, so postRes.nServeTime cannot be read
			// from null.
			if (mOnResult != null) {
			    if (bresult) {
			        mOnResult.onSuccess(postRes.nServeTime, mData);
			    } else {
			        mOnResult.onFail(mData);
			    }
			}
			 
            try {
                // Holds this worker thread one second after each post, delaying any task queued
                // behind it on the same thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.printStackTrace(TAG, e);
            }
		}
	}
	
	public static class PostResult {
		public long nServeTime = 0;
		public int nResult = 0;
		
		/**
		 * Example: "[common]\r\nresult=1\r\ntime=123" gives nResult 1 and nServeTime 123. Empty
		 * input, a missing [common] header or a wrong prefix returns null; fewer than three lines
		 * returns a result with both fields 0, which run treats as failure.
		 */
		static PostResult parserString(String strResult) {
			if (TextUtils.isEmpty(strResult)) {
				return null;
			}
			final String[] lines = strResult.split("\r\n");
			final PostResult res = new PostResult();
			if (lines == null || lines.length < 3) {
				return res;
			}
			if (!lines[0].equals("[common]")) {
				return null;
			}
			
			String resMark = "result=";
			if (lines[1].startsWith(resMark) ) {
				final String strRes =
					lines[1].substring(resMark.length()).trim();
				try {
					// A non-numeric value is logged and leaves the field at 0, not null.
					res.nResult = Integer.parseInt(strRes);
				} catch(NumberFormatException nfe) {
					Log.printStackTrace(TAG, nfe);
				}
			} else {
				return null;
			}
			
			resMark = "time=";
			if (lines[2].startsWith(resMark)) {
				final String strTime = lines[2].substring(resMark.length()).trim();
				try {
					res.nServeTime = Long.parseLong(strTime);
				} catch(NumberFormatException nfe) {
					Log.printStackTrace(TAG, nfe);
				}
			} else {
				return null;
			}
			return res;
		}
	}
}
