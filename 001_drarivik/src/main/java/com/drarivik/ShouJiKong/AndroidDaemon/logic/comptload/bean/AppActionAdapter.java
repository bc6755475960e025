/*
 * Exposes an untyped bean object through IAppAction. Each getter and setter looks up a same-named
 * method with getMethod and calls it with methodInvokeForReturn or methodInvokeForVoid, both
 * inherited from BeanBaseAdapter. Getters test the returned value with instanceof, so a null or
 * differently typed result gives 0, 0L, false or null instead of a cast failure. Setters box
 * primitive arguments but declare them with the primitive TYPE classes, so lookups match primitive
 * parameters on the target.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

// Reads and writes an app action object by reflection.
public class AppActionAdapter extends BeanBaseAdapter
  implements IAppAction
{
  /**
   * The bean goes to the BeanBaseAdapter constructor; every call below works through that base
   * class.
   */
  public AppActionAdapter(Object bean)
  {
    super(bean);
  }

  public int getAction()
  {
    Method method = getMethod("getAction", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    // Only a boxed Integer passes this test; a Long or Short result, or a failed call, yields 0.
    if ((value instanceof Integer))
      return ((Integer)value).intValue();
    return 0;
  }

  public String getActiveDate()
  {
    Method method = getMethod("getActiveDate", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if ((value instanceof String))
      return (String)value;
    return null;
  }

  public long getActiveTime()
  {
    Method method = getMethod("getActiveTime", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    // Only a boxed Long passes; if the target returned an Integer, for example 5, the test fails
    // and 0L is returned even though the time is nonzero.
    if ((value instanceof Long))
      return ((Long)value).longValue();
    return 0L;
  }

  public String getName()
  {
    Method method = getMethod("getName", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if ((value instanceof String))
      return (String)value;
    return null;
  }

  public String getPackageName()
  {
    Method method = getMethod("getPackageName", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if ((value instanceof String))
      return (String)value;
    return null;
  }

  public long getVersionCode()
  {
    Method method = getMethod("getVersionCode", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    if ((value instanceof Long))
      return ((Long)value).longValue();
    return 0L;
  }

  public boolean isSjkAction()
  {
    Method method = getMethod("isSjkAction", new Class[0]);
    Object value = methodInvokeForReturn(method, new Object[0]);
    // A missing method or failed call reads as false, the same as a real false.
    if ((value instanceof Boolean))
      return ((Boolean)value).booleanValue();
    return false;
  }

  public void setAction(int action)
  {
    Method method = getMethod("setAction", new Class[] { Integer.TYPE });
    methodInvokeForVoid(method, new Object[] { Integer.valueOf(action) });
  }

  public void setActiveDate(String activeDate)
  {
    Method method = getMethod("setActiveDate", new Class[] { String.class });
    methodInvokeForVoid(method, new Object[] { activeDate });
  }

  public void setActiveTime(long activeTime)
  {
    Method method = getMethod("setActiveTime", new Class[] { Long.TYPE });
    // Long.TYPE matches a parameter declared as primitive long, not Long; Long.valueOf boxes the
    // value for invoke, which unboxes it again.
    methodInvokeForVoid(method, new Object[] { Long.valueOf(activeTime) });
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

  public void setSjkAction(boolean sjkAction)
  {
    Method method = getMethod("setSjkAction", new Class[] { Boolean.TYPE });
    methodInvokeForVoid(method, new Object[] { Boolean.valueOf(sjkAction) });
  }

  public void setVersionCode(long versionCode)
  {
    Method method = getMethod("setVersionCode", new Class[] { Long.TYPE });
    methodInvokeForVoid(method, new Object[] { Long.valueOf(versionCode) });
  }
}
