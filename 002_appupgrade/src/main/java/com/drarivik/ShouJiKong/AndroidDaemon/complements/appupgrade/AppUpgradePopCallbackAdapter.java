/*
 * Relays IAppUpgradePopCallback calls to a wrapped object through reflection: each call looks up a
 * method with the same name and parameter types declared on the target's class, then invokes it.
 * Void calls ignore failures. Value calls return whatever the target returns, or null when the
 * target is absent, lacks the method or throws, so callers must handle a null result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppUpgradePopCallbackAdapter implements IAppUpgradePopCallback {

	private Object instance = null;
	
	public AppUpgradePopCallbackAdapter(Object target){
		instance = target;
	}
	private Method getMethod(String methodName, Class<?> ... classes){
		Method method = null;
		if((methodName != null) && (methodName.length() > 0) && (instance != null)){
			Class<? extends Object> clss = instance.getClass();
			try {
				method = clss.getDeclaredMethod(methodName, classes);
			} catch (NoSuchMethodException e) {
				method = null;
			} 
		}
		return method;
	}
	
	private void methodInvokeForVoid(Method method, Object ... args){
		if(method != null){
			try {
				method.invoke(instance, args);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (SecurityException e) {
			} catch (Exception e) {
			}
		}//end of if method is not null
	}
	
	/**
	 * Returns the target's result unchanged, with primitives boxed by invoke. Null covers a
	 * missing method, a failed call and a target that itself returned null, and the caller cannot
	 * tell these apart.
	 */
	private Object methodInvokeForReturn(Method method, Object ... args){
		Object result = null;
		if(method != null){
			try {
				result =  method.invoke(instance, args);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (SecurityException e) {
			} catch (Exception e) {
			}
		}//end of if method is not null
		
		return result;
	}
	
	@Override
	public void upgradeAppNotification(String pName,String tickertext,String msg) {
		
		Method method = getMethod("upgradeAppNotification", String.class, String.class, String.class);
		methodInvokeForVoid(method, pName, tickertext, msg);
	}

	@Override
	public void sendUpgradeNumNotification(CharSequence title,CharSequence content,boolean isHTMLText) {
		
		Method method = getMethod("sendUpgradeNumNotification", CharSequence.class, CharSequence.class,boolean.class);
		methodInvokeForVoid(method, title, content, isHTMLText);
	}
	@Override
	public void sendUpgradeNumNotification(CharSequence title,CharSequence content,int flag){
		// An int-flag method on the target is preferred when it exists.
		Method method = getMethod("sendUpgradeNumNotification", CharSequence.class, CharSequence.class,int.class);
		// In the fallback, a positive flag maps to true: 2 becomes true, while 0 or -1 becomes
		// false.
		if(method == null){
			// fall back to the boolean variant when the target has no int variant
			sendUpgradeNumNotification(title, content, (flag > 0) ? true : false);
		}
		// When the int variant was missing, method is null here and this call does nothing, so the
		// target is notified only once.
		methodInvokeForVoid(method, title, content, flag);
	}

	@Override
	public Object getNorUpgradePopContent(int normaltypenum,
			int stockappnum, ArrayList appUpgradeBeanLst) {
		// The target must declare ArrayList as the third parameter type. The result is handed back
		// as a plain Object for the caller to cast.
		Method method = getMethod("getNorUpgradePopContent", int.class, int.class, ArrayList.class);
		Object bitmap = methodInvokeForReturn(method, normaltypenum, stockappnum, appUpgradeBeanLst);
		return bitmap;
	}

	@Override
	public Object getWifiUpgradeText() {
		// Each text getter from here on takes no arguments and returns null when the target lacks
		// the method.
		Method method = getMethod("getWifiUpgradeText");
		return methodInvokeForReturn(method);
	}

	@Override
	public Object getWifiUpgradeStarAppText() {
		Method method = getMethod("getWifiUpgradeStarAppText");
		return methodInvokeForReturn(method);
	}

	@Override
	public Object getNoUpgradeAppText() {
		Method method = getMethod("getNoUpgradeAppText");
		return methodInvokeForReturn(method);
	}

	@Override
	public Object getUpgradeCanText() {
		Method method = getMethod("getUpgradeCanText");
		return methodInvokeForReturn(method);
	}

	@Override
	public Object getUpgradDengText() {
		Method method = getMethod("getUpgradDengText");
		return methodInvokeForReturn(method);
	}

	@Override
	public Object getUpgradeAppsText() {
		Method method = getMethod("getUpgradeAppsText");
		return methodInvokeForReturn(method);
	}
	
	
	
}
