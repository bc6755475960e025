/*
 * Exposes an arbitrary bean through IPushRecordBean by reflection, covering ids, titles, messages,
 * icon URL, display and push times, version bounds, visibility and an update flag. Every accessor
 * builds the bean's method name as a literal and resolves it with getMethod from BeanBaseAdapter.
 * Getters then call methodInvokeForReturn and keep the result only when it has the expected boxed
 * type. Setters call methodInvokeForVoid with their argument. The class declares no fields, so all
 * state lives in the wrapped bean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

public class PushRecordBeanAdapter extends BeanBaseAdapter implements IPushRecordBean {

	/**
	 * The bean passes unchanged to BeanBaseAdapter. Every getter and setter below resolves its
	 * method on that object by name.
	 */
	public PushRecordBeanAdapter(Object bean) {
		super(bean);
	}
	
	@Override
	public int getDisplayUsage() {
		// The method is looked up anew on each call; this class caches nothing.
		Method method = getMethod("getDisplayUsage");
        Object inv = methodInvokeForReturn(method);
        // Integer getters here all fall back to 0, so a null result, or a Long such as 7, reads as
        // 0.
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public long getEndShowTime() {
		Method method = getMethod("getEndShowTime");
        Object inv = methodInvokeForReturn(method);
        // Time values must come back as Long. A bean that returns an Integer time gets 0, which
        // callers cannot tell apart from a stored 0.
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public String getIconUrl() {
		Method method = getMethod("getIconUrl");
        Object inv = methodInvokeForReturn(method);
        // Falls back to null when the result is absent or is not a String.
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public int getId() {
		Method method = getMethod("getId");
        Object inv = methodInvokeForReturn(method);
        // getId shares the same 0 fallback. A missing id is indistinguishable from a stored id of
        // 0.
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public int getInsertType() {
		Method method = getMethod("getInsertType");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public long getIsreadTime() {
		Method method = getMethod("getIsreadTime");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public int getMaxVersion() {
		// Both version bounds read as 0 when missing, so a maximum of 0 can appear alongside any
		// minimum.
		Method method = getMethod("getMaxVersion");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public String getMessage() {
		Method method = getMethod("getMessage");
        Object inv = methodInvokeForReturn(method);
        // The name getMessage is looked up on the wrapped bean, not on this adapter.
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public int getMinVersion() {
		Method method = getMethod("getMinVersion");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public String getNotice() {
		Method method = getMethod("getNotice");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public int getNumber() {
		Method method = getMethod("getNumber");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public long getPushTime() {
		Method method = getMethod("getPushTime");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public long getShowTime() {
		Method method = getMethod("getShowTime");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public long getTimestamp() {
		Method method = getMethod("getTimestamp");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Long ? (Long)inv : 0;
	}

	@Override
	public String getTitle() {
		Method method = getMethod("getTitle");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof String ? (String)inv : null;
	}

	@Override
	public int getType() {
		Method method = getMethod("getType");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public int getVisible() {
		Method method = getMethod("getVisible");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	/**
	 * The boolean getter uses the is prefix, so the bean must expose isIsupdate rather than
	 * getIsupdate for the lookup to match.
	 */
	@Override
	public boolean isIsupdate() {
		Method method = getMethod("isIsupdate");
        Object inv = methodInvokeForReturn(method);
        // Anything other than a Boolean, including null, becomes false.
        return inv instanceof Boolean ? (Boolean)inv : false;
	}

	@Override
	public void setDisplayUsage(int displayUsage) {
		// Parameter types are given as primitives (int.class, long.class, boolean.class), so each
		// lookup asks for a primitive signature.
		Method method = getMethod("setDisplayUsage", int.class);
        methodInvokeForVoid(method, displayUsage);
	}

	@Override
	public void setEndShowTime(long endShowTime) {
		Method method = getMethod("setEndShowTime", long.class);
        methodInvokeForVoid(method, endShowTime);
	}

	@Override
	public void setIconUrl(String iconUrl) {
		Method method = getMethod("setIconUrl", String.class);
        methodInvokeForVoid(method, iconUrl);
	}

	@Override
	public void setId(int id) {
		Method method = getMethod("setId", int.class);
        methodInvokeForVoid(method, id);
	}

	@Override
	public void setInsertType(int insertType) {
		Method method = getMethod("setInsertType", int.class);
        methodInvokeForVoid(method, insertType);
	}

	@Override
	public void setIsreadTime(long isreadTime) {
		Method method = getMethod("setIsreadTime", long.class);
        methodInvokeForVoid(method, isreadTime);
	}

	@Override
	public void setIsupdate(boolean isupdate) {
		// boolean.class is the primitive type, matching the boolean parameter this setter
		// forwards.
		Method method = getMethod("setIsupdate", boolean.class);
        methodInvokeForVoid(method, isupdate);
	}

	@Override
	public void setMaxVersion(int maxVersion) {
		Method method = getMethod("setMaxVersion", int.class);
        methodInvokeForVoid(method, maxVersion);
	}

	@Override
	public void setMessage(String message) {
		Method method = getMethod("setMessage", String.class);
        // A null message is forwarded unchanged; no check is made here.
        methodInvokeForVoid(method, message);
	}

	@Override
	public void setMinVersion(int minVersion) {
		Method method = getMethod("setMinVersion", int.class);
        methodInvokeForVoid(method, minVersion);
	}

	@Override
	public void setNotice(String notice) {
		Method method = getMethod("setNotice", String.class);
        methodInvokeForVoid(method, notice);
	}

	@Override
	public void setNumber(int number) {
		Method method = getMethod("setNumber", int.class);
        methodInvokeForVoid(method, number);
	}

	@Override
	public void setPushTime(long pushTime) {
		Method method = getMethod("setPushTime", long.class);
        methodInvokeForVoid(method, pushTime);
	}

	@Override
	public void setShowTime(long showTime) {
		Method method = getMethod("setShowTime", long.class);
        methodInvokeForVoid(method, showTime);
	}

	@Override
	public void setTimestamp(long timestamp) {
		Method method = getMethod("setTimestamp", long.class);
        methodInvokeForVoid(method, timestamp);
	}

	@Override
	public void setTitle(String title) {
		Method method = getMethod("setTitle", String.class);
        methodInvokeForVoid(method, title);
	}

	@Override
	public void setType(int type) {
		Method method = getMethod("setType", int.class);
        methodInvokeForVoid(method, type);
	}

	@Override
	public void setVisible(int visible) {
		Method method = getMethod("setVisible", int.class);
        // Like every setter in this class, nothing is returned and no outcome is reported back.
        methodInvokeForVoid(method, visible);
	}

}
