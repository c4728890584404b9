/*
 * Posts a request, optionally with files, and parses the reply into one object of the requested
 * class. A transport failure calls back at once with null. Otherwise the JSON's result object
 * becomes the reported result, and code 5 sends a logged-in user to the login screen. The payload
 * comes from entity, or from option when entity is absent or null.
 */
package com.jalvera.port.http;

import android.util.Log;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.Result;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.http.HTTPUtil;
import com.jalvera.util.json.JSONUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityHTTPUtils {
	private static <T> boolean processNoServerResponse(Result r,
			IEntityCallBack<T> callable) throws Exception {
		if (callable == null) {
			callable = IEntityCallBack.ENPTY;
		}
		if (!r.isSucc()) {
			callable.callback(r, null);
			return true;
		}
		return false;
	}

	private static <T> void processServerResult(IEntityCallBack<T> callable,
			Result r, String entity, Class<T> objClass) throws Exception,
			JSONException {
		if (!processNoServerResponse(r, callable)) {
			T rs = null;
			try {
				JSONObject jo = JSONUtil.getJsonObject(entity);
				r = JSONUtil.fromJson(jo.getJSONObject("result"), Result.class);
				if (5 == r.getResultCode()) {// 已登录用户返回登录页
					if (GlobalConfig.isLogin()) {
						JalveraApplication.goLogin();
					}
				}
				// A payload that cannot be mapped leaves the object null but keeps the server's
				// result; the error is logged only when that result claimed success.
				try {
					if (jo.has("entity") && !jo.isNull("entity")) {
						rs = JSONUtil.fromJson(jo.getJSONObject("entity"),
								objClass);
					} else if (jo.has("option") && !jo.isNull("option")) {
						rs = JSONUtil.fromJson(jo.getJSONObject("option"),
								objClass);
					}
				} catch (Exception e) {
					if (r.isSucc()) {
						Log.e("e", e.getMessage());
					}
				}
			} catch (Exception e) {
				// Unreadable JSON or a missing result object reports an invalid server reply.
				r = Result.R_INVALID_SERVER;
			}
			callable.callback(r, rs);
		}
	}

	static <T> void postAndParse(String path, String[] paras,
			final IEntityCallBack<T> callback, final Class<T> entityClass) {
		HTTPUtil.post(path, paras, new IEntityCallBack<String>() {
			@Override
			public void callback(Result r, String entity) throws Exception {
				processServerResult(callback, r, entity, entityClass);
			}
		});
	}

	static <T> void postAndParse(String path, String[] paras,
			final IEntityCallBack<T> callback, final Class<T> entityClass,
			Map<String, File> fm) {
		HTTPUtil.post(path, paras, new IEntityCallBack<String>() {
			@Override
			public void callback(Result r, String entity) throws Exception {
				processServerResult(callback, r, entity, entityClass);
			}
		}, fm);
	}
}
