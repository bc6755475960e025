/*
 * Base for one-shot HTTP requests run as a MoreAsyncTask: send2 stores the listener, id and params
 * and starts the task on pool 0, or on pool 1 for STREAM content. In the background performRequest
 * builds a Request from the subclass's URL, method, content type and tag, sends it through
 * ApacheHttpConnector, reads a JSON result envelope and hands the outcome to handleResult, whose
 * value becomes the response data. On completion or cancellation the listener gets a finished
 * state, then the Response.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpTask extends MoreAsyncTask implements
		HttpRequestOptions {
	private ResponseListener listener;
	private boolean sent;
	protected int requestId;
	/**
	 * State callbacks (0 start, 1 and 2 progress, 3 finished) fire only while this is true, and
	 * send2 sets it to false.
	 */
	private boolean notifyStates = false;
	private Map<String, Object> params;

	private void deliverResult(Response response) {
		if (this.listener != null && response != null)
			this.listener.onResult(requestId, response);
	}

	private void notifyFinished() {
		if (this.listener != null && this.notifyStates)
			this.listener.onStateChange(3, requestId, 0L, 0L);
	}

	private Response performRequest() {
		long begin = System.currentTimeMillis();

		if ((this.listener != null) && (this.notifyStates))
			this.listener.onStateChange(0, requestId, 0L, 0L);

		Request request = new Request();
		request.setUrl(getUrl());
		Logger.debug("HttpManager", "buildRequest geturl:" + request.getUrl());
		// The tag string becomes the request body; shouldSkipParse is passed as the byte-data flag
		// and isRetryable as the cacheable flag.
		request.setBody(getTag());

		request.setMethod(getMethod());
		request.setContentType(getContentType());

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("Accept-Character", "utf-8"));
		list.add(new BasicNameValuePair("Accept", "*/*"));
		request.setHeaders(list);
		request.setByteData(shouldSkipParse());
		request.setReportProgress(this.notifyStates);
		request.setCacheable(isRetryable());
		Response response = ApacheHttpConnector.sendRequest(request, this);
		// These status codes carry a body worth reading; any other code goes straight to
		// handleResult with false.
		if ((response.getResponseCode() == Response.ResponseCode.Succeed)
				|| (response.getResponseCode() == Response.ResponseCode.BadRequest)
				|| (response.getResponseCode() == Response.ResponseCode.UnAuthorized)
				|| (response.getResponseCode() == Response.ResponseCode.Forbidden)
				|| (response.getResponseCode() == Response.ResponseCode.NotFound)
				|| (response.getResponseCode() == Response.ResponseCode.Conflict)
				|| (response.getResponseCode() == Response.ResponseCode.InternalError)) {
			String body = response.getContent();
			// Only for a non-blank JSON body that is not skipped: a top-level "result" object's
			// code and msg are copied onto the response, and a non-zero code turns even a 200 into
			// ParseError. A body that is not valid JSON, or a "result" lacking code or msg, also
			// becomes ParseError.
			if ((!StringUtil.isBlank(body))
					&& (getContentType() == Request.ContentType.JSON)
					&& (!shouldSkipParse()))
				try {
					JSONObject json = new JSONObject(body);
					if (json.has("result")) {
						JSONObject result = json
								.getJSONObject("result");
						int i = result.getInt("code");
						String msg = result.getString("msg");
						response.resultCode = i;
						response.resultMessage = msg;
						if (i != 0)
							response.setResponseCode(Response.ResponseCode.ParseError);
					}
				} catch (JSONException e) {
					Logger.error("HttpManager", e.getMessage()
							+ "json is:" + response.getContent());
					response.setResponseCode(Response.ResponseCode.ParseError);
				}
			Logger.debug("HttpManager", "doInBackground response.result code["
					+ response.resultCode + "] result desc[" + response.resultMessage + "]");
			// Only Succeed reaches handleResult with true, so a 404 with a JSON body still gets
			// its resultCode parsed but is handled as a failure.
			if (response.getResponseCode() == Response.ResponseCode.Succeed) {
				Logger.error("HttpManager", "doInBackground start handledata!");
				response.setData(handleResult(response, true));
			} else {
				Logger.error("HttpManager", "reponse code is not 200!");
				response.setData(handleResult(response, false));
			}
		} else {
			Logger.error("HttpManager", "reponse code is not 200!");
			response.setData(handleResult(response, false));
		}
		// Reports the network type, HTTP status, URL and elapsed milliseconds of this request.
		if (isLogEnabled()) {
			int cost = (int) (System.currentTimeMillis() - begin);
			KInfocReporter.reportConnection(
					ConnectionChangedReceiver
							.getNetworkType(DaemonApplication.instance),
					response.getStatusCode(), getUrl(), cost);
		}
		return response;
	}

	public abstract Object handleResult(Response response, boolean success);

	/**
	 * Stage 0, which ThrottledEntity sends while writing the body, becomes state 1; any other
	 * stage becomes state 2.
	 */
	public final void reportProgress(int stage, long current, long total) {
		if ((this.listener != null) && (this.notifyStates))
			if (stage == 0)
				this.listener.onStateChange(1, requestId, current, total);
			else
				this.listener.onStateChange(2, requestId, current, total);
	}

	public final void send2(ResponseListener listener, int requestId,
			HashMap<String, Object> params) {
		// A task runs once; a second call throws IllegalStateException before any field changes.
		if (this.sent)
			throw new IllegalStateException(
					"Cannot be sent: the send() method has already been executed (send() method can be executed only once)");

		this.listener = listener;
		this.notifyStates = false;
		this.requestId = requestId;
		this.params = params;
		this.sent = true;
		try {
			if (Request.ContentType.STREAM != getContentType()) {
				executeOnPool(0, new Void[0]);
			} else {
				executeOnPool(1, new Void[0]);
			}
		} catch (Exception e) {
			// An exception from starting the task is only logged, so the listener then gets no
			// callbacks.
			Logger.error("HttpManager",
					"httpmanager execute()" + e.getMessage());
		}
	}

	@Override
	protected final void onPostExecute(Object object) {
		// The listener sees the finished state first, then the result; a null response is not
		// delivered.
		Response response = (Response) object;
		super.onPostExecute(response);
		notifyFinished();
		deliverResult(response);
	}

	public final boolean isTaskCancelled() {
		return super.isCancelled();
	}

	public String getUrl() {
		return "";
	}

	public Request.RequestMethod getMethod() {
		return Request.RequestMethod.POST;
	}

	public Request.ContentType getContentType() {
		return Request.ContentType.JSON;
	}

	public boolean shouldSkipParse() {
		return false;
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		notifyFinished();
		// Cancellation builds a fresh Response coded Canced, so the listener still receives a
		// result object.
		Response response = new Response();
		response.setResponseCode(Response.ResponseCode.Canced);
		deliverResult(response);
	}

	protected final Map<String, Object> getParams() {
		return this.params;
	}

	@Override
	protected final Object doInBackground() {
		return performRequest();
	}
}
