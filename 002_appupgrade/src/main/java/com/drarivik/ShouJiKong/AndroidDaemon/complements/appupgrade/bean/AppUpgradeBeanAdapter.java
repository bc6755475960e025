/*
 * Lets the component read an app bean whose class it only meets at run time. Each IAppUpgradeBean
 * method passes its own name to the private invoke, which looks that method up on the wrapped
 * object's class and calls it. Getters with a primitive result unbox the answer and turn null into
 * 0 or false; getters with an object result cast it and pass null through. Nothing is cached, so
 * every call repeats the lookup and shows the bean's current values.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean;

import java.lang.reflect.Method;

/**
 * Reads an app bean of any class through its own declared methods of the same names. A missing
 * method or a failed call gives 0, false or null; a setter then does nothing.
 */
public class AppUpgradeBeanAdapter implements IAppUpgradeBean {

	/**
	 * The wrapped bean. It may be null, and then every getter gives its default and setAppUsedRank
	 * does nothing; only the constructor sets it.
	 */
	private Object instance = null;

	public AppUpgradeBeanAdapter(Object instance) {
		this.instance = instance;
	}

	/**
	 * Finds the method by exact name and parameter types, then calls it with args. Any exception
	 * on the way gives null, including one thrown inside the bean's own method, which arrives
	 * wrapped as InvocationTargetException.
	 */
	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (instance == null) {
			return null;
		}
		try {
			// getDeclaredMethod sees only methods the bean's own class declares, not inherited
			// ones, so a getter defined in a superclass reads as 0, false or null. A method the
			// adapter may not access also ends in null, because invoke throws and the catch
			// swallows it.
			Method m = instance.getClass().getDeclaredMethod(name, types);
			// Method.invoke boxes a primitive return value, so a long getter arrives here as a
			// Long.
			return m.invoke(instance, args);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public long getVersioncode() {
		Object o = invoke("getVersioncode", new Class<?>[0]);
		// The cast assumes the bean's getVersioncode returns long. An int getter would arrive as a
		// boxed Integer and make this cast throw ClassCastException, which invoke's catch does not
		// reach. A null from a missing method or a failed call gives 0.
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public long getNewversioncode() {
		Object o = invoke("getNewversioncode", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getPkname() {
		return (String) invoke("getPkname", new Class<?>[0]);
	}

	@Override
	public String getNewversion() {
		return (String) invoke("getNewversion", new Class<?>[0]);
	}

	@Override
	public String getVersion() {
		return (String) invoke("getVersion", new Class<?>[0]);
	}

	@Override
	public String getName() {
		return (String) invoke("getName", new Class<?>[0]);
	}

	@Override
	public String getSoureApkUrl() {
		return (String) invoke("getSoureApkUrl", new Class<?>[0]);
	}

	@Override
	public String getPatchLoadUrl() {
		return (String) invoke("getPatchLoadUrl", new Class<?>[0]);
	}

	@Override
	public boolean getIsSysApp() {
		Object o = invoke("getIsSysApp", new Class<?>[0]);
		// A missing getIsSysApp reads as false, so a caller cannot tell a non-system app from a
		// bean that lacks the method.
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public String getSignatureSha1() {
		return (String) invoke("getSignatureSha1", new Class<?>[0]);
	}

	@Override
	public String getMD5() {
		return (String) invoke("getMD5", new Class<?>[0]);
	}

	@Override
	public long getOldSize() {
		Object o = invoke("getOldSize", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public boolean isNeedlist_app_checked() {
		Object o = invoke("isNeedlist_app_checked", new Class<?>[0]);
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public int getSearchResult() {
		Object o = invoke("getSearchResult", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getTab1() {
		return (String) invoke("getTab1", new Class<?>[0]);
	}

	@Override
	public String getPath() {
		return (String) invoke("getPath", new Class<?>[0]);
	}

	@Override
	public String getmAppMark() {
		return (String) invoke("getmAppMark", new Class<?>[0]);
	}

	@Override
	public String getmAppMarkName() {
		return (String) invoke("getmAppMarkName", new Class<?>[0]);
	}

	@Override
	public String getSubCatalogName() {
		return (String) invoke("getSubCatalogName", new Class<?>[0]);
	}

	@Override
	public String getmAppKindId() {
		return (String) invoke("getmAppKindId", new Class<?>[0]);
	}

	@Override
	public long getDownloadTime() {
		Object o = invoke("getDownloadTime", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public int getCatalog() {
		Object o = invoke("getCatalog", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getMarketname() {
		return (String) invoke("getMarketname", new Class<?>[0]);
	}

	@Override
	public short getmMinsdkVersion() {
		Object o = invoke("getmMinsdkVersion", new Class<?>[0]);
		// Needs a getter that returns exactly short: the boxed Short is unwrapped, and null gives
		// 0.
		return o != null ? ((Short) o).shortValue() : 0;
	}

	@Override
	public int getUnion() {
		Object o = invoke("getUnion", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getAction() {
		Object o = invoke("getAction", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getAppUsedRank() {
		Object o = invoke("getAppUsedRank", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getSignatureType() {
		Object o = invoke("getSignatureType", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public boolean isUpgradeListbean() {
		Object o = invoke("isUpgradeListbean", new Class<?>[0]);
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public int getTempprogressdata() {
		Object o = invoke("getTempprogressdata", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getTotalNum() {
		Object o = invoke("getTotalNum", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getAdActionTypes() {
		return (String) invoke("getAdActionTypes", new Class<?>[0]);
	}

	@Override
	public byte[] getLogoBytes() {
		// Hands on whatever array the bean returns, with no copy made here; the result is null
		// when the method is absent.
		return (byte[]) invoke("getLogoBytes", new Class<?>[0]);
	}

	@Override
	public int getDownLoadType() {
		Object o = invoke("getDownLoadType", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getDownloadRankInt() {
		Object o = invoke("getDownloadRankInt", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getAdPopupTypes() {
		return (String) invoke("getAdPopupTypes", new Class<?>[0]);
	}

	@Override
	public int getVirusKind() {
		Object o = invoke("getVirusKind", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getId() {
		Object o = invoke("getId", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public long getSizeInt() {
		Object o = invoke("getSizeInt", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public long getPatchSize() {
		Object o = invoke("getPatchSize", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getOfficialSigSha1() {
		return (String) invoke("getOfficialSigSha1", new Class<?>[0]);
	}

	@Override
	public String getLastUpdateTime() {
		return (String) invoke("getLastUpdateTime", new Class<?>[0]);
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
	public long getDownloadSuccessTime() {
		Object o = invoke("getDownloadSuccessTime", new Class<?>[0]);
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public CharSequence getTagName() {
		// Cast to CharSequence, so the bean's getter may return a String or any other
		// CharSequence.
		return (CharSequence) invoke("getTagName", new Class<?>[0]);
	}

	@Override
	public String getFirstLetter() {
		return (String) invoke("getFirstLetter", new Class<?>[0]);
	}

	@Override
	public boolean isAtuoUninstalling() {
		Object o = invoke("isAtuoUninstalling", new Class<?>[0]);
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public String getLogoThUrls() {
		return (String) invoke("getLogoThUrls", new Class<?>[0]);
	}

	@Override
	public int getmMarketAppId() {
		Object o = invoke("getmMarketAppId", new Class<?>[0]);
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getUpdateInfo() {
		return (String) invoke("getUpdateInfo", new Class<?>[0]);
	}

	@Override
	public String getDescription() {
		return (String) invoke("getDescription", new Class<?>[0]);
	}

	@Override
	public void setAppUsedRank(int appUsedRank) {
		// The parameter type is int.class, so only a setter taking a primitive int matches; a
		// setAppUsedRank(Integer) is not found. The int is boxed into args and unboxed again by
		// Method.invoke. A missing setter or a failed call is ignored, and the result is dropped.
		invoke("setAppUsedRank", new Class<?>[] { int.class }, appUsedRank);
	}
}
