/*
 * Queues a request to a URL with string parameters and returns a handle; the response text or an
 * error string arrives through CallBack.
 */
package com.quavitia.plane2.net;

import com.quavitia.plane2.net.bean.RequestHandle;

import java.util.HashMap;

public interface IRequestEngine {
	public <T> RequestHandle addTask(String url,
			HashMap<String, String> params, final CallBack<String> callback2);
	public abstract class CallBack<T>
	{
		public abstract void onSuccess(T t);
		public abstract void onErrorResponse(String errString);
	}
}
