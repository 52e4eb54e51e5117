/*
 * Holds an optional callback to run later: setCallBack stores it and returns this for chaining,
 * and run() calls it only when one is set.
 */
package com.quavitia.plane2.eventbus;

/**
 * 当没有网的时候先缓存这个请求
 */
public class CachePlane2stCheckPriceRequestEvent {

	private CallBack callBack;

	public CallBack getCallBack() {
		return callBack;
	}

	public void run() {
		if (callBack != null) {
			callBack.run();
		}
	}

	public CachePlane2stCheckPriceRequestEvent setCallBack(CallBack task) {
		this.callBack = task;
		return this;
	}

	public static interface CallBack {
		public void run();
	}
}
