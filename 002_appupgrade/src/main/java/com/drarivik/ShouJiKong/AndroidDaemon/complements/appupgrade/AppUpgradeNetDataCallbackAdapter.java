/*
 * Adapts an untyped object to IAppUpgradeNetDataCallback. Calls are relayed to same-named declared
 * methods found by reflection at each call. A missing target or method makes the call do nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppUpgradeNetDataCallbackAdapter implements IAppUpgradeNetDataCallback {
	
	private Object instance = null;
	
	public AppUpgradeNetDataCallbackAdapter(Object target){
		
		instance = target;
	}
	
	/**
	 * Lookup is by exact parameter types on the target's own class, so inherited methods are not
	 * found.
	 */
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
	
	/**
	 * Any invocation error, including one raised inside the target, is discarded.
	 */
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

	@Override
	public void pause() {
		Method method = getMethod("pause");
		methodInvokeForVoid(method);
	}

	@Override
	public void resume() {
		Method method = getMethod("resume");
		methodInvokeForVoid(method);
	}

	@Override
	public void postAppUpdReq(ArrayList<? extends IAppUpgradeBean> appPkInfoLst) {
		// The target's method must take exactly ArrayList. A List or Collection parameter would
		// not match, and the request list would not be delivered.
		Method method = getMethod("postAppUpdReq", ArrayList.class);
		methodInvokeForVoid(method, appPkInfoLst);
		
	}

}
