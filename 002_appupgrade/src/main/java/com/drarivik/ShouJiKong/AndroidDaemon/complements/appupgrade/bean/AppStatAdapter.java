/*
 * Wraps an object of any class and answers IAppStat by calling that object's method of the same
 * name with no arguments, looked up at each call. Each call stands alone, so a class that has only
 * some of the methods still gives values for those.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

import java.lang.reflect.Method;

/**
 * Reads run statistics of any class through its own declared methods of the same names. A missing
 * method or a failed call gives 0 or null.
 */
public class AppStatAdapter implements IAppStat {

	private Object instance = null;

	public AppStatAdapter(Object instance) {
		this.instance = instance;
	}

	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (instance == null) {
			return null;
		}
		try {
			// getDeclaredMethod sees only methods declared by the object's own class, not
			// inherited ones. Invoking a non-public one without setAccessible fails, which gives
			// null here.
			Method m = instance.getClass().getDeclaredMethod(name, types);
			return m.invoke(instance, args);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getPackageName() {
		return (String) invoke("getPackageName", new Class<?>[0]);
	}

	@Override
	public int getRunTimes() {
		Object o = invoke("getRunTimes", new Class<?>[0]);
		// A null result becomes 0, so a missing method and a count of 0 look the same.
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public long getTotalTime() {
		Object o = invoke("getTotalTime", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getName() {
		return (String) invoke("getName", new Class<?>[0]);
	}

	@Override
	public long getBeginTime() {
		Object o = invoke("getBeginTime", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public long getRunOneTime() {
		Object o = invoke("getRunOneTime", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getVerCode() {
		return (String) invoke("getVerCode", new Class<?>[0]);
	}
}
