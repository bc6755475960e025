/*
 * Wraps an object of unknown class as an IScanAppResult. Each method passes its own name to
 * invoke, which finds that method on the object's class and calls it; the getter then unboxes or
 * casts the answer. Nothing is cached, so each call repeats the lookup and sees the object's
 * current values.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

import java.lang.reflect.Method;

/**
 * Reads a scan result of any class through its own declared methods of the same names. A missing
 * method or a failed call gives 0 or null.
 */
public class ScanAppResultAdapter implements IScanAppResult {

	/**
	 * Null is allowed; then every getter returns 0 or null without any lookup.
	 */
	private Object instance = null;

	public ScanAppResultAdapter(Object instance) {
		this.instance = instance;
	}

	/**
	 * Every exception from the lookup or from the called method ends here as null. Callers see the
	 * same result for a missing method, an inaccessible one and a getter that threw.
	 */
	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (instance == null) {
			return null;
		}
		try {
			// Only methods the object's own class declares are found; one inherited from a
			// superclass reads as absent.
			Method m = instance.getClass().getDeclaredMethod(name, types);
			return m.invoke(instance, args);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getVersion() {
		return (String) invoke("getVersion", new Class<?>[0]);
	}

	@Override
	public short getCatalog() {
		Object o = invoke("getCatalog", new Class<?>[0]);
		// Needs the wrapped getCatalog to return short, which Method.invoke boxes as Short. Any
		// other boxed type makes this cast throw ClassCastException outside invoke's catch.
		return o != null ? ((Short) o).shortValue() : 0;
	}

	@Override
	public int getSize() {
		Object o = invoke("getSize", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getPatchSize() {
		Object o = invoke("getPatchSize", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getDownloadUrl() {
		return (String) invoke("getDownloadUrl", new Class<?>[0]);
	}

	@Override
	public String getLogoUrl() {
		return (String) invoke("getLogoUrl", new Class<?>[0]);
	}

	@Override
	public String getUpdateInfo() {
		return (String) invoke("getUpdateInfo", new Class<?>[0]);
	}

	@Override
	public short getMinsdkversion() {
		Object o = invoke("getMinsdkversion", new Class<?>[0]);
		return o != null ? ((Short) o).shortValue() : 0;
	}

	@Override
	public long getVersionCode() {
		Object o = invoke("getVersionCode", new Class<?>[0]);
		// A long getter arrives boxed as Long; null, from a missing method or a failed call,
		// becomes 0.
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getPkname() {
		return (String) invoke("getPkname", new Class<?>[0]);
	}

	@Override
	public String getSignatureSha1() {
		return (String) invoke("getSignatureSha1", new Class<?>[0]);
	}

	@Override
	public String getOfficialSigSha1() {
		return (String) invoke("getOfficialSigSha1", new Class<?>[0]);
	}

	@Override
	public int getPathStatus() {
		Object o = invoke("getPathStatus", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getMarketName() {
		return (String) invoke("getMarketName", new Class<?>[0]);
	}

	@Override
	public int getId() {
		Object o = invoke("getId", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getName() {
		return (String) invoke("getName", new Class<?>[0]);
	}

	@Override
	public String getLastUpdateTime() {
		return (String) invoke("getLastUpdateTime", new Class<?>[0]);
	}

	@Override
	public String getPatchLoadUrl() {
		return (String) invoke("getPatchLoadUrl", new Class<?>[0]);
	}

	@Override
	public int getOldSize() {
		Object o = invoke("getOldSize", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getFromMD5() {
		return (String) invoke("getFromMD5", new Class<?>[0]);
	}

	@Override
	public int getMaxPatchSize() {
		Object o = invoke("getMaxPatchSize", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getmMarketAppId() {
		Object o = invoke("getmMarketAppId", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getDownloadRank() {
		Object o = invoke("getDownloadRank", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getShortDescription() {
		return (String) invoke("getShortDescription", new Class<?>[0]);
	}
}
