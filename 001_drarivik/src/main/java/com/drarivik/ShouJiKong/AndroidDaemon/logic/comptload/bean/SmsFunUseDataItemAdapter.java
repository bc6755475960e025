/*
 * Exposes a bean through ISmsFunUseDataItem by reflection, reading and writing three int fields.
 * Each accessor resolves the bean's method by literal name through getMethod from BeanBaseAdapter
 * and then invokes it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean;

import java.lang.reflect.Method;

public class SmsFunUseDataItemAdapter extends BeanBaseAdapter implements ISmsFunUseDataItem {

	public SmsFunUseDataItemAdapter(Object bean) {
		super(bean);
	}
	
	@Override
	public int getmFunType() {
		Method method = getMethod("getmFunType");
        Object inv = methodInvokeForReturn(method);
        // A missing or non-Integer result reads as 0, the same fallback used by all three getters.
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public int getmTime() {
		Method method = getMethod("getmTime");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public int getmUseNum() {
		Method method = getMethod("getmUseNum");
        Object inv = methodInvokeForReturn(method);
        return inv instanceof Integer ? (Integer)inv : 0;
	}

	@Override
	public void setmFunType(int mFunType) {
		// The lookup asks for a primitive int parameter under the exact name setmFunType.
		Method method = getMethod("setmFunType", int.class);
        methodInvokeForVoid(method, mFunType);
	}

	@Override
	public void setmTime(int mTime) {
		Method method = getMethod("setmTime", int.class);
        methodInvokeForVoid(method, mTime);
	}

	@Override
	public void setmUseNum(int mUseNum) {
		Method method = getMethod("setmUseNum", int.class);
        // Nothing is returned, and this class keeps no copy of the value set.
        methodInvokeForVoid(method, mUseNum);
	}
	
}
