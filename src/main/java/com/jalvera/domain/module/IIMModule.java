package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.entity.system.IMMessage;

import java.io.File;

/**
 * Chat messages. queryOld and queryNew both take the time id that incremental loading starts from.
 * submit accepts either text or a picture file.
 */
public interface IIMModule {

	/**
	 * @param timeID 增量更新的起始时间id
	 * @param callBack
	 */
	public void queryOld(String timeID,IListResultCallBack<IMMessage> callBack);

	/**
	 * @param timeID 增量更新的起始时间id
	 * @param callBack
	 */
	public void queryNew(String timeID,IListResultCallBack<IMMessage> callBack);

	/**
	 * 提交消息
	 */
	public void submit(File pic,IEntityCallBack<IMMessage> callback);

	/**
	 * 提交消息
	 * @param message
	 * @param callback
	 */
	public void submit(String message,IEntityCallBack<IMMessage> callback);

	/**
	 * 查询是否有未读消息
	 * @param callback
	 */
	public void hasUnreadIM(IEntityCallBack<Boolean> callback);

}
