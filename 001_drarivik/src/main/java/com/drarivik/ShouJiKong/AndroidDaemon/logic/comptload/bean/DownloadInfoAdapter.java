/*
 * Exposes an arbitrary bean object through the IDownloadInfo interface by reflection, so callers
 * can read and write download records without compile-time access to the bean's class. Each
 * accessor names the matching method on the bean, fetches it with getMethod inherited from
 * BeanBaseAdapter, and runs it with methodInvokeForReturn or methodInvokeForVoid. Getters check
 * the boxed type of the returned value and substitute a default when it does not match. Setters
 * pass their argument straight through. This class declares no fields and keeps no state beyond
 * what the base class holds from the constructor.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

public class DownloadInfoAdapter extends BeanBaseAdapter implements IDownloadInfo {

	/**
	 * The bean goes to BeanBaseAdapter unchanged. Every accessor below looks up methods on it by
	 * the literal names written here, so those strings must match the bean's own method names.
	 */
	public DownloadInfoAdapter(Object bean) {
		super(bean);
	}
	
	@Override
	public long getAllSize() {
		// The lookup happens on every call. Nothing is cached in this class, so each read repeats
		// the reflective search by name.
		Method method = getMethod("getAllSize");
        Object inv = methodInvokeForReturn(method);
        // instanceof is false for null and for any other boxed type. A missing value, or an
        // Integer result such as 5, yields 0 rather than 5; only a Long passes through.
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public int getAppid() {
		Method method = getMethod("getAppid");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public String getAppname() {
		Method method = getMethod("getAppname");
        Object inv = methodInvokeForReturn(method);
        // String getters fall back to null, not an empty string, so callers must null-check the
        // result.
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public String getDownlaodurl() {
		// The name keeps the spelling Downlaodurl. Correcting it here without also renaming the
		// bean's method would make the lookup miss.
		Method method = getMethod("getDownlaodurl");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public long getDownloadSuccessTime() {
		Method method = getMethod("getDownloadSuccessTime");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public int getDownloadstate() {
		Method method = getMethod("getDownloadstate");
        Object inv = methodInvokeForReturn(method);
        // Unlike most int getters in this class, the fallback is -1. A missing or mistyped result
        // therefore reads as -1, which differs from a stored 0.
        return inv instanceof Integer ? (Integer)inv : -1;
	}

	@Override
	public long getFileSize() {
		Method method = getMethod("getFileSize");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public int getIsupgrade() {
		Method method = getMethod("getIsupgrade");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public String getLogoUrl() {
		Method method = getMethod("getLogoUrl");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public String getMarketName() {
		Method method = getMethod("getMarketName");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public String getPkname() {
		Method method = getMethod("getPkname");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}
	
	@Override
	public int getProgress() {
		Method method = getMethod("getProgress");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public long getReqHeadLen() {
		Method method = getMethod("getReqHeadLen");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public String getSignatureSha1() {
		Method method = getMethod("getSignatureSha1");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public int getSignatureType() {
		Method method = getMethod("getSignatureType");
        Object inv = methodInvokeForReturn(method);
        // Falls back to -1, as getDownloadstate does, rather than 0.
        return inv instanceof Integer ? (Integer)inv : -1;
	}

	@Override
	public long getStartPos() {
		Method method = getMethod("getStartPos");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public long getVersionCode() {
		Method method = getMethod("getVersionCode");
        Object inv = methodInvokeForReturn(method);
        // The version code is expected as a Long. A bean whose getter hands back an Integer, such
        // as 12, gives 0 here.
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public String getVersionName() {
		Method method = getMethod("getVersionName");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public int getmMarketAppId() {
		// The name getmMarketAppId, with its lowercase m after get, must be spelled exactly this
		// way for the lookup to find the bean's method.
		Method method = getMethod("getmMarketAppId");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public void setAllSize(long allSize) {
		// The lookup is asked for the primitive long.class as the parameter type, not Long, and
		// uses the same exact name as the getter's counterpart.
		Method method = getMethod("setAllSize", long.class);
        // Nothing is returned, and nothing in this class reports whether the call reached the
        // bean.
        methodInvokeForVoid(method, allSize);
	}

	@Override
	public void setAppid(int appid) {
		Method method = getMethod("setAppid", int.class);
        methodInvokeForVoid(method, appid);
	}

	@Override
	public void setAppname(String appname) {
		// A null appname is handed on to the bean as is; no check is made here.
		Method method = getMethod("setAppname", String.class);
        methodInvokeForVoid(method, appname);
	}

	@Override
	public void setDownlaodurl(String downlaodurl) {
		Method method = getMethod("setDownlaodurl", String.class);
        methodInvokeForVoid(method, downlaodurl);
	}

	@Override
	public void setDownloadSuccessTime(long downloadSuccessTime) {
		Method method = getMethod("setDownloadSuccessTime", long.class);
        methodInvokeForVoid(method, downloadSuccessTime);
	}

	@Override
	public void setDownloadstate(int downloadstate) {
		Method method = getMethod("setDownloadstate", int.class);
        methodInvokeForVoid(method, downloadstate);
	}

	@Override
	public void setFileSize(long fileSize) {
		Method method = getMethod("setFileSize", long.class);
        methodInvokeForVoid(method, fileSize);
	}

	@Override
	public void setIsupgrade(int isupgrade) {
		Method method = getMethod("setIsupgrade", int.class);
        methodInvokeForVoid(method, isupgrade);
	}

	@Override
	public void setLogoUrl(String logoUrl) {
		Method method = getMethod("setLogoUrl", String.class);
        methodInvokeForVoid(method, logoUrl);
	}

	@Override
	public void setMarketName(String marketName) {
		Method method = getMethod("setMarketName", String.class);
        methodInvokeForVoid(method, marketName);
	}

	@Override
	public void setPkname(String pkname) {
		Method method = getMethod("setPkname", String.class);
        methodInvokeForVoid(method, pkname);
	}

	@Override
	public void setProgress(int progress) {
		Method method = getMethod("setProgress", int.class);
        methodInvokeForVoid(method, progress);
	}

	@Override
	public void setReqHeadLen(long reqHeadLen) {
		Method method = getMethod("setReqHeadLen", long.class);
        methodInvokeForVoid(method, reqHeadLen);
	}

	@Override
	public void setSignatureSha1(String signatureSha1) {
		Method method = getMethod("setSignatureSha1", String.class);
        methodInvokeForVoid(method, signatureSha1);
	}

	@Override
	public void setSignatureType(int signatureType) {
		Method method = getMethod("setSignatureType", int.class);
        methodInvokeForVoid(method, signatureType);
	}

	@Override
	public void setStartPos(long startPos) {
		Method method = getMethod("setStartPos", long.class);
        methodInvokeForVoid(method, startPos);
	}

	@Override
	public void setVersionCode(long versionCode) {
		Method method = getMethod("setVersionCode", long.class);
        methodInvokeForVoid(method, versionCode);
	}

	@Override
	public void setVersionName(String versionName) {
		Method method = getMethod("setVersionName", String.class);
        methodInvokeForVoid(method, versionName);
	}

	@Override
	public void setmMarketAppId(int mMarketAppId) {
		Method method = getMethod("setmMarketAppId", int.class);
        // A value set here is read back by the matching getter only if the bean's getter returns
        // what its setter stored.
        methodInvokeForVoid(method, mMarketAppId);
	}

}
