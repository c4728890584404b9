/*
 * Callback for calls that return only a Result; ENPTY does nothing.
 */
package com.jalvera.domain;

/**
 * 调用结果回调
 */
public interface IInvokeCallBack {
	IInvokeCallBack ENPTY = new IInvokeCallBack() {
		@Override
		public void callback(Result r) throws Exception {
		}
	};

	void callback(Result r) throws Exception;
}
