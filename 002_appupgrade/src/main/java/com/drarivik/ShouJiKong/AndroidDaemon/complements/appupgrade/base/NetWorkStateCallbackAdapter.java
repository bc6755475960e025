/*
 * Implements INetWorkStateCallback by forwarding its three network queries, by reflection, to
 * methods with the same name that take a Context on the wrapped object's own class. Each query
 * looks its method up again. When the instance is null, the method is missing or the call throws,
 * the result is null and the query falls back to false or 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 确保接口上所有的方法，都有一个Object进行动态调用
 *
 */
public class NetWorkStateCallbackAdapter implements INetWorkStateCallback{
	
	/**接受调用方提交一个实例Object*/
	public NetWorkStateCallbackAdapter(Object instance) {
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
	private Object methodInvokeForReturn(Method m,Object... param){
		Object ret = null;
		if(m != null){
			try {
				ret = m.invoke(instance, param);
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (SecurityException e) {
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	
	@Override
	public boolean isNetworkAvailable(Context ctx) {
		Method m = getMethod("isNetworkAvailable",Context.class);
		Object ret = methodInvokeForReturn(m, ctx);
		// invoke boxes a boolean result as Boolean, which this cast unwraps; a null result means
		// the lookup or the call failed.
		return ret != null ? (Boolean)ret : false;
	}

	@Override
	public boolean isWiFiActive(Context inContext) {
		Method m = getMethod("isWiFiActive",Context.class);
		Object ret = methodInvokeForReturn(m, inContext);
		return ret != null ? (Boolean)ret : false;
	}

	@Override
	public int getNetworkType(Context ctx) {
		Method m = getMethod("getNetworkType",Context.class);
		Object ret = methodInvokeForReturn(m, ctx);
		// 0 is the fallback, so a caller cannot tell a failed call from a real network type of 0.
		return ret != null ? (Integer)ret : 0;
	}
}
