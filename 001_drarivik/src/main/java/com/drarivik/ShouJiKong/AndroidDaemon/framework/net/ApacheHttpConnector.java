/*
 * Sends one GET or POST per call with the Apache HTTP client and turns the outcome into a Response
 * whose code comes from the HTTP status or from the exception caught. sendRequest builds a new
 * client that holds a single connection and picks a proxy through setupProxy and applyProxy. It
 * then adds content-type and custom headers, and for cacheable requests adds conditional headers
 * from a stored entry before executing. parseHttpResponse reads a 200 body through copyStream,
 * which reports progress to the task, ungzips it when marked, and stores it with its ETag through
 * cacheResponse. A 304 is answered from the stored entry. The connection manager is shut down
 * before sendRequest returns, so only the system proxy properties and the on-disk cache outlive a
 * call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.device.DeviceInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheFileManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DBModelStreamer;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel.InputType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compression.CompressMgr;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.RequestMethod;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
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
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public final class ApacheHttpConnector
{
    /**
     * Preferred-APN content table. applyProxy reads it only below SDK 17.
     */
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    
    /**
     * Copies each column of the first row into ContentValues as strings, keyed by column name. The
     * result is empty when the query gives no cursor or no rows. The cursor is closed in finally
     * even if reading throws.
     */
    private synchronized static ContentValues getPreferApn()
    {
        ContentValues cv = new ContentValues();
        Cursor cursor = null;
        try
        {
            
            cursor = DaemonApplication.instance.getContentResolver().query(preferApnUri, null, null, null, null);
            
            if (cursor != null)
            {
                int colCount = cursor.getColumnCount();
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToFirst())
                {
                    for (int i = 0; i < colCount; i++)
                    {
                        cv.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            }
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return cv;
    }
    
    /**
     * Returns ParamError without touching the network when the request is null or its URL is
     * blank. task must not be null, because its timeouts are read before any check. No exception
     * escapes the request phase: each exception class caught below maps to a ResponseCode.
     */
    public static Response sendRequest(Request request, HttpTask task)
    {
        Response response = new Response();
        if (request == null || StringUtil.isBlank (request.getUrl ()))
        {
            response.setResponseCode(Response.ResponseCode.ParamError);
            return response;
        }
        
        // 创建HttpParams
        HttpParams params = new BasicHttpParams();
        // One connection in total, and up to 30 s waiting for it from the manager; running out of
        // that wait raises ConnectionPoolTimeoutException, which is mapped to Timeout.
        ConnManagerParams.setMaxTotalConnections (params, 1);
        ConnManagerParams.setTimeout(params, 30 * 1000);
        // Set the HTTP parameters
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Without Expect-Continue the POST body goes out with the headers instead of waiting for a
        // 100 reply.
        HttpProtocolParams.setUseExpectContinue(params, false);// 关闭Expect-Continue
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, task.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(params, task.getReadTimeout());
        
        HttpConnectionParams.setSocketBufferSize(params, 4 * 1024);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry ();
        PlainSocketFactory psf = PlainSocketFactory.getSocketFactory ();
        schemeRegistry.register (new Scheme ("http", psf, 80));
        
        // https goes through ReflectiveSocketFactory on port 443, plain http through the stock
        // factory on port 80.
        LayeredSocketFactory sslFactory = new ReflectiveSocketFactory ();
        
        schemeRegistry.register (new Scheme ("https", sslFactory, 443));
        
        // The manager and client are built per call and never reused, which is why the manager is
        // shut down at the end.
        ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
        
        HttpClient client = new DefaultHttpClient (cm, params);
        
        setupProxy (client);
        
        // Stays true only for a GET or POST that gets a 200. Any other status, an unknown method
        // or any caught exception clears it, and a cleared flag aborts the request below.
        boolean isSuccess = true;
        
        int responseCode = 0;
        HttpGet getHttpMethod = null;
        HttpPost postHttpMethod = null;
        HttpResponse httpResponse = null;
        AppCacheModel cachedModel = null;
        
        long requestStart = System.currentTimeMillis();
        Logger.error ("HttpConnectorForApache", "url is_____start:" + request.getUrl ());
        try
        {
            if ( request.getMethod () == RequestMethod.GET)
            {
                // The URL is resolved through ServerUrls for the wire, but request.getUrl() stays
                // the cache key and the log text.
                String url = ServerUrls.resolve (request.getUrl ());
                
                getHttpMethod = new HttpGet (url);
                applyRequestHeaders (request, getHttpMethod);
                
                // Must run after the headers are applied and before execute, so the If-None-Match
                // and If-Modified-Since headers go out with this request.
                cachedModel = loadCachedEntry (request, getHttpMethod);
                
                httpResponse = client.execute (getHttpMethod);
                // A null response is turned into IOException so that it is reported as
                // NetworkError.
                if (httpResponse == null)
                {
                    throw new IOException ();
                }
            }
            else if ( request.getMethod () == RequestMethod.POST)
            {
                String url = ServerUrls.resolve (request.getUrl ());
                postHttpMethod = new HttpPost (url);
                applyRequestHeaders (request, postHttpMethod);
                
                cachedModel = loadCachedEntry (request, postHttpMethod);
                
                // A null body sends a POST with no entity.
                if (request.getBody () != null)
                {
                    String sContent = request.getBody ();
                    byte[] data = sContent.getBytes ("utf-8");
                    // The UTF-8 body is compressed and sent as raw bytes under the octet-stream
                    // type set earlier. Only when CompressMgr returns null does it fall back to a
                    // form body, e.g. body {"a":1} is sent as params=%7B%22a%22%3A1%7D.
                    byte[] zipBuffer = CompressMgr.CompressStream (data, 0, data.length);
                    
                    if (zipBuffer != null)
                    {
                        postHttpMethod.setEntity (new ThrottledEntity (zipBuffer, request, task));
                    }
                    else
                    {
                        // setHeader replaces any Content-Type added by applyRequestHeaders, so the
                        // form fallback is not labelled octet-stream.
                        postHttpMethod.setHeader ("Content-Type", "application/x-www-form-urlencoded");
                        
                        List<NameValuePair> paramList = new ArrayList<NameValuePair> ();
                        paramList.add (new BasicNameValuePair ("params", sContent));
                        String paramStr = URLEncodedUtils.format (paramList, "utf-8");
                        byte[] buffer = paramStr.getBytes ("utf-8");
                        postHttpMethod.setEntity (new ThrottledEntity (buffer, request, task));
                    }
                }
                
                httpResponse = client.execute (postHttpMethod);
                if (httpResponse == null)
                {
                    throw new IOException ();
                }
            }
            else
            {
                // Methods other than GET and POST send nothing, and no code is set on the response
                // here.
                isSuccess = false;
            }
            
            if (isSuccess)
            {
                responseCode = httpResponse.getStatusLine ().getStatusCode ();
                
                Logger.debug ("HttpConnectorForApache", "Response Code[" + responseCode + "]");
                
                // Maps a handful of statuses; every other status, 304 included, is Failed at this
                // point.
                switch (responseCode)
                {
                    case HttpStatus.SC_OK:
                    {
                        response.setResponseCode (ResponseCode.Succeed);
                        break;
                    }
                    case HttpStatus.SC_BAD_REQUEST:
                    {
                        response.setResponseCode (ResponseCode.BadRequest);
                        break;
                    }
                    case HttpStatus.SC_UNAUTHORIZED:
                    {
                        response.setResponseCode (ResponseCode.UnAuthorized);
                        break;
                    }
                    case HttpStatus.SC_FORBIDDEN:
                    {
                        response.setResponseCode (ResponseCode.Forbidden);
                        break;
                    }
                    case HttpStatus.SC_NOT_FOUND:
                    {
                        response.setResponseCode (ResponseCode.NotFound);
                        break;
                    }
                    case HttpStatus.SC_CONFLICT:
                    {
                        response.setResponseCode (ResponseCode.Conflict);
                        break;
                    }
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    {
                        response.setResponseCode (ResponseCode.InternalError);
                        break;
                    }
                    default:
                    {
                        response.setResponseCode (ResponseCode.Failed);
                    }
                }
                
                // May overwrite the code set above: a 200 whose body starts like HTML or XML
                // becomes NeedReRequst, and a 304 with a cached payload becomes Succeed.
                response = parseHttpResponse (response, request, task, httpResponse, cachedModel);
                // Any status other than 200 clears isSuccess, including a 304 answered from cache,
                // so that request is aborted too even though the response says Succeed.
                if (200 != responseCode)
                {
                    isSuccess = false;
                }
            }
            
            Logger.info ("HttpConnectorForApache", "url is_____end:" + request.getUrl ());
        }
        catch (ClientProtocolException e)
        {
            // Catch order matters: ConnectionPoolTimeoutException precedes its parent
            // ConnectTimeoutException, ConnectException precedes SocketException, and all precede
            // IOException; otherwise javac rejects the later catches as unreachable.
            Logger.error ("HttpConnectorForApache", "error is___0:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.ParamError);
            isSuccess = false;
        }
        catch (SocketTimeoutException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____1:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.Timeout);
            isSuccess = false;
        }
        catch (ConnectException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____2:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.NetworkError);
            isSuccess = false;
        }
        catch (SocketException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____3:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.NetworkError);
            isSuccess = false;
        }
        catch (MalformedURLException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____4:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.ParamError);
            isSuccess = false;
        }
        catch (ConnectionPoolTimeoutException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____5:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.Timeout);
            isSuccess = false;
        }
        catch (ConnectTimeoutException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____6:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.Timeout);
            isSuccess = false;
        }
        catch (NoHttpResponseException e)
        {
            // A server that closed without answering gives NeedReRequst, the same code as a
            // NullPointerException below, unlike the other I/O failures.
            response.setResponseCode (ResponseCode.NeedReRequst);
            Logger.error ("HttpConnectorForApache", "error is____7:" + e.getMessage () + ", url is:" + request.getUrl ());
            isSuccess = false;
        }
        catch (IOException e)
        {
            Logger.error ("HttpConnectorForApache", "error is____8:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.NetworkError);
            isSuccess = false;
        }
        catch (NullPointerException e)
        {
            response.setResponseCode (ResponseCode.NeedReRequst);
            Logger.error ("HttpConnectorForApache", "error is____9:" + e.getMessage () + ", url is:" + request.getUrl ());
            
            isSuccess = false;
        }
        catch (Exception e)
        {
            Logger.error ("HttpConnectorForApache", "error is____10:" + e.getMessage () + ", url is:" + request.getUrl ());
            response.setResponseCode (ResponseCode.NetworkError);
            isSuccess = false;
        }
        
        // Aborting drops the connection without reading the rest of the entity; successful
        // requests skip this because their body was already read.
        if (!isSuccess)
        {
            if (getHttpMethod != null)
            {
                getHttpMethod.abort ();
            }
            if (postHttpMethod != null)
            {
                postHttpMethod.abort ();
            }
        }
        // Runs after every outcome that reaches the try block, releasing the single connection of
        // this per-call client.
        client.getConnectionManager ().shutdown ();
        long requestEnd = System.currentTimeMillis ();
        Logger.error ("HttpConnectorForApache", "request_____time:" + (requestEnd - requestStart));
        
        return response;
    }
    
    /**
     * Sets Accept-Encoding and Content-Type from the content type and method: JSON POST is
     * labelled octet-stream because its body is normally compressed, and STREAM gets no gzip
     * Accept-Encoding. Any other content type gets no default headers.
     */
    private static void applyRequestHeaders (Request request, HttpRequestBase method)
    {
        if (request.getContentType () == Request.ContentType.XML)
        {
            method.addHeader ("Accept-Encoding", "gzip");
            method.addHeader ("Content-Type", "text/xml;");
        }
        else if (request.getContentType () == Request.ContentType.JSON && request.getMethod () == RequestMethod.GET)
        {
            method.addHeader ("Accept-Encoding", "gzip");
            method.addHeader ("Content-Type", "application/json;");
        }
        else if (request.getContentType () == Request.ContentType.JSON && request.getMethod () == RequestMethod.POST)
        {
            method.addHeader ("Accept-Encoding", "gzip");
            method.addHeader ("Content-Type", "application/octet-stream");
        }
        else if (request.getContentType () == Request.ContentType.STREAM)
        {
            method.addHeader ("Content-Type", "application/octet-stream");
        }
        
        // Custom headers come last and use addHeader, so a custom header with the same name as a
        // default is sent in addition to it, not in its place.
        List<NameValuePair> headers = request.getHeaders ();
        if (headers != null)
        {
            for (NameValuePair header : headers)
            {
                method.addHeader (header.getName (), header.getValue ());
            }
        }
    }
    
    /**
     * For a 200, reads the whole entity and gunzips it when Content-Encoding is gzip. Bodies that
     * look like HTML or XML become NeedReRequst; other bodies are cached as received. A 304 is
     * served from cachedModel, and other statuses give Failed with the status number as body.
     * I/O exceptions while reading the body are logged and rethrown; other exceptions are logged
     * and swallowed, so the response keeps whatever was set so far.
     */
    private static Response parseHttpResponse (Response response, Request request, HttpTask task,
            HttpResponse httpResponse, AppCacheModel cachedModel) throws IOException
    {
        int responseCode = httpResponse.getStatusLine ().getStatusCode ();
        
        if (HttpStatus.SC_OK == responseCode)
        {
            HttpEntity entity = httpResponse.getEntity ();
            if (entity == null)
            {
                throw new IOException ();
            }
            
            InputStream inputStream = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            try
            {
                inputStream = entity.getContent ();
                if (inputStream == null)
                {
                    throw new IOException ();
                }
                
                // getContentLength is -1 when the length is unknown, and copyStream then reports
                // no progress.
                copyStream (inputStream, baos, task, (int) entity.getContentLength ());
                baos.flush ();
                byte[] buffer = baos.toByteArray ();
                if (buffer != null)
                {
                    boolean gzip = false;
                    
                    byte[] result = null;
                    Header header = entity.getContentEncoding ();
                    // Only a Content-Encoding value equal to gzip, ignoring case, is ungzipped; a
                    // list such as "gzip, br" is kept as received.
                    if (header != null && header.getName ().compareToIgnoreCase ("Content-Encoding") == 0
                            && header.getValue ().compareToIgnoreCase ("gzip") == 0)
                    {
                        gzip = true;
                        result = CompressMgr.UnCompressStream (buffer, 0, buffer.length);
                    }
                    else
                    {
                        result = buffer;
                    }
                    
                    if (result == null)
                    {
                        Logger.debug ("HttpConnectorForApache", "zip response data : error!");
                        response.setResponseCode (ResponseCode.GZipError);
                    }
                    else
                    {
                        // Byte-data requests get the raw bytes and, below, the same bytes decoded
                        // as a UTF-8 string.
                        if (request.isByteData ())
                        {
                            // 二进制
                            response.setContentBytes (result);
                        }
                        
                        // The first six characters of the trimmed text are checked: e.g. "
                        // <HTML><p>x" trims to "<HTML><p>x", is cut to "<HTML>", lowercases to a
                        // match and gives NeedReRequst. "<?xml" is five characters, so it still
                        // matches a six-character prefix. A body of five characters or fewer is
                        // checked whole.
                        String content = new String (result, HTTP.UTF_8);
                        String temp = content.trim ();
                        if (temp.length () > 5)
                        {
                            temp = temp.substring (0, 6);
                        }
                        
                        if (!temp.toLowerCase ().startsWith ("<html>") && !temp.toLowerCase ().startsWith ("<head>")
                                && !temp.toLowerCase ().startsWith ("<?xml"))
                        {
                            response.setContent (content);
                            
                            // The cache gets buffer, the bytes as received and still compressed
                            // when gzip is true, not the decoded result; the flag records which.
                            cacheResponse (request, buffer, httpResponse, gzip);
                        }
                        else
                        {
                            response.setResponseCode (ResponseCode.NeedReRequst);
                        }
                        
                        if (!request.isByteData ())
                        {
                            Logger.debug ("HttpConnectorForApache", "response data : " + response.getContent ());
                        }
                        else
                        {
                            Logger.debug ("HttpConnectorForApache", "response data : [ is byte data ]");
                        }
                    }
                }
                else
                {
                    response.setResponseCode (ResponseCode.ParseError);
                }
            }
            catch (Exception e)
            {
                Logger.logException ("HttpConnectorForApache", e);
                // IOException is rethrown so sendRequest maps it to a network code; any other
                // exception leaves the response as already set here.
                if (e instanceof IOException)
                {
                    throw (IOException) e;
                }
            }
            finally
            {
                baos.close ();
                if (inputStream != null)
                {
                    inputStream.close ();
                }
            }
            
        }
        else if (HttpStatus.SC_NOT_MODIFIED == responseCode)
        {
            // Without a stored entry a 304 cannot be served and is reported as Failed with "304"
            // as content.
            if (cachedModel != null)
            {
                byte[] buffer = cachedModel.getPayload ();
                if (buffer != null)
                {
                    // 304 刷新本地文件时间
                    String url = request.getUrl ();
                    if (url != null && url.length () > 0)
                    {
                        CacheFileManager.getInstance ();
                        // Touching the JSON cache file's modified time on a 304 marks the cached
                        // copy as confirmed by the server just now.
                        String storePath = CacheFileManager.getJsonCachePath (url);
                        if (storePath != null && storePath.length () > 0)
                        {
                            File file = new File (storePath);
                            if (file.exists ())
                            {
                                file.setLastModified (System.currentTimeMillis ());
                            }
                        }
                    }
                    
                    if (request.isByteData ())
                    {
                        // 二进制
                        response.setContentBytes (buffer);
                    }
                    
                    // Content is set from the stored payload for byte and text requests alike, as
                    // in the 200 branch.
                    response.setContent (new String (buffer, HTTP.UTF_8));
                    response.setResponseCode (ResponseCode.Succeed);
                    Logger.error ("HttpConnectorForApache", "sendHttpRequest____________________0:" + request.getUrl ());
                }
                else
                {
                    // A stored entry whose payload is null gives GZipError.
                    response.setResponseCode (ResponseCode.GZipError);
                }
            }
            else
            {
                Logger.error ("HttpConnectorForApache", "http response code:" + responseCode);
                response.setResponseCode (ResponseCode.Failed);
                response.setContent (Integer.toString (responseCode));
            }
        }
        else
        {
            Logger.error ("HttpConnectorForApache", "http response code:" + responseCode);
            response.setResponseCode (ResponseCode.Failed);
            response.setContent (Integer.toString (responseCode));
        }
        
        return response;
    }
    
    /**
     * Stores only cacheable responses that carry a non-empty ETag. The first non-null ETag header
     * and the first non-null Last-Modified header are used, and Last-Modified stays empty when
     * absent. The entry is keyed by request URL, and a failed save is logged but does not change
     * the response.
     */
    private static void cacheResponse (Request request, byte[] compressedBytes, HttpResponse httpResponse, boolean isZip)
    {
        if (compressedBytes != null && request != null && httpResponse != null && request.isCacheable ())
        {
            String eTag = "";
            String lastModified = "";
            Header[] eTagHeaders = httpResponse.getHeaders ("ETag");
            if (eTagHeaders != null && eTagHeaders.length > 0)
            {
                for (Header eTagHeader : eTagHeaders)
                {
                    if (eTagHeader != null)
                    {
                        eTag = eTagHeader.getValue ();
                        break;
                    }
                }
            }
            if (eTag.length () > 0)
            {
                Header[] lastModifiedHeaders = httpResponse.getHeaders ("Last-Modified");
                if (lastModifiedHeaders != null && lastModifiedHeaders.length > 0)
                {
                    for (Header lastModifiedHeader : lastModifiedHeaders)
                    {
                        if (lastModifiedHeader != null)
                        {
                            lastModified = lastModifiedHeader.getValue ();
                            break;
                        }
                    }
                }
                
                AppCacheModel cachedEntry = new AppCacheModel ();
                cachedEntry.setInputType (InputType.Input_From_File);
                cachedEntry.setName (request.getUrl ());
                cachedEntry.setPayload (compressedBytes);
                cachedEntry.setPrimaryText (eTag);
                cachedEntry.setSecondaryText (lastModified);
                // Records whether the payload is gzip data, since the bytes are stored exactly as
                // they arrived.
                cachedEntry.setCompressed (isZip);
                try
                {
                    DBModelStreamer.getInstance ();
                    DBModelStreamer.saveModel (cachedEntry);
                }
                catch (IOException e)
                {
                    Logger.logException ("HttpConnectorForApache", e);
                }
            }
        }
    }
    
    /**
     * Copies the stream in chunks whose size comes from ConnectionChangedReceiver, raised to 1024
     * bytes whenever it is 1024 or less. A failed allocation of that size falls back to 1024
     * bytes.
     */
    private static void copyStream (InputStream is, OutputStream os, HttpTask task, int totalSize) throws IOException
    {
        // 每次拷贝多少字节
        int copyByte = ConnectionChangedReceiver.getBufferSize (DaemonApplication.instance);
        if (copyByte <= 1024)
        {
            copyByte = 1024;
        }
        
        byte[] buffer;
        try
        {
            // 申请一块和上面的值相等的内存空间
            buffer = new byte[copyByte];
        }
        catch (OutOfMemoryError e)
        {
            buffer = new byte[1024];
        }
        
        int len = 0;
        int currentSize = 0;
        while ( (len = is.read (buffer)) != -1)
        {
            os.write (buffer, 0, len);
            currentSize += len;
            // Progress is reported as (1, bytes so far, total) only with a task and a known
            // positive total.
            if (task != null && totalSize > 0)
            {
                task.reportProgress (1, currentSize, totalSize);
            }
            
            try
            {
                // A 10 ms pause per chunk paces the read; e.g. a body read in 200 chunks spends
                // about 2 s sleeping. An interrupt is logged and the copy goes on, with the
                // thread's interrupt flag cleared by sleep.
                Thread.sleep (10);
            }
            catch (InterruptedException e)
            {
                Logger.logException ("HttpConnectorForApache", e);
            }
        }
    }
    
    public static void setupProxy (HttpClient client)
    {
        // Network type 3 clears every proxy setting; any other type goes through the carrier proxy
        // logic in applyProxy.
        if (ConnectionChangedReceiver.getNetworkType (DaemonApplication.instance) == 3)
        {
            applyProxy (false, client);
        }
        else
        {
            applyProxy (true, client);
        }
    }
    
    /**
     * 设置代理
     */
    private static void applyProxy (boolean useCarrierProxy, HttpClient httpClient)
    {
        // Below SDK 17 the preferred-APN row supplies proxy host, port (80 when missing), user and
        // password, and the credentials are scoped to that host and port. From SDK 17 the active
        // network's extra info is matched against fixed APN names, each pair with its own port-80
        // gateway. In every other case the system proxy properties are cleared and DEFAULT_PROXY
        // is removed. The AbstractHttpClient casts hold for the DefaultHttpClient that sendRequest
        // builds.
        if (useCarrierProxy)
        {
            if (DeviceInfo.getSdkVersion () < 17)
            {
                ContentValues proxy = getPreferApn ();
                String proxyAddress = null;
                if (proxy != null && proxy.get ("proxy") != null)
                {
                    proxyAddress = (String) proxy.get ("proxy");
                }
                
                // 设置新代理的类型以及网络参数
                if ( (proxyAddress != null) && !"".equals (proxyAddress.trim ()))
                {
                    String username = "";
                    if (proxy.get ("user") != null)
                    {
                        username = (String) proxy.get ("user");
                    }
                    
                    String password = "";
                    if (proxy.get ("password") != null)
                    {
                        password = (String) proxy.get ("password");
                    }
                    
                    Integer defPort = 80;
                    // getAsInteger gives null for a missing or non-numeric port, leaving the
                    // default of 80.
                    Integer proxyPort = proxy.getAsInteger ("port");
                    if ( (proxyPort != null))
                    {
                        defPort = proxyPort;
                    }
                    
                    ( (AbstractHttpClient) httpClient).getCredentialsProvider ().setCredentials (
                            new AuthScope (proxyAddress, defPort),
                            new UsernamePasswordCredentials (username, password));
                    HttpHost proxyHost = new HttpHost (proxyAddress, defPort);
                    httpClient.getParams ().setParameter (ConnRoutePNames.DEFAULT_PROXY, proxyHost);
                }
                else
                {
                    // 清除系统代理
                    clearSystemProxy ();
                    // 清除帐号密码
                    ( (AbstractHttpClient) httpClient).getCredentialsProvider ().clear ();
                    // 释放代理
                    httpClient.getParams ().removeParameter (ConnRoutePNames.DEFAULT_PROXY);
                }
            }
            else
            {
                ConnectivityManager cm = (ConnectivityManager) DaemonApplication.instance.getSystemService (Context.CONNECTIVITY_SERVICE);
                // No active network means no proxy.
                NetworkInfo info = cm.getActiveNetworkInfo ();
                if (info != null)
                {
                    String netInfo = info.getExtraInfo ();
                    if (netInfo != null)
                    {
                        // These three APN names share one gateway and ctwap uses another; the
                        // names are compared ignoring case.
                        if (netInfo.equalsIgnoreCase ("cmwap") || netInfo.equalsIgnoreCase ("3gwap")
                                || netInfo.equalsIgnoreCase ("uniwap"))
                        {
                            HttpHost proxyHost = new HttpHost ("10.0.0.172", 80);
                            httpClient.getParams ().setParameter (ConnRoutePNames.DEFAULT_PROXY, proxyHost);
                        }
                        else if (netInfo.equalsIgnoreCase ("ctwap"))
                        {
                            HttpHost proxyHost = new HttpHost ("10.0.0.200", 80);
                            httpClient.getParams ().setParameter (ConnRoutePNames.DEFAULT_PROXY, proxyHost);
                        }
                        else
                        {
                            clearSystemProxy ();
                            // 释放代理
                            httpClient.getParams ().removeParameter (ConnRoutePNames.DEFAULT_PROXY);
                        }
                    }
                    else
                    {
                        clearSystemProxy ();
                        // 释放代理
                        httpClient.getParams ().removeParameter (ConnRoutePNames.DEFAULT_PROXY);
                    }
                }
                else
                {
                    clearSystemProxy ();
                    // 释放代理
                    httpClient.getParams ().removeParameter (ConnRoutePNames.DEFAULT_PROXY);
                }
            }
        }
        else
        {
            // 清除系统代理
            clearSystemProxy ();
            // 清除帐号密码
            ( (AbstractHttpClient) httpClient).getCredentialsProvider ().clear ();
            // 释放代理
            httpClient.getParams ().removeParameter (ConnRoutePNames.DEFAULT_PROXY);
        }
    }
    
    /**
     * Looks up the stored entry for the request URL and uses it only when it has a non-empty ETag
     * and a payload. The conditional headers are then set with setHeader, replacing any of the
     * same name. Returns null otherwise or on a load failure, so a later 304 for this request is
     * reported as Failed.
     */
    private static AppCacheModel loadCachedEntry (Request request, HttpRequestBase httpMethod)
    {
        if (request.isCacheable ())
        {
            AppCacheModel cachedEntry = new AppCacheModel ();
            cachedEntry.setName (request.getUrl ());
            
            try
            {
                DBModelStreamer.getInstance ();
                DBModelStreamer.loadModel (cachedEntry, InputType.Input_From_File);
                if (cachedEntry.getPrimaryText () != null && cachedEntry.getPrimaryText ().length () > 0
                        && cachedEntry.getPayload () != null)
                {
                    httpMethod.setHeader ("If-None-Match", cachedEntry.getPrimaryText ());
                    httpMethod.setHeader ("If-Modified-Since", cachedEntry.getSecondaryText ());
                    
                    return cachedEntry;
                }
            }
            catch (IOException e)
            {
                Logger.logException ("HttpConnectorForApache", e);
            }
        }
        
        return null;
    }
    
    /**
     * 清除系统代理
     */
    private static void clearSystemProxy ()
    {
        // Removes three JVM-wide proxy properties, so the change affects every connection in the
        // process, not only this client.
        Properties sysProps = System.getProperties ();
        sysProps.remove ("proxySet");
        sysProps.remove ("http.proxyHost");
        sysProps.remove ("http.proxyPort");
    }
}
