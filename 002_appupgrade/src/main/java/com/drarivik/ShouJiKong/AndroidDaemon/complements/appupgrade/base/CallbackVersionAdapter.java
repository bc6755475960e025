/*
 * Forwards version() by reflection to a no-argument method named version, declared on the wrapped
 * object's own class. A null instance or any failure in the lookup or the call gives a null
 * result, which version() turns into 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 确保接口上所有的方法，都有一个Object进行动态调用
 *
 */
public class CallbackVersionAdapter implements ICallbackVersion{
	
	/**接受调用方提交一个实例Object*/
	public CallbackVersionAdapter(Object instance) {
		this.instance = instance;
	}
	
	private Object instance = null;
	
	/**不同的类之间的同名方法通过反射调用*/
	private Object methodInvokeForReturn(String name,Object... param){
		Object ret = null;
		if(name == null || name.length() <= 0 || instance == null){
			return ret;
		}
		
		Class<? extends Object> cls = instance.getClass();
		try {
			// getDeclaredMethod searches only the instance's own class, so a version method
			// inherited from a superclass is not found.
			Method m_version = cls.getDeclaredMethod(name);
			ret = m_version.invoke(instance, param);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		return ret;
	}
	
	@Override
	public int version() {
		Object ret = methodInvokeForReturn("version");
		return ret != null ? (Integer)ret : 0;
	}

}
