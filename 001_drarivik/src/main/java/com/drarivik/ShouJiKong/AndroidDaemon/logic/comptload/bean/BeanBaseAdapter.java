/*
 * Base class for reflective wrappers: it holds one target object and offers a lookup helper and
 * two invoke helpers that subclasses chain. The lookup finds a declared method by name and
 * parameter types, and the invoke helpers call it on the target. Any Exception from lookup or
 * invocation is logged and becomes a null method, a null result or a skipped call.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.lang.reflect.Method;

public abstract class BeanBaseAdapter {
	private static final String TAG = "BeanBaseAdapter";

	protected Object instance;

	protected BeanBaseAdapter(Object instance) {
		this.instance = instance;
	}

	public Object getInstance() {
		return instance;
	}

	protected Method getMethod(String methodname, Class<?>... classParamters) {
		Method method = null;
		if (instance != null) {
			Class c = instance.getClass();
			try {
				// getDeclaredMethod can find private methods but not inherited ones. Invoking a
				// private method without setAccessible throws IllegalAccessException, which is
				// then logged.
				method = c.getDeclaredMethod(methodname, classParamters);
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
		return method;
	}

	protected Object methodInvokeForReturn(Method m, Object... objectParamters) {
		Object ret = null;
		if (m != null && instance != null) {
			try {
				ret = m.invoke(instance, objectParamters);
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
		return ret;
	}

	protected void methodInvokeForVoid(Method m, Object objectParamters) {
		if (m != null && instance != null) {
			try {
				// Because objectParamters is a single Object, invoke always receives exactly one
				// argument, even when that argument is null or an array.
				m.invoke(instance, objectParamters);
			} catch (Exception e) {
				Logger.error(TAG, e);
			}
		}
	}
}
