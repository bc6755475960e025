/*
 * Implements ILogCallback by calling, through reflection, a log(int, String, String) method
 * declared on the wrapped object's own class. The method is looked up again on every call. A null
 * instance, a missing method or any exception thrown by the call ends silently, with nothing
 * logged.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 确保接口上所有的方法，都有一个Object进行动态调用
 *
 */
public class LogCallbackAdapter implements ILogCallback{
	
	/**接受调用方提交一个实例Object*/
	public LogCallbackAdapter(Object instnace) {
		this.instance = instnace;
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
	public void log(int type, String tag, String msg) {
		// Returns early so no lookup runs; getMethod would return null here as well.
		if(instance == null){
			return;
		}
		
		Method m_log = getMethod("log", int.class,String.class,String.class);
		methodInvokeForVoid(m_log, type,tag,msg);
	}
}
