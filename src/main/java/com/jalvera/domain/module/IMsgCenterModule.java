package com.jalvera.domain.module;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.entity.system.Message;

import java.util.Map;

/**
 * Message center. The switch map and the unread-count map are keyed by message type, the same int
 * that query and setMsgSwitch take. query pages through pageNo.
 */
public interface IMsgCenterModule {

	/**
	 * 获取开关设置
	 *
	 * @param callBack
	 */
	public void getMsgSwitch(IEntityCallBack<Map<Integer, Boolean>> callBack);

	/**
	 * 查询消息列表
	 * @param type 消息类型
	 * @param pageNo 页码
	 * @param callBack
	 */
	public void query(int type, int pageNo, IPageResultCallBack<Message> callBack);

	/**
	 * 获取未读消息数
	 * @param callBack key 消息类型
	 * 				   value 消息数量
	 */
	public void getUnReadMsgCount(IEntityCallBack<Map<Integer,Integer>> callBack);

	/**
	 * 消息提醒开关设置
	 *
	 * @param type
	 * @param enable
	 * @param callBack
	 */
	public void setMsgSwitch(int type, boolean enable, IInvokeCallBack callBack);

}
