/*
 * Holds the settings of one HTTP request in plain mutable fields with getters and setters. Nothing
 * is validated or given a default. The url, body, method, content type and headers start as null,
 * and the three flags start as false until the builder sets them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One HTTP request as HttpTask builds it and ApacheHttpConnector sends it.
 */
public class Request {

	/**
	 * No value is preset, so a request whose content type was never set carries null here.
	 */
	public enum ContentType {
		JSON, XML, STREAM
	}

	public enum RequestMethod {
		GET, POST
	}

	/**
	 * Stored as given; no check is made that it is non-null or well formed.
	 */
	private String url;
	private String body;
	private RequestMethod method;
	private ContentType contentType;
	/**
	 * The caller's list is kept by reference, so later changes to that list show up in this
	 * request.
	 */
	private List<NameValuePair> headers;
	/**
	 * Defaults to false, so the raw bytes are dropped unless a request asks for them.
	 */
	private boolean byteData;
	/**
	 * Defaults to false, so progress is reported only on request.
	 */
	private boolean reportProgress;
	/**
	 * Defaults to false, so a request is not cached unless it opts in.
	 */
	private boolean cacheable;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * POST body; null sends no entity.
	 */
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public RequestMethod getMethod() {
		return method;
	}

	public void setMethod(RequestMethod method) {
		this.method = method;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

	/**
	 * True when the raw response bytes are kept in the Response.
	 */
	public boolean isByteData() {
		return byteData;
	}

	public void setByteData(boolean byteData) {
		this.byteData = byteData;
	}

	public boolean shouldReportProgress() {
		return reportProgress;
	}

	public void setReportProgress(boolean reportProgress) {
		this.reportProgress = reportProgress;
	}

	/**
	 * True when responses carrying an ETag are stored and revalidated.
	 */
	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}
}
