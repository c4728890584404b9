/*
 * Posts a request whose reply carries only a result status, optionally with files, and hands that
 * status to an IInvokeCallBack. A transport failure is passed on as is. Otherwise the JSON's
 * result object replaces it, code 5 sends a logged-in user to the login screen, and unreadable
 * JSON becomes an invalid-server result.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.Result;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConfig;
import com.jalvera.util.http.HTTPUtil;
import com.jalvera.util.json.JSONUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvokeHTTPUtils {
	private static <T> boolean processNoServerResponse(Result r,
			IInvokeCallBack callable) throws Exception {
		// A null callback becomes the empty one so that the failure report has a target.
		if (callable == null) {
			callable = IInvokeCallBack.ENPTY;
		}
		if (!r.isSucc()) {
			callable.callback(r);
			return true;
		}
		return false;
	}

	private static <T> void processServerInvokeResult(IInvokeCallBack callable,
			Result r, String entity) throws Exception, JSONException {
		if (!processNoServerResponse(r, callable)) {
			try {
				JSONObject jo = JSONUtil.getJsonObject(entity);
				r = JSONUtil.fromJson(jo.getJSONObject("result"), Result.class);
				if (5 == r.getResultCode()) {// 已登录用户返回登录页
					if (GlobalConfig.isLogin()) {
						JalveraApplication.goLogin();
					}
				}
			} catch (Exception e) {
				r = Result.R_INVALID_SERVER;
			}
			callable.callback(r);
		}
	}

	static <T> void postAndParse(String path, String[] paras,
			final IInvokeCallBack callback) {
		// Passes a null file map, for requests without uploads.
		postAndParse(path, paras, callback, null);
	}

	/**
	 * 该接口支持提交图片
	 */
	static <T> void postAndParse(String path, String[] paras,
			final IInvokeCallBack callback, Map<String, File> f) {
		HTTPUtil.post(path, paras, new IEntityCallBack<String>() {
			@Override
			public void callback(Result r, String entity) throws Exception {
				processServerInvokeResult(callback, r, entity);
			}
		}, f);
	}
}
