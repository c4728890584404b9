/*
 * Sends and fetches chat messages: text and image submissions share one endpoint, history is
 * fetched relative to a date in either direction, and an unread check turns a status-only reply
 * into a boolean.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.system.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IMHttpModule {
	public void submit(String content, final IEntityCallBack<IMMessage> callback) {
		EntityHTTPUtils.postAndParse("/im/im/sendMsg_client", new String[] {
				"content", content }, callback, IMMessage.class);
	}

	public void submit(File img, final IEntityCallBack<IMMessage> callback) {
		Map<String, File> map = new HashMap<String, File>();
		// The image is sent as the file keyed img, with no other form fields.
		map.put("img", img);
		EntityHTTPUtils.postAndParse("/im/im/sendMsg_client", null, callback,
				IMMessage.class, map);
	}

	public void queryNew(String date, final IListResultCallBack<IMMessage> callback) {
		// Differs from queryOld only in sending direction 0 instead of 1.
		ListHTTPUtils.postAndParse("/im/im/getMsg", new String[] { "adddate",
				date, "direction", "0" }, callback, IMMessage.class);
	}

	public void queryOld(String date, final IListResultCallBack<IMMessage> callback) {
		ListHTTPUtils.postAndParse("/im/im/getMsg", new String[] { "adddate",
				date, "direction", "1" }, callback, IMMessage.class);
	}

	public void hasUnreadIM(final IEntityCallBack<Boolean> callback) {
		InvokeHTTPUtils.postAndParse("/im/im/hasUnReadMsg", null,
				new IInvokeCallBack() {
					@Override
					public void callback(Result r) throws Exception {
						// The callback always receives success: a result message other than "0"
						// means unread messages exist, and a failed call reads as none.
						if (r.isSucc()) {
							callback.callback(Result.R_SUCC, !"0".equals(r
									.getResultMessage()));
						} else {
							callback.callback(Result.R_SUCC, false);
						}
					}
				});
	}
}
