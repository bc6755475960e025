/*
 * Sends one HTTP GET or POST per call through a newly built Apache HttpClient and turns the
 * outcome into a Response with a ResponseCode. sendHttpRequest applies timeouts and a
 * single-connection manager, picks a proxy from the device's APN or active network, adds headers,
 * and can attach ETag validators from the local cache. POST bodies are compressed and written in
 * chunks that report upload progress; replies are read in chunks that report download progress,
 * gunzipped when marked gzip, screened for HTML or XML pages, and cached when an ETag comes back.
 * A 304 is answered from the cached copy, and network and protocol exceptions are mapped to
 * response codes instead of reaching the caller.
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
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.Db;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbPath;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compression.CompressMgr;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.RequestMethod;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Each request gets its own client and connection manager, so concurrent calls share no
 * connection. They do share two things: the preferred-APN query, which is synchronized, and the
 * JVM-wide proxy system properties that clearProxy removes.
 */
public class HttpConnectorForApache {
    private static final String TAG = "HttpConnectorForApache";

    /**
     * Content URI of the telephony provider's preferred APN row. It is read below SDK level 17 to
     * find the proxy host, port, user and password.
     */
    private static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");
    // 移动
    private static final String CMWAP = "cmwap";
    // 联通
    private static final String UNIWAP = "uniwap";
    // 中国3gwap网络
    private static final String THREEGWap = "3gwap";
    // 电信
    private static final String CTWAP = "ctwap";

    /**
     * Used only as the wait for a free connection from the connection manager, 30 * 1000 = 30000
     * ms. Connect and read timeouts come from HttpManager instead.
     */
    private static final int ConntectTimeOut = 30 * 1000;
    /**
     * One connection in total, matching the SingleClientConnManager built in
     * createClientConnectionManager.
     */
    private static final int MAX_TOTAL_CONNECTIONS = 1;

    /*
     * 私用方法：设置HttpClient连接的相关参数
     */
    private static void setHttpConnectionParams(HttpParams httpParams,
                                                HttpManager httpManager) {
        // 设置连接数
        ConnManagerParams.setMaxTotalConnections(httpParams,
                MAX_TOTAL_CONNECTIONS);

        // 设置从连接管理器获取连接的超时时间
        ConnManagerParams.setTimeout(httpParams, HttpConnectorForApache.ConntectTimeOut);

        // Plain HTTP/1.1 without Expect: 100-continue, so a POST body goes out right after the
        // headers instead of after an interim reply.
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        // 启用链接的陈旧性检查
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);

        // 设置连接超时和SO_TIMEOUT（等待数据的超时时间）
        HttpConnectionParams.setConnectionTimeout(httpParams,
                httpManager.getConnectTimeoutTime());

        HttpConnectionParams.setSoTimeout(httpParams,
                httpManager.getReadDataTimeoutTime());

