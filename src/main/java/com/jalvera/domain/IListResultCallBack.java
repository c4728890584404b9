/*
 * Callback that receives a Result and a list of entities; ENPTY is a raw no-op instance that
 * ignores both.
 */
package com.jalvera.domain;

import java.util.List;

/**
 * 列表结果回调
 */
public interface IListResultCallBack<T> {
	@SuppressWarnings("rawtypes")
	IListResultCallBack ENPTY = new IListResultCallBack() {
		@Override
		public void callback(Result r, List list) throws Exception {
		}
	};

	void callback(Result r, List<T> list) throws Exception;
}
