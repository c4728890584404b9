/*
 * Adapts the alert-message endpoints to the IAlertMessageModule callbacks. Each method posts
 * through the page, list or entity helper and reshapes the parsed reply into what the caller asked
 * for: either a plain list of messages or a yes/no answer about unread messages or alarms.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.PageResult;
import com.jalvera.domain.Result;
import com.jalvera.domain.constant.MsgContants;
import com.jalvera.domain.entity.AlertMessage;
import com.jalvera.domain.entity.MsgListCount;
import com.jalvera.domain.module.IAlertMessageModule;
import com.jalvera.util.GlobalConstants;

import java.util.List;

public class AlertMessageHttpModule implements IAlertMessageModule {
	@Override
	public void listAlertMessage(int pageNo, int type,
			final IListResultCallBack<AlertMessage> callBack) {
		// Pages hold 20 messages; on failure the caller gets the server result with a null list
		// instead of a page.
		PageHTTPUtils.postAndParse("/msg/msgList/getListByType",
				new String[] { "type", String.valueOf(type), "pageSize", "20",
						"pageIndex", String.valueOf(pageNo) },
				new IPageResultCallBack<AlertMessage>() {
					@Override
					public void callback(Result r, PageResult<AlertMessage> page)
							throws Exception {
						if (r.isSucc()) {
							callBack.callback(r, page.getEntityList());
						} else {
							callBack.callback(r, null);
						}
					}
				}, AlertMessage.class);
	}

	@Override
	public void hasUnreadMessage(final IEntityCallBack<Boolean> callback) {
		ListHTTPUtils.postAndParse("/msg/msgList/queryCount", new String[] {
				"conditionCode", GlobalConstants.SYS_PHONEID },
				new IListResultCallBack<MsgListCount>() {
					@Override
					public void callback(Result r, List<MsgListCount> list)
							throws Exception {
						// The answer stays false on a failed call or a null list, but the real
						// result is still passed on; the scan stops at the first accepted type
						// with a positive count.
						boolean hasMsg = false;
						if (r.isSucc() && list != null) {
							for (MsgListCount m : list) {
								if (MsgContants.isMsgType(m.getMsgType())) {
									if (m.getMsgCount() > 0) {
										hasMsg = true;
										break;
									}
								}
							}
						}
						callback.callback(r, hasMsg);
					}
				}, MsgListCount.class);
	}

	@Override
	public void hasUnreadMessage(final int type,
			final IEntityCallBack<Boolean> callback) {
		ListHTTPUtils.postAndParse("/msg/msgList/queryCount", new String[] {
				"conditionCode", GlobalConstants.SYS_PHONEID },
				new IListResultCallBack<MsgListCount>() {
					@Override
					public void callback(Result r, List<MsgListCount> list)
							throws Exception {
						boolean hasMsg = false;
						if (r.isSucc() && list != null) {
							for (MsgListCount m : list) {
								// Same scan as the overload above, except that
								// MsgContants.isMsgType also checks each entry against the
								// requested type.
								if (MsgContants.isMsgType(m.getMsgType(), type)) {
									if (m.getMsgCount() > 0) {
										hasMsg = true;
										break;
									}
								}
							}
						}
						callback.callback(r, hasMsg);
					}
				}, MsgListCount.class);
	}

	@Override
	public void hasAlarm(int vehicleID, final IEntityCallBack<Boolean> callBack) {
		EntityHTTPUtils.postAndParse("/basic/car/queryVehicleLatestAlarm",
				new String[] { "vehicleID", String.valueOf(vehicleID) },
				new IEntityCallBack<LAlarm>() {
					@Override
					public void callback(Result r, LAlarm entity)
							throws Exception {
						// A missing alarm, or an alarm ID of zero or below, means no alarm.
						callBack.callback(r,
								entity != null && entity.getAlarmID() > 0);
					}
				}, LAlarm.class);
	}
}
