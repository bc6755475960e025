/*
 * Implements IAppUpgradeInvoke by handing each call to a separately supplied class object and
 * instance through Java reflection. Every public method takes the same path. getMethod resolves a
 * method declared on the stored class by name and exact parameter types. methodInvokeForReturn or
 * methodInvokeForVoid then invokes it on the stored instance, and the caller unboxes or wraps the
 * result. The two fields set in the constructor are the only state. When either is null, or a
 * lookup or invocation fails, calls do nothing and getters fall back to fixed defaults: 0, false,
 * null, or the largest int. Nothing is cached, so each call repeats the lookup.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IScanAppResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

// Forwards every call by reflection to an instance of a dynamically loaded class.
public class AppUpgradeInvokeAdapter
  implements IAppUpgradeInvoke
{
  private static final String TAG = "AppUpgradeInvokeAdapter";
  /**
   * Class on which getMethod looks up methods; only methods declared directly on it are found,
   * since getDeclaredMethod skips inherited ones.
   */
  private Class<?> mAppUpgradeInvokeClass = null;
  /**
   * Receiver of every reflective call; it must be an instance of mAppUpgradeInvokeClass, otherwise
   * invoke raises IllegalArgumentException, which is logged and treated as a failure.
   */
  private Object instance = null;

  /**
   * Either argument may be null; then every method below is a no-op and each getter returns its
   * default.
   */
  public AppUpgradeInvokeAdapter(Class<?> invokeClass, Object invokeInstance)
  {
    this.mAppUpgradeInvokeClass = invokeClass;
    this.instance = invokeInstance;
  }

  // Returns null when the name is empty, nothing is loaded, or no such method exists.
  private Method getMethod(String name, Class[] parameterTypes)
  {
    if ((name == null) || (name.length() <= 0) || (this.mAppUpgradeInvokeClass == null) || (this.instance == null))
      return null;
    try
    {
      // Parameter types must match the declaration exactly: Object.class matches only a parameter
      // declared as Object, and Boolean.TYPE only a primitive boolean. A SecurityException from
      // this lookup is not caught here and propagates to the caller.
      Method method = this.mAppUpgradeInvokeClass.getDeclaredMethod(name, parameterTypes);
      return method;
    }
    catch (NoSuchMethodException e)
    {
    }
    // Reached when the method is missing; this case is not logged, unlike invocation failures, so
    // a misspelled name only shows as default results.
    return null;
  }

  private Object methodInvokeForReturn(Method method, Object[] args)
  {
    if ((method == null) || (this.instance == null))
      return null;
    try
    {
      // Primitive results come back boxed (int as Integer, boolean as Boolean), which is why
      // callers unbox them. A void target method yields null here, as does any caught failure, so
      // callers cannot tell the two apart.
      Object result = method.invoke(this.instance, args);
      return result;
    }
    catch (IllegalArgumentException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (IllegalAccessException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (InvocationTargetException e)
    {
      // Wraps an exception thrown inside the target method; the wrapper is logged, with the
      // original exception as its cause.
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (SecurityException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (Exception e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    return null;
  }

  /**
   * Same guards and logging as methodInvokeForReturn, but any return value is discarded.
   */
  private void methodInvokeForVoid(Method method, Object[] args)
  {
    if ((method == null) || (this.instance == null))
      return;
    try
    {
      method.invoke(this.instance, args);
    }
    catch (IllegalArgumentException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (IllegalAccessException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (InvocationTargetException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (SecurityException e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
    catch (Exception e)
    {
      Logger.error("AppUpgradeInvokeAdapter", e);
    }
  }

  public int checkBean(IScanAppResult scanResult, IAppUpgradeBean bean, boolean flag)
  {
    // The target must declare both bean parameters as Object; they receive the interface objects
    // given here, without unwrapping.
    Method method = getMethod("checkBean", new Class[] { Object.class, Object.class, Boolean.TYPE });
    Object value = methodInvokeForReturn(method, new Object[] { scanResult, bean, Boolean.valueOf(flag) });
    // Null means the call did not happen or failed, so 0 is returned; a caller cannot distinguish
    // that from a real result of 0.
    if (value != null)
      return ((Integer)value).intValue();
    return 0;
  }

  public IAppUpgradeBean getApp(String packageName)
  {
    Method method = getMethod("getApp", new Class[] { String.class });
    Object value = methodInvokeForReturn(method, new Object[] { packageName });
    // The raw result is wrapped in AppUpgradeBeanAdapter so callers use it as an IAppUpgradeBean;
    // a null result stays null.
    if (value != null)
      return new AppUpgradeBeanAdapter(value);
    return null;
  }

  public boolean getIsNotifyUpdateApp()
  {
    Method method = getMethod("getIsNotifyUpdateApp", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Boolean)value).booleanValue();
    return false;
  }

  public boolean getIsRunning()
  {
    Method method = getMethod("getIsRunning", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Boolean)value).booleanValue();
    return false;
  }

  public int getVersion()
  {
    Method method = getMethod("getVersion", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Integer)value).intValue();
    return 0;
  }

  /**
   * Returns false both when the target's init reports failure and when it cannot be found or
   * called.
   */
  public boolean init()
  {
    Method method = getMethod("init", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Boolean)value).booleanValue();
    return false;
  }

  public boolean isHasApp(String packageName)
  {
    Method method = getMethod("isHasApp", new Class[] { String.class });
    Object value = methodInvokeForReturn(method, new Object[] { packageName });
    if (value != null)
      return ((Boolean)value).booleanValue();
    return false;
  }

  public boolean isSuperStarApp(String packageName)
  {
    Method method = getMethod("isSuperStarApp", new Class[] { String.class });
    Object value = methodInvokeForReturn(method, new Object[] { packageName });
    if (value != null)
      return ((Boolean)value).booleanValue();
    return false;
  }

  public void loadData(int type, boolean flag)
  {
    // Integer.TYPE and Boolean.TYPE match primitive int and boolean parameters; invoke unboxes the
    // boxed values passed here.
    Method method = getMethod("loadData", new Class[] { Integer.TYPE, Boolean.TYPE });
    methodInvokeForVoid(method, new Object[] { Integer.valueOf(type), Boolean.valueOf(flag) });
  }

  public void onResult(boolean success, ArrayList<? extends ArrayList<? extends IScanAppResult>> scanResults, ArrayList<? extends IAppUpgradeBean> upgradeBeans)
  {
    // Because of erasure, ArrayList.class matches whatever generic ArrayList the target declares;
    // element types are not checked at this point.
    Method method = getMethod("onResult", new Class[] { Boolean.TYPE, ArrayList.class, ArrayList.class });
    methodInvokeForVoid(method, new Object[] { Boolean.valueOf(success), scanResults, upgradeBeans });
  }

  public void putApp(String packageName, IAppUpgradeBean bean)
  {
    Method method = getMethod("putApp", new Class[] { String.class, Object.class });
    methodInvokeForVoid(method, new Object[] { packageName, bean });
  }

  public void removeApp(String packageName)
  {
    Method method = getMethod("removeApp", new Class[] { String.class });
    methodInvokeForVoid(method, new Object[] { packageName });
  }

  public void saveUpgradeNumToDB(ArrayList<? extends IAppUpgradeBean> upgradeBeans, int num, boolean flag)
  {
    Method method = getMethod("saveUpgradeNumToDB", new Class[] { ArrayList.class, Integer.TYPE, Boolean.TYPE });
    methodInvokeForVoid(method, new Object[] { upgradeBeans, Integer.valueOf(num), Boolean.valueOf(flag) });
  }

  public void setAlarmUpdateReceiverIter(IAlarmUpdateReceiverCallback callback)
  {
    // Each callback setter looks the target method up with an Object parameter and passes the
    // callback object unchanged, so the target must declare that parameter as Object.
    Method method = getMethod("setAlarmUpdateReceiverIter", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setApkCheckMd5CallbackIter(IApkCheckMd5Callback callback)
  {
    Method method = getMethod("setApkCheckMd5CallbackIter", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setAppListPCA(int value)
  {
    Method method = getMethod("setAppListPCA", new Class[] { Integer.TYPE });
    methodInvokeForVoid(method, new Object[] { Integer.valueOf(value) });
  }

  public void setAppUpgradeCallback(IAppUpgradeCallback callback)
  {
    Method method = getMethod("setAppUpgradeCallback", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setAppUpgradeNetDataIter(IAppUpgradeNetDataCallback callback)
  {
    Method method = getMethod("setAppUpgradeNetDataIter", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setAppUpgradePopCallback(IAppUpgradePopCallback callback)
  {
    Method method = getMethod("setAppUpgradePopCallback", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setCallbackVersion(ICallbackVersion callbackVersion)
  {
    Method method = getMethod("setCallbackVersion", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callbackVersion });
  }

  public void setContext(Context context)
  {
    // Unlike the callback setters, this lookup uses Context.class, so the target must declare a
    // Context parameter.
    Method method = getMethod("setContext", new Class[] { Context.class });
    methodInvokeForVoid(method, new Object[] { context });
  }

  public void setDbDataIter(IDdDataCallback callback)
  {
    Method method = getMethod("setDbDataIter", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setInitUpgradeUpdateTime()
  {
    Method method = getMethod("setInitUpgradeUpdateTime", new Class[0]);
    methodInvokeForVoid(method, new Object[0]);
  }

  public void setIsNotifyUpdateApp()
  {
    Method method = getMethod("setIsNotifyUpdateApp", new Class[0]);
    methodInvokeForVoid(method, new Object[0]);
  }

  public void setLastClickUpdAllAppTime()
  {
    Method method = getMethod("setLastClickUpdAllAppTime", new Class[0]);
    methodInvokeForVoid(method, new Object[0]);
  }

  public void setLogIter(ILogCallback callback)
  {
    Method method = getMethod("setLogIter", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setNetWorkStateIter(INetWorkStateCallback callback)
  {
    Method method = getMethod("setNetWorkStateIter", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public void setReported()
  {
    Method method = getMethod("setReported", new Class[0]);
    methodInvokeForVoid(method, new Object[0]);
  }

  public void setSuperAppPCA(int value)
  {
    Method method = getMethod("setSuperAppPCA", new Class[] { Integer.TYPE });
    methodInvokeForVoid(method, new Object[] { Integer.valueOf(value) });
  }

  public void setUiHandleCallback(IUiHandleCallback callback)
  {
    Method method = getMethod("setUiHandleCallback", new Class[] { Object.class });
    methodInvokeForVoid(method, new Object[] { callback });
  }

  public ArrayList<Object> sortUpgradeList(ArrayList<? extends IAppUpgradeBean> upgradeBeans, boolean flag)
  {
    Method method = getMethod("sortUpgradeList", new Class[] { ArrayList.class, Boolean.TYPE });
    Object value = methodInvokeForReturn(method, new Object[] { upgradeBeans, Boolean.valueOf(flag) });
    // The returned object is cast to a raw ArrayList without element checks; null is returned when
    // the call failed.
    if (value != null)
      return (ArrayList)value;
    return null;
  }

  public int supportedMinCallbackVersion()
  {
    Method method = getMethod("supportedMinCallbackVersion", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Integer)value).intValue();
    // 2147483647 is Integer.MAX_VALUE, so on failure the reported minimum is higher than any int
    // version. A check such as version >= supportedMinCallbackVersion() then fails for every
    // version.
    return 2147483647;
  }

  public void unInit()
  {
    // Like every void call here, a failure in unInit is only logged; the caller gets no signal.
    Method method = getMethod("unInit", new Class[0]);
    methodInvokeForVoid(method, new Object[0]);
  }
}
