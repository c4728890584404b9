/*
 * Posts a request and parses the reply into a list. A transport failure reaches the callback at
 * once with a null list; otherwise the JSON's result object replaces the transport result and each
 * element of rows is mapped to the target class.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.Result;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.http.HTTPUtil;
import com.jalvera.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectListHTTPUtils {
	private static <T> boolean processNoServerResponse(Result r,
	                                                   IListResultCallBack<T> callable) throws Exception {
		// A null callback is swapped for the empty one so that a failed request still has
		// somewhere to report.
		if (callable == null) {
			callable = IListResultCallBack.ENPTY;
		}
		if (!r.isSucc()) {
			callable.callback(r, null);
			return true;
		}
		return false;
	}

	private static <T> void processServerResult(IListResultCallBack<T> callable,
	                                            Result r, String entity, Class<T> objClass) throws Exception,
			JSONException {
		if (!processNoServerResponse(r, callable)) {
			List<T> rs = null;
			try {
				JSONObject jo = JSONUtil.getJsonObject(entity);
				r = JSONUtil.fromJson(jo.getJSONObject("result"), Result.class);
				// Result code 5 sends a logged-in user back to the login screen; the callback
				// still runs afterwards.
				if (5 == r.getResultCode()) {// 已登录用户返回登录页
					if (GlobalConfig.isLogin()) {
						JalveraApplication.goLogin();
					}
				}
				rs = new ArrayList<T>();
				if (jo.has("rows") && !jo.isNull("rows")) {
					JSONArray list = jo.getJSONArray("rows");
					for (int index = 0; index < list.length(); index++) {
						rs.add(JSONUtil.fromJson(list.getJSONObject(index)
								.toString(), objClass));
					}
				}
			} catch (Exception e) {
				// Any parse error reports an invalid server reply; the list is null if the error
				// came before it was created, or else holds the rows mapped so far.
				r = Result.R_INVALID_SERVER;
			}
			callable.callback(r, rs);
		}
	}

	static <T> void postAndParse(String path, String[] paras,
			final IListResultCallBack<T> callback, final Class<T> entityClass) {
		HTTPUtil.post(path, paras, new IEntityCallBack<String>() {
			@Override
			public void callback(Result r, String entity) throws Exception {
				processServerResult(callback, r, entity, entityClass);
			}
		});
	}
}
