/*
 * Exposes an object whose type is unknown at compile time through the IAppUpgradeBean interface by
 * calling methods of the same name on it through reflection. Each getter resolves a no-argument
 * method by name with the inherited getMethod, runs it through methodInvokeForReturn and casts or
 * unboxes the result. If the lookup or call yields nothing, the getter falls back to 0, false or
 * null. Each setter resolves a one-argument method by name and exact parameter type and passes the
 * value to methodInvokeForVoid. The only state is the wrapped instance held by the base class, and
 * the method is looked up again on every call because nothing is cached.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

/**
 * The wrapped object's runtime class must itself declare every mirrored method under exactly these
 * names, because the base lookup uses getDeclaredMethod. A method that exists only on a superclass
 * of the wrapped object falls back to the default or becomes a logged no-op.
 */
public class AppUpgradeBeanAdapter extends BeanBaseAdapter implements
		IAppUpgradeBean {

	/**
	 * The instance may be null. In that case every getter returns its default and every setter
	 * does nothing, because both base helpers skip the invocation when the instance is null.
	 */
	public AppUpgradeBeanAdapter(Object instance) {
		super(instance);
	}

	@Override
	public int getAction() {
		// Trace for a wrapped class without getAction: getMethod logs the NoSuchMethodException
		// and returns null. methodInvokeForReturn then returns null without invoking, and the
		// conditional yields 0. So a failed call cannot be told apart from a real zero.
		Object o = methodInvokeForReturn(getMethod("getAction"));
		// The cast sits outside the base class's try block. If the wrapped method returns anything
		// that does not box to Integer, for example a long, the ClassCastException reaches the
		// caller instead of being logged.
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getAdActionTypes() {
		Object o = methodInvokeForReturn(getMethod("getAdActionTypes"));
		// String getters need no separate default: a null from a failed lookup and a null returned
		// by the wrapped method both come back as null.
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getAdPopupTypes() {
		Object o = methodInvokeForReturn(getMethod("getAdPopupTypes"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getAppUsedRank() {
		Object o = methodInvokeForReturn(getMethod("getAppUsedRank"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getCatalog() {
		Object o = methodInvokeForReturn(getMethod("getCatalog"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public double getCurSize() {
		Object o = methodInvokeForReturn(getMethod("getCurSize"));
		// Reflection boxes a primitive double return to Double, so the cast works. A wrapped
		// getter returning float or long would fail the cast here instead of being converted.
		return o != null ? ((Double) o).doubleValue() : 0;
	}

	@Override
	public String getDescription() {
		Object o = methodInvokeForReturn(getMethod("getDescription"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getDownLoadType() {
		Object o = methodInvokeForReturn(getMethod("getDownLoadType"));
		// Like every int getter, this reports 0 both when the wrapped value is 0 and when the
		// instance or method is missing.
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getDownloadRank() {
		Object o = methodInvokeForReturn(getMethod("getDownloadRank"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getDownloadRankInt() {
		Object o = methodInvokeForReturn(getMethod("getDownloadRankInt"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public long getDownloadSuccessTime() {
		Object o = methodInvokeForReturn(getMethod("getDownloadSuccessTime"));
		// The int literal 0 in the fallback widens to long, so a failed lookup reads as 0L. The
		// wrapped getter must return long or Long to pass the cast.
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public long getDownloadTime() {
		Object o = methodInvokeForReturn(getMethod("getDownloadTime"));
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getDownloadUrl() {
		Object o = methodInvokeForReturn(getMethod("getDownloadUrl"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getFirstLetter() {
		Object o = methodInvokeForReturn(getMethod("getFirstLetter"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getId() {
		Object o = methodInvokeForReturn(getMethod("getId"));
		// Any exception thrown inside the wrapped getId arrives as InvocationTargetException,
		// which the base helper logs. The id then reads as 0.
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public boolean getIsSysApp() {
		Object o = methodInvokeForReturn(getMethod("getIsSysApp"));
		// Boolean getters default to false, so a wrapper around a null instance reports false
		// here.
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public String getLastUpdateTime() {
		Object o = methodInvokeForReturn(getMethod("getLastUpdateTime"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public byte[] getLogoBytes() {
		Object o = methodInvokeForReturn(getMethod("getLogoBytes"));
		// The array reference returned by the wrapped getter is handed back as it is, with only a
		// cast in between.
		return o != null ? ((byte[]) o) : null;
	}

	@Override
	public String getLogoThUrls() {
		Object o = methodInvokeForReturn(getMethod("getLogoThUrls"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getLogoUrl() {
		Object o = methodInvokeForReturn(getMethod("getLogoUrl"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getMD5() {
		Object o = methodInvokeForReturn(getMethod("getMD5"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getMarketname() {
		Object o = methodInvokeForReturn(getMethod("getMarketname"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getName() {
		Object o = methodInvokeForReturn(getMethod("getName"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public double getNeedDownloadSize() {
		Object o = methodInvokeForReturn(getMethod("getNeedDownloadSize"));
		// The wrapped getter must return double. A null result, for example from a wrapper whose
		// instance is null, gives 0.0.
		return o != null ? ((Double) o).doubleValue() : 0;
	}

	@Override
	public String getNewversion() {
		Object o = methodInvokeForReturn(getMethod("getNewversion"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public long getNewversioncode() {
		Object o = methodInvokeForReturn(getMethod("getNewversioncode"));
		// This getter reads back as long, while the matching setter below looks up a setter with a
		// long parameter, so both sides must use long on the wrapped class.
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getOfficialSigSha1() {
		Object o = methodInvokeForReturn(getMethod("getOfficialSigSha1"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public long getOldSize() {
		Object o = methodInvokeForReturn(getMethod("getOldSize"));
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public double getPatchCurSize() {
		Object o = methodInvokeForReturn(getMethod("getPatchCurSize"));
		return o != null ? ((Double) o).doubleValue() : 0;
	}

	@Override
	public String getPatchLoadUrl() {
		Object o = methodInvokeForReturn(getMethod("getPatchLoadUrl"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public long getPatchSize() {
		Object o = methodInvokeForReturn(getMethod("getPatchSize"));
		// This getter casts to Long, while getPatchSize2 below casts to Double, so the wrapped
		// class must declare the two methods with those exact return types.
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public double getPatchSize2() {
		Object o = methodInvokeForReturn(getMethod("getPatchSize2"));
		return o != null ? ((Double) o).doubleValue() : 0;
	}

	@Override
	public String getPath() {
		Object o = methodInvokeForReturn(getMethod("getPath"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getPkname() {
		Object o = methodInvokeForReturn(getMethod("getPkname"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getPosition() {
		Object o = methodInvokeForReturn(getMethod("getPosition"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getSearchResult() {
		Object o = methodInvokeForReturn(getMethod("getSearchResult"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getSignatureMd5() {
		Object o = methodInvokeForReturn(getMethod("getSignatureMd5"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getSignatureSha1() {
		Object o = methodInvokeForReturn(getMethod("getSignatureSha1"));
		// String signature values pass through unchanged, and the same null covers both "not set"
		// and "lookup failed".
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getSignatureType() {
		Object o = methodInvokeForReturn(getMethod("getSignatureType"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public double getSize() {
		Object o = methodInvokeForReturn(getMethod("getSize"));
		return o != null ? ((Double) o).doubleValue() : 0;
	}

	@Override
	public long getSizeInt() {
		Object o = methodInvokeForReturn(getMethod("getSizeInt"));
		// The cast is to Long, so the wrapped getSizeInt must return long despite its name.
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public String getSoureApkUrl() {
		Object o = methodInvokeForReturn(getMethod("getSoureApkUrl"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getSubCatalogName() {
		Object o = methodInvokeForReturn(getMethod("getSubCatalogName"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getTab1() {
		Object o = methodInvokeForReturn(getMethod("getTab1"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public CharSequence getTagName() {
		Object o = methodInvokeForReturn(getMethod("getTagName"));
		// The cast accepts any CharSequence implementation the wrapped method returns, such as a
		// String or a StringBuilder.
		return o != null ? ((CharSequence) o) : null;
	}

	@Override
	public int getTempprogressdata() {
		Object o = methodInvokeForReturn(getMethod("getTempprogressdata"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getTotalNum() {
		Object o = methodInvokeForReturn(getMethod("getTotalNum"));
		// The same lookup, invoke and unbox pattern as the other int getters. A missing method
		// logs an error on every call, because nothing remembers the earlier failure.
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public int getUnion() {
		Object o = methodInvokeForReturn(getMethod("getUnion"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getUpdateInfo() {
		Object o = methodInvokeForReturn(getMethod("getUpdateInfo"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getVersion() {
		Object o = methodInvokeForReturn(getMethod("getVersion"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public long getVersioncode() {
		Object o = methodInvokeForReturn(getMethod("getVersioncode"));
		return o != null ? ((Long) o).longValue() : 0;
	}

	@Override
	public int getVirusKind() {
		Object o = methodInvokeForReturn(getMethod("getVirusKind"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public String getmAppKindId() {
		Object o = methodInvokeForReturn(getMethod("getmAppKindId"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getmAppMark() {
		Object o = methodInvokeForReturn(getMethod("getmAppMark"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public String getmAppMarkName() {
		Object o = methodInvokeForReturn(getMethod("getmAppMarkName"));
		return o != null ? ((String) o) : null;
	}

	@Override
	public int getmMarketAppId() {
		Object o = methodInvokeForReturn(getMethod("getmMarketAppId"));
		return o != null ? ((Integer) o).intValue() : 0;
	}

	@Override
	public short getmMinsdkVersion() {
		Object o = methodInvokeForReturn(getMethod("getmMinsdkVersion"));
		// The fallback 0 is a constant that fits in short, so the conditional expression has type
		// short and needs no explicit cast.
		return o != null ? ((Short) o).shortValue() : 0;
	}

	@Override
	public boolean isAtuoUninstalling() {
		Object o = methodInvokeForReturn(getMethod("isAtuoUninstalling"));
		// This getter looks up isAtuoUninstalling, while the matching setter below looks up
		// setIsAtuoUninstalling. The wrapped class must declare both names exactly as spelled.
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public boolean isNeedlist_app_checked() {
		Object o = methodInvokeForReturn(getMethod("isNeedlist_app_checked"));
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public boolean isTag() {
		Object o = methodInvokeForReturn(getMethod("isTag"));
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public boolean isUpgradeListbean() {
		Object o = methodInvokeForReturn(getMethod("isUpgradeListbean"));
		return o != null ? ((Boolean) o).booleanValue() : false;
	}

	@Override
	public void setAction(int value) {
		// The int is autoboxed to Integer for the helper's Object parameter, and reflection
		// unboxes it again because the lookup asked for int.class. A wrapped setter declared with
		// an Integer parameter would not be found.
		methodInvokeForVoid(getMethod("setAction", int.class), value);
	}

	@Override
	public void setAdActionTypes(String value) {
		// A null value still reaches invoke as a single null argument, because the helper's
		// parameter is typed Object. The wrapped setter therefore receives null instead of the
		// call failing on argument count.
		methodInvokeForVoid(getMethod("setAdActionTypes", String.class), value);
	}

	@Override
	public void setAdPopupTypes(String value) {
		methodInvokeForVoid(getMethod("setAdPopupTypes", String.class), value);
	}

	@Override
	public void setAppUsedRank(int value) {
		methodInvokeForVoid(getMethod("setAppUsedRank", int.class), value);
	}

	@Override
	public void setCatalog(int value) {
		methodInvokeForVoid(getMethod("setCatalog", int.class), value);
	}

	@Override
	public void setDescription(String value) {
		methodInvokeForVoid(getMethod("setDescription", String.class), value);
	}

	@Override
	public void setDownLoadType(int value) {
		methodInvokeForVoid(getMethod("setDownLoadType", int.class), value);
	}

	@Override
	public void setDownloadRankInt(int value) {
		methodInvokeForVoid(getMethod("setDownloadRankInt", int.class), value);
	}

	@Override
	public void setDownloadSuccessTime(long value) {
		// The lookup asks for long.class, so a wrapped setter taking an int would not match. The
		// call would then only log the failure.
		methodInvokeForVoid(getMethod("setDownloadSuccessTime", long.class),
				value);
	}

	@Override
	public void setDownloadTime(long value) {
		methodInvokeForVoid(getMethod("setDownloadTime", long.class), value);
	}

	@Override
	public void setDownloadUrl(String value) {
		methodInvokeForVoid(getMethod("setDownloadUrl", String.class), value);
	}

	@Override
	public void setFirstLetter(String value) {
		methodInvokeForVoid(getMethod("setFirstLetter", String.class), value);
	}

	@Override
	public void setId(int value) {
		methodInvokeForVoid(getMethod("setId", int.class), value);
	}

	@Override
	public void setIsAtuoUninstalling(boolean value) {
		// The value is boxed to Boolean and unboxed by reflection for the boolean.class parameter
		// of the wrapped setter.
		methodInvokeForVoid(getMethod("setIsAtuoUninstalling", boolean.class),
				value);
	}

	@Override
	public void setIsSysApp(boolean value) {
		methodInvokeForVoid(getMethod("setIsSysApp", boolean.class), value);
	}

	@Override
	public void setLastUpdateTime(String value) {
		methodInvokeForVoid(getMethod("setLastUpdateTime", String.class), value);
	}

	@Override
	public void setLogoBytes(byte[] value) {
		// The byte array reaches invoke as one argument rather than being spread as varargs,
		// because the helper's parameter is typed Object, not Object[].
		methodInvokeForVoid(getMethod("setLogoBytes", byte[].class), value);
	}

	@Override
	public void setLogoThUrls(String value) {
		methodInvokeForVoid(getMethod("setLogoThUrls", String.class), value);
	}

	@Override
	public void setLogoUrl(String value) {
		methodInvokeForVoid(getMethod("setLogoUrl", String.class), value);
	}

	@Override
	public void setMD5(String value) {
		methodInvokeForVoid(getMethod("setMD5", String.class), value);
	}

	@Override
	public void setMarketname(String value) {
		methodInvokeForVoid(getMethod("setMarketname", String.class), value);
	}

	@Override
	public void setName(String value) {
		methodInvokeForVoid(getMethod("setName", String.class), value);
	}

	@Override
	public void setNeedlist_app_checked(boolean value) {
		methodInvokeForVoid(getMethod("setNeedlist_app_checked", boolean.class),
				value);
	}

	@Override
	public void setNewversion(String value) {
		methodInvokeForVoid(getMethod("setNewversion", String.class), value);
	}

	@Override
	public void setNewversioncode(long value) {
		methodInvokeForVoid(getMethod("setNewversioncode", long.class), value);
	}

	@Override
	public void setOfficialSigSha1(String value) {
		methodInvokeForVoid(getMethod("setOfficialSigSha1", String.class),
				value);
	}

	@Override
	public void setOldSize(long value) {
		// Any setter whose method cannot be resolved becomes a logged no-op, so callers get no
		// signal that the value was not stored.
		methodInvokeForVoid(getMethod("setOldSize", long.class), value);
	}

	@Override
	public void setPatchLoadUrl(String value) {
		methodInvokeForVoid(getMethod("setPatchLoadUrl", String.class), value);
	}

	@Override
	public void setPatchSize(long value) {
		methodInvokeForVoid(getMethod("setPatchSize", long.class), value);
	}

	@Override
	public void setPath(String value) {
		methodInvokeForVoid(getMethod("setPath", String.class), value);
	}

	@Override
	public void setPkname(String value) {
		methodInvokeForVoid(getMethod("setPkname", String.class), value);
	}

	@Override
	public void setPosition(int value) {
		methodInvokeForVoid(getMethod("setPosition", int.class), value);

	}

	@Override
	public void setSearchResult(int value) {
		methodInvokeForVoid(getMethod("setSearchResult", int.class), value);
	}

	@Override
	public void setSignatureMd5(String value) {
		methodInvokeForVoid(getMethod("setSignatureMd5", String.class), value);
	}

	@Override
	public void setSignatureSha1(String value) {
		methodInvokeForVoid(getMethod("setSignatureSha1", String.class), value);
	}

	@Override
	public void setSignatureType(int value) {
		methodInvokeForVoid(getMethod("setSignatureType", int.class), value);
	}

	@Override
	public void setSize(long value) {
		// Looks up a setSize that takes long. A wrapped setter declared with a double parameter
		// would not match, and the call would only log the failure.
		methodInvokeForVoid(getMethod("setSize", long.class), value);
	}

	@Override
	public void setSoureApkUrl(String value) {
		methodInvokeForVoid(getMethod("setSoureApkUrl", String.class), value);
	}

	@Override
	public void setSubCatalogName(String value) {
		methodInvokeForVoid(getMethod("setSubCatalogName", String.class), value);
	}

	@Override
	public void setTab1(String value) {
		methodInvokeForVoid(getMethod("setTab1", String.class), value);
	}

	@Override
	public void setTagName(CharSequence value) {
		// The lookup uses CharSequence.class exactly. A wrapped setTagName declared with a String
		// parameter would not be found, even though a String value would fit.
		methodInvokeForVoid(getMethod("setTagName", CharSequence.class), value);
	}

	@Override
	public void setTempprogressdata(int value) {
		methodInvokeForVoid(getMethod("setTempprogressdata", int.class), value);
	}

	@Override
	public void setTotalNum(int value) {
		methodInvokeForVoid(getMethod("setTotalNum", int.class), value);
	}

	@Override
	public void setUnion(int value) {
		methodInvokeForVoid(getMethod("setUnion", int.class), value);
	}

	@Override
	public void setUpdateInfo(String value) {
		methodInvokeForVoid(getMethod("setUpdateInfo", String.class), value);
	}

	@Override
	public void setUpgradeListbean(boolean value) {
		methodInvokeForVoid(getMethod("setUpgradeListbean", boolean.class),
				value);
	}

	@Override
	public void setVersion(String value) {
		methodInvokeForVoid(getMethod("setVersion", String.class), value);
	}

	@Override
	public void setVersioncode(int value) {
		// The two setVersioncode overloads resolve different wrapped methods by parameter type.
		// This one needs setVersioncode(int) on the wrapped class, and the long overload below
		// needs setVersioncode(long).
		methodInvokeForVoid(getMethod("setVersioncode", int.class), value);
	}

	@Override
	public void setVersioncode(long value) {
		methodInvokeForVoid(getMethod("setVersioncode", long.class), value);
	}

	@Override
	public void setVirusKind(int value) {
		methodInvokeForVoid(getMethod("setVirusKind", int.class), value);
	}

	@Override
	public void setmAppKindId(String value) {
		methodInvokeForVoid(getMethod("setmAppKindId", String.class), value);
	}

	@Override
	public void setmAppMark(String value) {
		methodInvokeForVoid(getMethod("setmAppMark", String.class), value);
	}

	@Override
	public void setmAppMarkName(String value) {
		methodInvokeForVoid(getMethod("setmAppMarkName", String.class), value);
	}

	@Override
	public void setmMarketAppId(int value) {
		// Same pattern as the other int setters: the value is boxed, resolved against an int
		// parameter and unboxed by reflection.
		methodInvokeForVoid(getMethod("setmMarketAppId", int.class), value);
	}

	@Override
	public void setmMinsdkVersion(short value) {
		// The short is boxed to Short, and the lookup asks for short.class, so the wrapped setter
		// must take a short and not an int.
		methodInvokeForVoid(getMethod("setmMinsdkVersion", short.class), value);
	}

}
