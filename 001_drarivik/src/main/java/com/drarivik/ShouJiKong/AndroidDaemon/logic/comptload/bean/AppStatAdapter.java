/*
 * Exposes an untyped statistics bean through IAppStat, with each getter and setter calling a
 * same-named method by reflection via the inherited getMethod, methodInvokeForReturn and
 * methodInvokeForVoid. Getters here test only for null before casting. A missing method or failed
 * call therefore gives 0, 0L or null, but a non-null result of an unexpected type throws
 * ClassCastException from the getter itself. Setters box primitives and declare them with
 * Long.TYPE or Integer.TYPE, so target parameters must be primitive long or int.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

// Reads and writes an app usage statistics object by reflection.
public class AppStatAdapter extends BeanBaseAdapter
  implements IAppStat
{
  public AppStatAdapter(Object bean)
  {
    super(bean);
  }

  public long getBeginTime()
  {
    Method method = getMethod("getBeginTime", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    // Null, from a missing method, a failed call or a null return, gives 0L; any non-null value is
    // cast straight to Long.
    if (value != null)
      return ((Long)value).longValue();
    return 0L;
  }

  public String getName()
  {
    Method method = getMethod("getName", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return (String)value;
    return null;
  }

  public String getPackageName()
  {
    Method method = getMethod("getPackageName", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return (String)value;
    return null;
  }

  public long getRunDate()
  {
    Method method = getMethod("getRunDate", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Long)value).longValue();
    return 0L;
  }

  public long getRunOneTime()
  {
    Method method = getMethod("getRunOneTime", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Long)value).longValue();
    return 0L;
  }

  public int getRunTimes()
  {
    Method method = getMethod("getRunTimes", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    // runTimes is the only int value in this bean, so the cast is to Integer; a Long result such
    // as 3L would throw ClassCastException here.
    if (value != null)
      return ((Integer)value).intValue();
    return 0;
  }

  public long getTotalTime()
  {
    Method method = getMethod("getTotalTime", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if (value != null)
      return ((Long)value).longValue();
    return 0L;
  }

  public String getVerCode()
  {
    Method method = getMethod("getVerCode", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    // The version code is carried as a String here, unlike the long returned by AppActionAdapter's
    // getVersionCode.
    if (value != null)
      return (String)value;
    return null;
  }

  public void setBeginTime(long beginTime)
  {
    Method method = getMethod("setBeginTime", new Class[] { Long.TYPE });
    methodInvokeForVoid(method, new Object[] { Long.valueOf(beginTime) });
  }

  public void setName(String name)
  {
    Method method = getMethod("setName", new Class[] { String.class });
    methodInvokeForVoid(method, new Object[] { name });
  }

  public void setPackageName(String packageName)
  {
    Method method = getMethod("setPackageName", new Class[] { String.class });
    methodInvokeForVoid(method, new Object[] { packageName });
  }

  public void setRunDate(long runDate)
  {
    Method method = getMethod("setRunDate", new Class[] { Long.TYPE });
    methodInvokeForVoid(method, new Object[] { Long.valueOf(runDate) });
  }

  public void setRunOneTime(long runOneTime)
  {
    Method method = getMethod("setRunOneTime", new Class[] { Long.TYPE });
    methodInvokeForVoid(method, new Object[] { Long.valueOf(runOneTime) });
  }

  public void setRunTimes(int runTimes)
  {
    // Integer.TYPE requires the target's setRunTimes to take a primitive int; a method declared
    // with Integer would not be found and the call would silently do nothing.
    Method method = getMethod("setRunTimes", new Class[] { Integer.TYPE });
    methodInvokeForVoid(method, new Object[] { Integer.valueOf(runTimes) });
  }

  public void setTotalTime(long totalTime)
  {
    Method method = getMethod("setTotalTime", new Class[] { Long.TYPE });
    methodInvokeForVoid(method, new Object[] { Long.valueOf(totalTime) });
  }

  public void setVerCode(String verCode)
  {
    Method method = getMethod("setVerCode", new Class[] { String.class });
    methodInvokeForVoid(method, new Object[] { verCode });
  }
}
