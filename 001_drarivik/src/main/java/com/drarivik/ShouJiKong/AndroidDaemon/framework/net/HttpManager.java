/*
 * Runs one HTTP request per instance as a background task. send() stores the listener, sequence id
 * and payload, then starts the task. doInBackground builds a Request from the RequestAdapter
 * getters and sends it through HttpConnectorForApache. It then sorts the response into success or
 * failure for the subclass's handleData, and may report timing. onPostExecute or onCancelled then
 * passes the Response to the HttpDataListener under the same sequence id. Subclasses supply the
 * URL and the adapter methods left unimplemented here, and may override the POST and JSON
 * defaults.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpManager extends MoreAsyncTask<Void, Void, Response> implements RequestAdapter {

    protected static final String TAG = "HttpManager";
    
    protected static final int ConntectTimeOut = 30000;
    
    protected static  final int ReadDataTimeOut = 30000;
    
    /**
     * Payload handed to send() and exposed to subclasses only through getSendData(); it is null
     * until send() runs.
     */
    private Map<String, Object> mSendData;
    
    private HttpDataListener mDataListener;
    
    /**
     * When false, none of the onStateChange callbacks (start, progress, finish) fire; result
     * callbacks are not affected.
     */
    private boolean mIsStartStateChange = false; 
    
    /**
     * Echoed back in every listener callback so a caller can match results to requests; send()
     * overwrites any value given to the constructor.
     */
    protected int mSequenceId; 
    
    /**
     * Set before execution starts, so even a failed execute leaves the instance unable to send
     * again.
     */
    private boolean mSent;
    
    public HttpManager() {
    }
    
    public HttpManager(int seqid){
        mSequenceId = seqid;
    }
    
    /**
     * Stores all call state before starting execution, because doInBackground and the callbacks
     * read these fields. The STREAM content type passes 1 as the first argument to execute, and
     * every other type passes 0. An exception from execute is only logged, and the listener then
     * hears nothing.
     */
    public void send(HttpDataListener listener, boolean isStartStateChange, int sequenceId, HashMap<String, Object> data) {
        if (mSent) {
            throw new IllegalStateException("Cannot be sent: the send() method has already been executed (send() method can be executed only once)"); 
        }
        mDataListener = listener;
        mIsStartStateChange = isStartStateChange;
        mSequenceId = sequenceId;
        mSendData = data;
        mSent = true;
        try{
            if(Request.ContentType.STREAM != getContentType()){
                execute(0, new Void[0]);
            } else {
                execute(1, new Void[0]);
            }
        }catch(Exception e){
            Log.error(TAG, "httpmanager execute()"+e.getMessage());
        }
    }
    
    public boolean cancel(){
        return super.cancel(false);
    }
    
    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public Request.RequestMethod getRequestMethod() {
        return Request.RequestMethod.POST;
    }

    @Override
    public Request.ContentType getContentType() {
        return Request.ContentType.JSON;
    }

    /**
     * Default headers; an override that still wants these should start from the list super
     * returns.
     */
    @Override
    public List<NameValuePair> getRequestProperties() {
        List<NameValuePair> proList = new ArrayList<NameValuePair>();
        proList.add(new BasicNameValuePair("Accept-Character", "utf-8"));
        proList.add(new BasicNameValuePair("Accept", "*/*"));
        return proList;
    }

    @Override
    public boolean isNeedByte() {
        return false;
    }

    /**
     * bsuc is true only when the code is still Succeed after parsing; the returned object is
     * stored on the Response with setObj and reaches the listener inside it.
     */
    public abstract Object handleData(Response response, boolean bsuc);
    
    /**
     * Nothing is delivered when the listener or the response is null.
     */
    protected void callback(Response response){
        if(null != mDataListener && null != response){
            mDataListener.onResult(mSequenceId, response); 
        }
    }
    
    /**
     * State 0 marks the start of the request.
     */
    private void requestSart(){
        if(null != mDataListener && mIsStartStateChange){
            mDataListener.onStateChange(mSequenceId,
                                               0, 0, 0);
        }
    }
    
    /**
     * Progress report: type 0 sends state 1 and any other type sends state 2, with both amounts
     * passed through unchanged.
     */
    public void requestDataStateChange(final int type, final long inPregressData, long total){    
        if(null != mDataListener && mIsStartStateChange){
            if(type == 0)
                mDataListener.onStateChange(mSequenceId,
                                                   1, inPregressData, total);
            else
                mDataListener.onStateChange(mSequenceId, 
                                            2, inPregressData, total);  
        }
    }
    
    /**
     * State 3 is sent both on normal completion and on cancellation.
     */
    private void requestFinish(){
        if(null != mDataListener && mIsStartStateChange){
            mDataListener.onStateChange(mSequenceId,
                                               3, 0, 0);
        }
    }
    
    @Override
    protected Response doInBackground(Void... params) {
        // Start time for the elapsed milliseconds reported at the end.
        long iStarT = System.currentTimeMillis();
        requestSart();
        Request request = buildRequest();
        Response reponse = HttpConnectorForApache.sendHttpRequest(request, this);
        // Codes outside this list skip JSON parsing and go straight to handleData(false). Listed
        // codes, including error codes such as NotFound, still have their body parsed so its
        // result code and message are recorded.
        if(reponse.getResponseCode() != Response.ResponseCode.Succeed
                && reponse.getResponseCode() != Response.ResponseCode.BadRequest
                && reponse.getResponseCode() != Response.ResponseCode.UnAuthorized
                && reponse.getResponseCode() != Response.ResponseCode.Forbidden
                && reponse.getResponseCode() != Response.ResponseCode.NotFound
                && reponse.getResponseCode() != Response.ResponseCode.Conflict
                && reponse.getResponseCode() != Response.ResponseCode.InternalError){
            Log.error(TAG, "reponse code is not 200!");
            reponse.setObj(handleData(reponse, false));
        } else {
            parserResult(reponse);
            Log.debug(TAG, "doInBackground response.result code["+reponse.getResultCode()+"] result desc["+reponse.getResultDesc()+"]");
            // Checked after parserResult, which may have changed the code. For example, a 200
            // whose body holds {"result":{"code":5,"msg":"..."}} becomes ParseError and takes the
            // failure branch.
            if(reponse.getResponseCode() == Response.ResponseCode.Succeed){
                Log.error(TAG, "doInBackground start handledata!");
                reponse.setObj(handleData(reponse, true));
            }else{
                Log.error(TAG, "reponse code is not 200!");
                reponse.setObj(handleData(reponse, false));
            }
        }
        // The elapsed time is cast to int and sent with the network state, the numeric response
        // code and the URL.
        if(getIsReportData()){
            KInfocHelper.sendSjkConnection(ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext), reponse.getResponseCodeInt(), getUrl(), (int)(System.currentTimeMillis() - iStarT));
        }
        return reponse;
    }
    
    @Override
    protected void onPostExecute(Response rsp) {
        super.onPostExecute(rsp);
        requestFinish();
        callback(rsp);
    }
    
    @Override
    protected  void onCancelled(){
        super.onCancelled();
        requestFinish();
        Response rs = new Response();
        rs.setResponseCode(Response.ResponseCode.Canced);
        callback(rs);
    }
    
    protected int getSequenceId(){
        return mSequenceId;
    }   
    
    protected Map<String, Object> getSendData(){
        return mSendData;
    }
    
    protected HttpDataListener getHttpDataListener(){
        return mDataListener;
    }
    
    /**
     * Collects everything the connector needs from the adapter getters; getBody and getIsUseCache
     * come from the subclass.
     */
    private Request buildRequest(){
        Request request = new Request();
        request.setUrl(getUrl());
        Log.debug(TAG, "buildRequest geturl:" + request.getUrl());
        request.setBody(getBody());
        request.setRequestMethod(getRequestMethod());
        request.setContentType(getContentType());
        request.setRequestProperties(getRequestProperties());
        request.setNeedByte(isNeedByte());
        request.setIsStartStateChange(mIsStartStateChange);
        request.setIsUseCache(getIsUseCache());
        return request;
    }
    
    /**
     * Runs only for non-empty JSON bodies that are not read as bytes. A top-level "result" object
     * supplies code and msg: code 0 leaves the response code alone, and any other value marks
     * ParseError. A body without "result" is left untouched. Malformed JSON, or a "result" lacking
     * code or msg, throws JSONException and also marks ParseError.
     */
    private void parserResult(Response reponse){
        String data = reponse.getData();
        if (!StringUtil.isNullOrEmpty(data) && getContentType() == Request.ContentType.JSON && !isNeedByte()) {
            try {
                JSONObject json = new JSONObject(data);
                int code;
                String msg;
                if (json.has("result")) {
                    JSONObject result = json.getJSONObject("result");
                    code = result.getInt("code");
                    msg = result.getString("msg");
                    reponse.setResultCode(code);
                    reponse.setResultDesc(msg);
                    if(0!=code){
                        reponse.setResponseCode(Response.ResponseCode.ParseError);
                    }
                }
            } catch (JSONException e) {
                Log.error(TAG, e.getMessage() + "json is:" + reponse.getData());
                reponse.setResponseCode(Response.ResponseCode.ParseError);
            }
        }
    }
}
