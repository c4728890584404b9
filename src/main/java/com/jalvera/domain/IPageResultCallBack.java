/*
 * Callback that receives a Result and one PageResult page; ENPTY is a raw no-op instance.
 */
package com.jalvera.domain;

/**
 * 分页结果回调
 */
public interface IPageResultCallBack<T> {
	@SuppressWarnings("rawtypes")
	IPageResultCallBack ENPTY = new IPageResultCallBack() {
		@Override
		public void callback(Result r, PageResult page) throws Exception {
		}
	};

	void callback(Result r, PageResult<T> page) throws Exception;
}
