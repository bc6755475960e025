/*
 * Adapts an arbitrary object to IApkCheckMd5Callback. Each interface call looks up a same-named
 * method declared on the target's own class and invokes it reflectively. The lookup is repeated on
 * every call, and a failure at any step quietly does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApkCheckMd5CallbackAdapter implements IApkCheckMd5Callback {

	private Object instance = null;
	
	public ApkCheckMd5CallbackAdapter(Object target){
		instance = target;
	}

	/**
	 * getDeclaredMethod only sees methods declared by the target's exact class, not inherited
	 * ones. A null or empty name, or a null target, yields null.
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
	 * A null method makes this a no-op, and invocation errors, including exceptions thrown by the
	 * target, are discarded.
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
	public void requestApkMd5Check(IAppUpgradeBean appUpgradeBean,	boolean isNewMd5) {
		// The lookup uses Object.class, so the target's method must declare its first parameter as
		// Object rather than the bean type, or nothing is called.
		Method method = this.getMethod("requestApkMd5Check", Object.class, boolean.class);
		this.methodInvokeForVoid(method, appUpgradeBean, isNewMd5);
	}
	@Override
	public void isOverDone() {
		Method method = this.getMethod("isOverDone");
		this.methodInvokeForVoid(method);
	}

	@Override
	public void addToSysList(IAppUpgradeBean appUpgradeBean) {
		Method method = this.getMethod("addToSysList", Object.class);
		this.methodInvokeForVoid(method, appUpgradeBean);
	}

	@Override
	public void allFinished() {
		Method method = this.getMethod("allFinished");
		this.methodInvokeForVoid(method);
	}

}//end of ApkCheckMd5CallbackAdapter