        // 设置SocketBuffer大小
        HttpConnectionParams.setSocketBufferSize(httpParams, 4 * 1024);
    }

    /*
     * 私用方法：获取系统APN
     */
    private static synchronized ContentValues getContentValue() {
        // Returns an empty ContentValues, not null, when the provider gives no cursor or no rows.
        // Only the first row is copied, each column as a string keyed by its column name.
        ContentValues values = null;
        Cursor c = null;
        try {
            values = new ContentValues();
            c = DaemonApplication.mContext.getContentResolver().query(
                    PREFERRED_APN_URI, null, null, null, null);
            if (c != null) {
                int colCount = c.getColumnCount();
                boolean isSuccess = c.moveToFirst();
                if (isSuccess) {
                    for (int j = 0; j < colCount; j++)
                        values.put(c.getColumnName(j), c.getString(j));
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return values;
    }

    /** is use proxy **/
    private static void setHttpProxy(boolean isByProxy, HttpClient httpConnection) {
        // With isByProxy false, or when no proxy host is found, DEFAULT_PROXY is removed from the
        // client and the JVM proxy properties are cleared; the older path and the no-proxy branch
        // also clear stored credentials. Below SDK 17 the proxy comes from the preferred-APN row;
        // from 17 on it is inferred from the active network's extra info string.
        String proxyHost = null;
        if (isByProxy) {
            if (SPhoneHelper.getPhoneSDKByInt() < 17) {//在这个版本以前使用别的方法
                ContentValues values = getContentValue();
                if (values != null && values.get("proxy") != null) {
                    proxyHost = (String) values.get("proxy");
                }

                // A blank or whitespace-only proxy column counts as no proxy. Reaching the else
                // branch means values is non-null, since proxyHost can only be set from it.
                if (proxyHost == null || "".equals(proxyHost.trim())) {
                    clearProxy();
                    ((AbstractHttpClient) httpConnection).getCredentialsProvider().clear();
                    httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                } else {
                    // A missing user or password becomes an empty string, so this branch always
                    // registers credentials for the proxy scope.
                    String username = "";
                    if (values.get("user") != null) {
                        username = (String) values.get("user");
                    }

                    String password = "";
                    if (values.get("password") != null) {
                        password = (String) values.get("password");
                    }

                    // getAsInteger gives null when the port column is missing or not numeric, and
                    // 80 is then assumed. Example: port "8080" becomes 8080, while an empty port
                    // becomes 80.
                    Integer port = values.getAsInteger("port");
                    if (port == null) {
                        port = 80;
                    }

                    ((AbstractHttpClient) httpConnection).getCredentialsProvider().setCredentials(
                            new AuthScope(proxyHost, port),
                            new UsernamePasswordCredentials(username, password));

                    // Credentials and DEFAULT_PROXY use the same host and port, so the credentials
                    // provider answers authentication challenges from that proxy.
                    HttpHost proxy = new HttpHost(proxyHost, port);
                    httpConnection.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            } else {
                // From SDK 17 on, no credentials are set here; the proxy depends only on the
                // active network's extra info string.
                ConnectivityManager cm = (ConnectivityManager) DaemonApplication.mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();

                if (ni != null) {
                    String sni = ni.getExtraInfo();
                    if (sni != null) {
                        if (sni.equalsIgnoreCase(CMWAP) || sni.equalsIgnoreCase(THREEGWap)
                                || sni.equalsIgnoreCase(UNIWAP)) {
                            // A fixed proxy address on port 80 is used for the matching APN names.
                            // Any other name, a null extra info or no active network means a
                            // direct connection.
                            HttpHost proxy = new HttpHost("10.0.0.172", 80);
                            httpConnection.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                    proxy);
                        } else if (sni.equalsIgnoreCase(CTWAP)) {
                            HttpHost proxy = new HttpHost("10.0.0.200", 80);
                            httpConnection.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                    proxy);
                        } else {
                            clearProxy();
                            httpConnection.getParams().removeParameter(
                                    ConnRoutePNames.DEFAULT_PROXY);
                        }
                    } else {
                        clearProxy();
                        httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                } else {
                    clearProxy();
                    httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            }
        } else {
            clearProxy();
            ((AbstractHttpClient) httpConnection).getCredentialsProvider().clear();
            httpConnection.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    /**
     * Headers depend on content type and method. XML and JSON ask for gzip; a JSON GET declares
     * application/json; a JSON POST declares octet-stream, matching the compressed body from
     * setHttpPostBody; STREAM declares octet-stream without asking for gzip. A JSON request with
     * any other method gets no content headers.
     */
    private static void setHttpHead(Request request, HttpRequestBase httpRequest) {
        if (request.getContentType() == Request.ContentType.XML) {
            httpRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest.addHeader("Content-Type", "text/xml;");
        } else if (request.getContentType() == Request.ContentType.JSON) {
            if (request.getRequestMethod() == Request.RequestMethod.GET) {
                httpRequest.addHeader("Accept-Encoding", "gzip");
                httpRequest.addHeader("Content-Type", "application/json;");
            } else {
                if (request.getRequestMethod() == Request.RequestMethod.POST) {
                    httpRequest.addHeader("Accept-Encoding", "gzip");
                    httpRequest.addHeader("Content-Type", "application/octet-stream");
                }
            }
        } else if (request.getContentType() == Request.ContentType.STREAM) {
            httpRequest.addHeader("Content-Type", "application/octet-stream");
        }

        // Caller-supplied properties are appended with addHeader. One that shares a name with a
        // header above is sent twice rather than replacing it.
        if (request.getRequestProperties() != null) {
            for (NameValuePair s : request.getRequestProperties()) {
                httpRequest.addHeader(s.getName(), s.getValue());
            }
        }
    }

    /**
     * Returns the cached entry only when it has a non-empty ETag and stored data. In that case the
     * request carries If-None-Match and If-Modified-Since, and sendHttpRequest serves the returned
     * entry on a 304. A read failure is logged and treated as no cache.
     */
    private static AppCacheModel setHttpCache(Request request, HttpRequestBase httpRequest) {

        // 如果允许缓存就设置缓存相关内容,这里采用Etag的方法来实现
        if (request.getIsUseCache()) {
            AppCacheModel cacheResult = new AppCacheModel();

            cacheResult.setUrl(request.getUrl());
            try
            {
                // Fills the model in place, looked up by the URL set just above.
                Db.getDB().get(cacheResult,
                        IDBModel.InputType.Input_From_File);

                if (cacheResult.getTag() != null
                        && cacheResult.getTag().length() > 0
                        && cacheResult.getData() != null) {
                    // setHeader replaces any same-named header, unlike the addHeader calls in
                    // setHttpHead.
                    httpRequest.setHeader("If-None-Match", cacheResult.getTag());
                    httpRequest.setHeader("If-Modified-Since", cacheResult.getLastModified());
                    return cacheResult;
                }
            } catch (IOException e) {
                Log.printStackTrace(TAG, e);
            }
        }
        return null;
    }

    /**
     * Caches only when caching is on and the reply has a non-empty ETag; the first non-null ETag
     * and Last-Modified headers are used. The stored data is the body as received, before gunzip,
     * and isNeedUnCompress records whether it was gzip. A missing Last-Modified is stored as an
     * empty string, and write failures are only logged.
     */
    private static void saveHttpCache(Request request, byte[] responseData, HttpResponse httpResponse, boolean isNeedUnCompress) {
        if (responseData == null || request == null || httpResponse == null)
            return;

        if (request.getIsUseCache()) {
            Header[] eTag = httpResponse.getHeaders("ETag");
            if (eTag != null && eTag.length > 0) {
                String eTagValue = "";
                for (Header h : eTag) {
                    if (h != null) {
                        eTagValue = h.getValue();
                        break;
                    }
                }
                if (eTagValue.length() > 0) {
                    String lastModifyValue = "";
                    Header[] lastModify = httpResponse.getHeaders("Last-Modified");
                    if (lastModify != null && lastModify.length > 0) {
                        for (Header h : lastModify) {
                            if (h != null) {
                                lastModifyValue = h.getValue();
                                break;
                            }
                        }
                    }

                    AppCacheModel cacheResult = new AppCacheModel();
                    cacheResult.setInputType(IDBModel.InputType.Input_From_File);
                    cacheResult.setUrl(request.getUrl());
                    cacheResult.setData(responseData);
                    cacheResult.setTag(eTagValue);
                    cacheResult.setLastModified(lastModifyValue);
                    cacheResult.setIsNeedUnCompress(isNeedUnCompress);

                    try {
                        Db.getDB().set(cacheResult);
                    } catch (IOException e) {
                        Log.printStackTrace(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * The UTF-8 body is compressed first. If CompressMgr returns null, the body is sent
     * form-encoded as a single params field instead, and setHeader replaces the Content-Type that
     * setHttpHead added. Example: postData a=b falls back to params=a%3Db. Both paths wrap the
     * bytes in ChunkByteArrayEntity to report upload progress.
     */
    private static void setHttpPostBody(String postData, HttpPost httpPost, Request request, HttpManager httpManager) throws UnsupportedEncodingException {
        byte[] body = postData.getBytes("utf-8");
        body = CompressMgr.CompressStream(body, 0, body.length);
        if (body != null) {
            httpPost.setEntity(new ChunkByteArrayEntity(body, request, httpManager));
        } else {
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("params", postData));
            body = URLEncodedUtils.format(parameters, "utf-8").getBytes("utf-8");
            httpPost.setEntity(new ChunkByteArrayEntity(body, request, httpManager));
        }
    }

    /**
     * These are JVM system properties shared by the whole process, not settings of this client.
     */
    private static void clearProxy() {
        Properties prop = System.getProperties();
        prop.remove("proxySet");
        prop.remove("http.proxyHost");
        prop.remove("http.proxyPort");
    }

    public static void setHttpProxy(HttpClient httpConnection) {
        // Any value other than 3 runs the APN-based lookup, which may still end with no proxy.
        int type = ConnectionChangedReceiver
                .getNetworkState(DaemonApplication.mContext);
        // 网络状态为3时不使用代理
        if (3 == type) {
            setHttpProxy(false, httpConnection);
        } else {
            setHttpProxy(true, httpConnection);
        }
    }

    /*
     * 发送HttpRequest请求
     */
    public static Response sendHttpRequest(Request request,
                                           HttpManager httpManager) {
        // A null request or an empty URL returns at once with ParamError, before any client is
        // built.
        Response response = new Response();
        if (request == null || StringUtil.isNullOrEmpty(request.getUrl())) {
            response.setResponseCode(ResponseCode.ParamError);
            return response;
        }

        // Each call builds its own params, single-connection manager and client, and shuts the
        // manager down before returning, so nothing is reused between requests.
        HttpParams basicHttpParams = new BasicHttpParams();

        // 设置HttpClient连接的相关参数
        setHttpConnectionParams(basicHttpParams, httpManager);

        HttpClient httpConnection = new DefaultHttpClient(
                createClientConnectionManager(basicHttpParams), basicHttpParams);

        // 设置HttpClient的代理端口
        setHttpProxy(httpConnection);

        // 构建通讯过程中使用的Get或者Post的对象。
        HttpResponse httpResponse = null;
        // 本地缓存，这里采用Etag的方法
        AppCacheModel cacheResult = null;

        // isSuccess tracks whether the request finished normally. Once it is false, the in-flight
        // GET or POST is aborted below before the manager is shut down.
        boolean isSuccess = true;
        long startTime = System.currentTimeMillis();
        Log.error(TAG, "url is_____start:" + request.getUrl());
        HttpRequestBase httpPost = null;
        HttpRequestBase httpGet = null;
        RequestMethod requestMethod = request.getRequestMethod();

        try {

            /*
             * GET方式请求
             */
            if (requestMethod == RequestMethod.GET) {
                httpGet = new HttpGet(request.getUrl());

                setHttpHead(request, httpGet);

                cacheResult = setHttpCache(request, httpGet);

                httpResponse = httpConnection.execute(httpGet);

                // A null response is turned into an IOException so it reaches the NetworkError
                // handler; the POST branch does the same.
                if (httpResponse == null) {
                    throw new IOException();
                }
                /*
                 * POST方式请求
                 */
            } else if (requestMethod == RequestMethod.POST) {

                httpPost = new HttpPost(request.getUrl());

                setHttpHead(request, httpPost);

                cacheResult = setHttpCache(request, httpPost);
                // 如果有Post body的消息则把消息体写入到Post中，没有则是一个httpPost的空消息。
                if (request.getBody() != null) {
                    setHttpPostBody(request.getBody(), (HttpPost) httpPost, request, httpManager);
                }

                httpResponse = httpConnection.execute(httpPost);

                if (httpResponse == null) {
                    throw new IOException();
                }
            } else {
                // Methods other than GET and POST send nothing. The response keeps whatever code
                // it had, and nothing is aborted since no request was created.
                isSuccess = false;
            }

            /*
             * 处理请求结构
             */
            if (isSuccess) {
                // initResponseCode already sets a code from the status, and the branches below may
                // replace it. Example: a 304 is first marked Failed by the default case, then
                // becomes Succeed if the cached entry has data.
                int responseCode = initResponseCode(response, httpResponse);

                if (HttpStatus.SC_OK == responseCode) {
                    setResponseData(request, response, httpResponse, httpManager);
                    // 服务端验证缓存有效(304)时使用本地缓存
                } else if (HttpStatus.SC_NOT_MODIFIED == responseCode) {
                    // A 304 still sets isSuccess false, so the request is aborted even when the
                    // cache answers it.
                    isSuccess = false;
                    if (cacheResult != null) {

                        byte[] lResult = cacheResult.getData();

                        if (lResult != null) {
                            // Touching the cache file's modification time marks the entry as
                            // recently used.
                            updateCacheFileTime(request.getUrl());
                            if (request.isNeedByte()) {
                                // When byte data is requested it is the cached array itself; the
                                // text is its UTF-8 decoding.
                                response.setByteData(lResult);
                            }
                            String temString = new String(lResult, "UTF-8");
                            response.setData(temString);
                            response.setResponseCode(ResponseCode.Succeed);
                            Log.error(TAG, "sendHttpRequest____________________0:" + request.getUrl());
                        } else {
                            response.setResponseCode(ResponseCode.GZipError);
                        }
                    } else {
                        Log.error(TAG, "http response code:" + responseCode);
                        response.setResponseCode(ResponseCode.Failed);
                        response.setData(Integer.toString(responseCode));
                    }
                } else {
                    isSuccess = false;
                    Log.error(TAG, "http response code:" + responseCode);
                    response.setResponseCode(ResponseCode.Failed);
                    response.setData(Integer.toString(responseCode));
                }

            }
            Log.info(TAG, "url is_____end:" + request.getUrl());
        } catch (ClientProtocolException ex) {
            // Exceptions are mapped by type. Protocol and malformed-URL errors give ParamError;
            // socket, pool-wait and connect timeouts give Timeout; NoHttpResponseException and
            // NullPointerException give NeedReRequst; remaining I/O and other exceptions give
            // NetworkError. The more specific types are caught before IOException and Exception so
            // each reaches its own handler.
            isSuccess = false;
            Log.error(TAG, "error is___0:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.ParamError);
        } catch (SocketTimeoutException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____1:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.Timeout);
        } catch (ConnectException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____2:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        } catch (SocketException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____3:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        } catch (MalformedURLException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____4:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.ParamError);
        } catch (ConnectionPoolTimeoutException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____5:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.Timeout);
        } catch (ConnectTimeoutException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____6:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.Timeout);
        } catch (NoHttpResponseException ex) {
            isSuccess = false;
            response.setResponseCode(ResponseCode.NeedReRequst);
            Log.error(TAG, "error is____7:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
        } catch (IOException ex) {
            isSuccess = false;
            Log.error(TAG, "error is____8:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        } catch (NullPointerException ex) {
            isSuccess = false;
            response.setResponseCode(ResponseCode.NeedReRequst);
            Log.error(TAG, "error is____9:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
        } catch (Exception ex) {
            isSuccess = false;
            Log.error(TAG, "error is____10:" + ex.getMessage() + ", url is:"
                    + request.getUrl());
            response.setResponseCode(ResponseCode.NetworkError);
        }
        // 失败时中止请求
        if (!isSuccess) {
            if (httpGet != null)
                httpGet.abort();
            if (httpPost != null)
                httpPost.abort();
        }
        // 关闭连接管理器
        httpConnection.getConnectionManager().shutdown();
        // The elapsed time covers the whole call, including the 10 ms sleeps in chunked reads and
        // writes.
        long requestTime = System.currentTimeMillis() - startTime;
        Log.error(TAG, "request_____time:" + requestTime);
        return response;
    }

    // 更新缓存文件的时间，便于在缓存的时候，根据缓存文件的到更新时间来进行删除文件
    private static void updateCacheFileTime(String url) {
        // Nothing happens for an empty URL, a missing path or a file that does not exist.
        if (url != null && url.length() > 0) {
            String cacheFilePath = DbPath.getDbPath().getAppCacheFilePath(url);
            if (cacheFilePath != null && cacheFilePath.length() > 0) {
                File file = new File(cacheFilePath);
                if (file != null && file.exists()) {
                    file.setLastModified(System.currentTimeMillis());
                }
            }
        }
    }

    // 初始化HttpResponse所返回的http code代码
    private static int initResponseCode(Response resp, HttpResponse httpResponse)
            throws IOException {
        // Codes not listed, 304 among them, map to Failed. The raw status is returned so the
        // caller can branch on it.
        int responseCode = httpResponse.getStatusLine().getStatusCode();
        Log.debug(TAG, "Response Code[" + responseCode + "]");
        switch (responseCode) {
            case HttpStatus.SC_OK: // 200
                resp.setResponseCode(ResponseCode.Succeed);
                break;
            case HttpStatus.SC_UNAUTHORIZED: // 401
                resp.setResponseCode(ResponseCode.UnAuthorized);
                break;
            case HttpStatus.SC_NOT_FOUND: // 404
                resp.setResponseCode(ResponseCode.NotFound);
                break;
            case HttpStatus.SC_CONFLICT: // 409
                resp.setResponseCode(ResponseCode.Conflict);
                break;
            case HttpStatus.SC_INTERNAL_SERVER_ERROR: // 500
                resp.setResponseCode(ResponseCode.InternalError);
                break;
            case HttpStatus.SC_FORBIDDEN: // 403
                resp.setResponseCode(ResponseCode.Forbidden);
                break;
            case HttpStatus.SC_BAD_REQUEST: // 400
                resp.setResponseCode(ResponseCode.BadRequest);
                break;
            default:
                resp.setResponseCode(ResponseCode.Failed);
                break;
        }

        return responseCode;
    }

    // 处理httpResponse的body体的数据
    private static void setResponseData(Request request, Response response,
                                        HttpResponse httpResponse, HttpManager httpManager)
            throws IOException {
        // A missing entity, like a missing content stream below, is thrown as IOException, which
        // sendHttpRequest maps to NetworkError.
        HttpEntity responseEntity = httpResponse.getEntity();
        if (responseEntity == null) {
            throw new IOException();
        }
        InputStream in = null;
        ByteArrayOutputStream byteArrayBuffer = new ByteArrayOutputStream();
        try {
            in = responseEntity.getContent();

            if (in == null) {
                throw new IOException();
            }
            // getContentLength is -1 when the length is unknown. The cast keeps it non-positive,
            // so no download progress is reported for such replies.
            chunkByteReadTo(in, byteArrayBuffer, httpManager, (int) responseEntity.getContentLength());

            byteArrayBuffer.flush();
            byte[] responseData = byteArrayBuffer.toByteArray();
            if (responseData != null) {
                // temByte keeps the bytes as received, so the cache stores them before any gunzip.
                byte[] temByte = responseData;
                boolean isNeedUnCompress = false;
                Header contentEncoding = responseEntity.getContentEncoding();
                // Decompression runs only when the entity's Content-Encoding equals gzip, ignoring
                // case. If UnCompressStream returns null, the reply is reported as GZipError.
                if ((contentEncoding != null)
                        && (contentEncoding.getName()
                        .compareToIgnoreCase("Content-Encoding") == 0)
                        && (contentEncoding.getValue()
                        .compareToIgnoreCase("gzip") == 0)) {
                    responseData  = CompressMgr.UnCompressStream(responseData, 0, responseData.length);
                    isNeedUnCompress = true;
                }
                if (responseData == null) {
                    Log.debug(TAG, "zip response data : error!");
                    response.setResponseCode(ResponseCode.GZipError);
                } else {

                    if (request.isNeedByte()) {
                        response.setByteData(responseData);
                    }
                    String temString = new String(responseData, "UTF-8");
                    // Only the first six trimmed characters are checked. Example: a body of "
                    // <HTML><body>" trims and cuts to "<HTML>", which lowercases to "<html>", so
                    // the reply is marked NeedReRequst, its text is not stored and it is not
                    // cached. Byte data, if requested, was already set above.
                    String headString = temString.trim();
                    if (headString.length() > 5) {
                        headString = headString.substring(0, 6);
                    }
                    if (headString.toLowerCase().startsWith("<html>") || headString.toLowerCase().startsWith("<head>") || headString.toLowerCase().startsWith("<?xml")) {
                        response.setResponseCode(ResponseCode.NeedReRequst);
                    } else {
                        response.setData(temString);
                        // 如果服务端返回结果有Etag则保存原始数据，并记录是否有压缩
                        saveHttpCache(request, temByte, httpResponse, isNeedUnCompress);
                    }

                    if (!request.isNeedByte()) {
                        Log.debug(TAG, "response data : " + response.getData());
                    } else {
                        Log.debug(TAG, "response data : [ is byte data ]");
                    }
                }
            } else {
                response.setResponseCode(ResponseCode.ParseError);
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            // Other exceptions raised after the entity is read are logged here and not rethrown.
            // The caller sees whatever response code was set before the failure.
            Log.printStackTrace(TAG, ex);
        } finally {
            // Both streams are closed on every exit, including when the IOException is rethrown.
            if (byteArrayBuffer != null)
                byteArrayBuffer.close();
            if (in != null)
                in.close();
        }
    }

    /**
     * Registers plain HTTP on port 80 and HTTPS on port 443, the latter through the wrapper from
     * workAroundReverseDnsBugInHoneycombAndEarlier. It then builds a SingleClientConnManager,
     * which holds one connection at a time.
     */
    protected static ClientConnectionManager createClientConnectionManager(
            HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        workAroundReverseDnsBugInHoneycombAndEarlier(registry);
        ClientConnectionManager connManager = new SingleClientConnManager(
                params, registry);
        return connManager;
    }

    // 为了获取数据进度，所以需要进行换段读取输出
    private static void chunkByteReadTo(InputStream is, OutputStream out, HttpManager httpManager, int totalBufLen)
            throws IOException {
        // Copies the stream to out buffer by buffer and reports cumulative bytes against
        // totalBufLen as state 1. The buffer size comes from getDownloadBufferSize with a floor of
        // 1024, falling back to 1024 bytes if allocation runs out of memory. Each read is followed
        // by a 10 ms sleep; a 64 KB body read in 4 KB pieces takes at least 16 × 10 = 160 ms
        // longer.
        int barLength = 0;
        int chunk_Data_Size = ConnectionChangedReceiver.getDownloadBufferSize(DaemonApplication.mContext);
        if (chunk_Data_Size <= 1024) {
            chunk_Data_Size = 1024;
        }
        byte[] tempBytes = null;
        try {
            tempBytes = new byte[chunk_Data_Size];
        } catch (OutOfMemoryError o) {
            tempBytes = new byte[1024];
        }
        byte[] byteBuffer = tempBytes;
        int nLength = -1;
        // read may return fewer bytes than the buffer holds, so only nLength bytes are written and
        // counted.
        while ((nLength = is.read(byteBuffer)) != -1) {
            out.write(byteBuffer, 0, nLength);
            barLength = barLength + nLength;
            if (httpManager != null && totalBufLen > 0) {
                // 1：下载数据进度
                httpManager.requestDataStateChange(1, barLength, totalBufLen);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Log.printStackTrace(TAG, e);
            }
        }
    }

    /**
     * Registers https with a LayeredSocketFactory that forwards every call to the default
     * SSLSocketFactory. Its one change is in the layered createSocket, which first writes the
     * requested host name into the connected socket's InetAddress, so the name is read from the
     * address instead of being resolved in reverse.
     */
    private static void workAroundReverseDnsBugInHoneycombAndEarlier(
            SchemeRegistry schemeRegistry) {

        LayeredSocketFactory socketFactory = new LayeredSocketFactory() {
            // Use the layered wrapper of the SSL socket factory.
            SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

            public Socket createSocket() throws IOException {
                return delegate.createSocket();
            }

            public Socket connectSocket(Socket sock, String host, int port,
                                        InetAddress localAddress, int localPort, HttpParams params)
                    throws IOException {
                return delegate.connectSocket(sock, host, port,
                        localAddress, localPort, params);
            }

            public boolean isSecure(Socket sock)
                    throws IllegalArgumentException {
                return delegate.isSecure(sock);
            }

            // Note that sock is already connected to
            // the host in question. We use reflection
            // to inject the hostname here.
            public Socket createSocket(Socket socket, String host, int port,
                                       boolean autoClose) throws IOException {
                // Runs before the delegate, so the name is in place when the SSL socket is layered
                // on the plain one.
                injectHostname(socket, host);
                return delegate.createSocket(socket, host, port, autoClose);
            }

            private void injectHostname(Socket sock, String host) {
                try {

                    // Sets InetAddress's private hostName field by reflection. If the field is
                    // missing or inaccessible, the exception is swallowed and the delegate
                    // proceeds unchanged.
                    Field field = InetAddress.class
                            .getDeclaredField("hostName");
                    field.setAccessible(true);
                    field.set(sock.getInetAddress(), host);
                } catch (Exception ignored) {

                }
            }
        };
        // Port 443 is used for https URLs that give no explicit port.
        schemeRegistry.register(new Scheme("https", socketFactory, 443));
    }

    /**
     * A chunk byte array entity Use to supply data size information
     */
    // 重新定义一个ByteArrayEntity，插入一个带进度指示的写方法writeTo
    private static class ChunkByteArrayEntity extends ByteArrayEntity {
        /**
         * byteTransfered holds the offset last written, and a report is made only while it is
         * below totalSize. After a full write, a repeated writeTo on a one-chunk body reports
         * nothing, while a chunked one skips only its first report.
         */
        private int byteTransfered = 0;
        private Request request = null;
        private HttpManager httpManager = null;

        /**
         * Creates a new <code>ChunkByteArrayEntity</code>.
         *
         * @param b a non-null byte array to be wrapped.
         */
        public ChunkByteArrayEntity(byte[] b, Request request, HttpManager httpMgr) {
            super(b);
            this.request = request;
            this.httpManager = httpMgr;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Bodies no larger than one chunk go out in a single write with one state-0 report of
            // totalSize. Larger bodies go out in chunk-sized writes and then the remainder, with a
            // report after each. Example: 5000 bytes with a 2048-byte chunk write 2048, 2048 and
            // 904 bytes, reporting 2048, 4096 and 5000. Unlike download progress, reports also
            // need request.getIsStartStateChange().
            int i = 0;
            int totalSize = super.content.length;
            int chunk_Data_Size = ConnectionChangedReceiver.getDownloadBufferSize(DaemonApplication.mContext);
            if (chunk_Data_Size <= 1024) {
                chunk_Data_Size = 1024;
            }

            // 0：上传数据进度
            if (totalSize <= chunk_Data_Size) {
                super.writeTo(outstream);
                if (totalSize > byteTransfered) {
                    if (request.getIsStartStateChange()) {
                        if (httpManager != null) {
                            httpManager.requestDataStateChange(0, totalSize, totalSize);
                        }
                    }
                }
                byteTransfered = totalSize;
            } else {
                while (totalSize - i >= chunk_Data_Size) {
                    outstream.write(super.content, i, chunk_Data_Size);
                    i += chunk_Data_Size;
                    if (totalSize > byteTransfered) {
                        if (request.getIsStartStateChange()) {
                            if (httpManager != null) {
                                httpManager.requestDataStateChange(0, i, totalSize);
                            }
                        }
                    }
                    byteTransfered = i;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Log.printStackTrace(TAG, e);
                    }
                }
                // When totalSize is an exact multiple of the chunk size, this writes zero bytes,
                // and since byteTransfered already equals totalSize, no extra report is made.
                outstream.write(super.content, i, totalSize - i);
                i = totalSize;
                if (totalSize > byteTransfered) {
                    if (request.getIsStartStateChange()) {
                        if (httpManager != null) {
                            httpManager.requestDataStateChange(0, i, totalSize);
                        }
                    }
                }
                byteTransfered = i;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.printStackTrace(TAG, e);
                }
                outstream.flush();

            }
        }
    }
}
