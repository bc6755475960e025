/*
 * Collects what one request produced: a status from ResponseCode, the body as text and bytes, the
 * server's own result code and message, and a parsed data object. The status and the data each
 * have several getters that return the same field. Because the status starts as Failed, a response
 * that is never filled in reads as a failure.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

/**
 * The outcome of one request: ApacheHttpConnector fills the code, the body text and, for byte
 * requests, the raw bytes; HttpTask adds the server result and the parsed data that listeners
 * read.
 */
public class Response {

	/**
	 * The order matters because getStatusCode reports ordinals. Inserting or reordering values
	 * changes the numbers sent in reports.
	 */
	public enum ResponseCode {
		Succeed, BadRequest, UnAuthorized, Forbidden, NotFound, Conflict, InternalError, Failed,
		ParamError, Timeout, NetworkError, NeedReRequst, GZipError, ParseError, Canced
	}

	/**
	 * code and msg of the body's "result" object, when it has one.
	 */
	public int resultCode;
	public String resultMessage;

	/**
	 * Failed is the default, so a connector that returns early without setting a code still
	 * reports a failure.
	 */
	private ResponseCode code = ResponseCode.Failed;
	private String content;
	private byte[] contentBytes;
	private Object data;

	public ResponseCode getResponseCode() {
		return code;
	}

	public void setResponseCode(ResponseCode code) {
		this.code = code;
	}

	/**
	 * Returns the same field as getResponseCode and a().
	 */
	public ResponseCode getCode() {
		return code;
	}

	public ResponseCode a() {
		return code;
	}

	/**
	 * The code as a number for connection reports.
	 */
	public int getStatusCode() {
		// Ordinal of the code, for example Succeed gives 0, Failed 7 and Timeout 9; -1 only after
		// setResponseCode(null).
		return code == null ? -1 : code.ordinal();
	}

	/**
	 * The body as text.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The body as received; set only for byte requests.
	 */
	public byte[] getContentBytes() {
		return contentBytes;
	}

	public void setContentBytes(byte[] bytes) {
		this.contentBytes = bytes;
	}

	/**
	 * What the request made of the body, e.g. the parsed list; null on failure.
	 */
	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Returns the same field as getData and e().
	 */
	public Object getResult() {
		return data;
	}

	public Object e() {
		return data;
	}
}
