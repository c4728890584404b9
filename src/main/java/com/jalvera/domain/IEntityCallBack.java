/*
 * Callback that receives a call's Result and its entity; ENPTY is a raw no-op instance.
 */
package com.jalvera.domain;

/**
 * 实体结果回调
 */
public interface IEntityCallBack<T> {
	@SuppressWarnings("rawtypes")
	IEntityCallBack ENPTY = new IEntityCallBack() {
		@Override
		public void callback(Result r, Object entity) throws Exception {
		}
	};

	void callback(Result r, T entity) throws Exception;
}
