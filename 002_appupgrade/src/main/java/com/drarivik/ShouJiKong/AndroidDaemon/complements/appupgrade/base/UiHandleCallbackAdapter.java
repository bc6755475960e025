/*
 * Implements IUiHandleCallback by passing postRunnableDelayedToHandler through reflection to a
 * method with the same name and a (Runnable, long) signature, declared on the wrapped object's own
 * class. The lookup runs on each call. Any failure, including a null instance or a missing method,
 * drops the Runnable without posting it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 确保接口上所有的方法，都有一个Object进行动态调用
 *
 */
public class UiHandleCallbackAdapter implements IUiHandleCallback{
	
	/**接受调用方提交一个实例Object*/
	public UiHandleCallbackAdapter(Object instance) {
		this.instance = instance;
	}
	
	private Object instance = null;
	
	/**通过Method对象获取一个确定的方法来调用*/
	private Method getMethod(String name,Class...parameterTypes){
		Method retM = null;
		if(name == null || name.length() <= 0 || instance == null){
			return retM;
		}
		
		Class<? extends Object> cls = instance.getClass();
		try {
			retM = cls.getDeclaredMethod(name,parameterTypes);
		} catch (NoSuchMethodException e) {
		}
		return retM;
	}
	
	/**不同的类之间的同名方法通过反射调用*/
	private void methodInvokeForVoid(Method m,Object... param){
		if(m != null){
			try {
				m.invoke(instance, param);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (SecurityException e) {
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void postRunnableDelayedToHandler(Runnable r, long lDelay) {
		// long.class must match the target's primitive parameter; lDelay is boxed for invoke and
		// unboxed on the target.
		Method method = getMethod("postRunnableDelayedToHandler",Runnable.class, long.class);
		methodInvokeForVoid(method, r, lDelay);
	}
	
}
