/*
 * Implements IDdDataCallback by handing each handleSQL call to a method with the same name and
 * parameter types on a wrapped object, found by reflection. The method is looked up again on every
 * call. A null instance, a missing method or any exception from the call all produce null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 确保接口上所有的方法，都有一个Object进行动态调用
 *
 */
public class DbDataCallbackAdapter implements IDdDataCallback{
	
	/**接受调用方提交一个实例Object*/
	public DbDataCallbackAdapter(Object instance) {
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
	public Object handleSQL(String sql, Object obj, short operationCode, String dbFile) {	
		// The parameter types must match exactly, including the primitive short; the short
		// argument is boxed for invoke and unboxed again on the target.
		Method m_dbDataHandle = getMethod("handleSQL", String.class,Object.class,short.class,String.class);
		return methodInvokeForReturn(m_dbDataHandle, sql,obj,operationCode,dbFile);
	}

}
