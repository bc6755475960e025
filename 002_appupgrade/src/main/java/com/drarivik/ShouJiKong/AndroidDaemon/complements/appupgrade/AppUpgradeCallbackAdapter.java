/*
 * Lets any object act as IAppUpgradeCallback without implementing it. Each interface method is
 * relayed by reflection to a method of the same name and parameter types declared on the wrapped
 * object's class. A null target, a missing method or a failed invocation leaves the call without
 * effect and without error.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUpgradeCallbackAdapter implements IAppUpgradeCallback {

	private Object instance = null;
	
	public AppUpgradeCallbackAdapter(Object target){
		
		instance = target;
	}
	
	/**
	 * Primitive parameter classes such as boolean.class must match the target's declaration
	 * exactly, so a method declared with Boolean would not be found.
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
	 * Arguments are boxed into the varargs array and unboxed by invoke. Exceptions thrown by the
	 * target are swallowed too.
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
	public void notifyCollectResult(boolean isSucc) {
		Method method = getMethod("notifyCollectResult", boolean.class);
		methodInvokeForVoid(method, isSucc);
	}

	@Override
	public void updateNumFromGetUpgradeChange(int num) {
		Method method = getMethod("updateNumFromGetUpgradeChange", int.class);
		methodInvokeForVoid(method, num);
	}
	
	@Override
	public void savePushInfo(int appPkCount, String lastPushTime, boolean wifiUpgradeSucc){
		Method method = getMethod("savePushInfo", int.class, String.class, boolean.class);
		methodInvokeForVoid(method, appPkCount, lastPushTime, wifiUpgradeSucc);
	}
	
	@Override
	public void notifyUpdateCurAppHashMap() {
		Method method = getMethod("notifyUpdateCurAppHashMap");
		methodInvokeForVoid(method);
	}

}
