/*
 * Does the same as the list helper, but for paged replies. postAndParse gives HTTPUtil a string
 * callback, and processServerResult reports failed requests through processNoServerResponse.
 * Otherwise it reads "result", opens login on code 5, and builds a PageResult whose entity list is
 * converted with the given class.
 */
package com.jalvera.port.http;

import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IPageResultCallBack;
import com.jalvera.domain.PageResult;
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

/**
 * 分页相关操作 封装，用于统一处理服务器端等意外返回信息
 */
public class PageHTTPUtils {

	/**
	 * 处理无效服务器结果
	 * 
	 * @param r
	 * @param callable
	 * @return 如果是无效返回则true
	 * @throws Exception
	 */
	private static <T> boolean processNoServerResponse(Result r, IPageResultCallBack<T> callable) throws Exception {
		boolean isInvalid = false;
		if (callable == null) {
			callable = IPageResultCallBack.ENPTY;
		}
		if (!r.isSucc()) {// @see HttpUtil中各种异常情况
			callable.callback(r, null);
			isInvalid = true;
		}
		return isInvalid;
	}

	/**
	 * 处理服务器结果
	 * 
	 * <p/>
	 * 正常json返回体结构 {"pageResult":{"pageIndex":1,"pageSize":20,"rowCount":3,"entityList":[]} ,"result":
	 * {"resultCode":0,"resultInfo":"账号未登录，请先登录。"}}
	 * </p>
	 * 
	 * @param callable
	 * @param r
	 * @param entity
	 * @throws Exception
	 */
	private static <T> void processServerResult(IPageResultCallBack<T> callable, Result r, String entity, Class<T> objClass) throws Exception,
			JSONException {
		if (callable == null) {
			callable = IPageResultCallBack.ENPTY;
		}
		if (processNoServerResponse(r, callable)) {
			return;
		}

		PageResult<T> ps = null;
		try {
			JSONObject jo = JSONUtil.getJsonObject(entity);
			// r now holds the server's result. Code 5 redirects only while GlobalConfig.isLogin()
			// is true, and parsing continues afterwards.
			r = JSONUtil.fromJson(jo.getJSONObject("result"), Result.class);
			// 5：账号未登录
			if (5 == r.getResultCode()) {
				// 跳转至登录页
				if (GlobalConfig.isLogin()) {
					JalveraApplication.goLogin();
				}
			}
			// Without a non-null "pageResult" the callback gets a null page, even when r reports
			// success.
			if (jo.has("pageResult") && !jo.isNull("pageResult")) {
				// PageResult.class carries no element type, so each entityList item is converted
				// again with objClass and the typed list replaces the page's list. A null
				// entityList leaves whatever fromJson produced.
				ps = JSONUtil.fromJson(jo.getJSONObject("pageResult"), PageResult.class);
				List<T> rs = new ArrayList<T>();
				if (!jo.getJSONObject("pageResult").isNull("entityList")) {
					JSONArray list = jo.getJSONObject("pageResult").getJSONArray("entityList");
					if (list != null) {
						for (int index = 0; index < list.length(); index++) {
							rs.add(JSONUtil.fromJson(list.getJSONObject(index).toString(), objClass));
						}
					}
					ps.setEntityList(rs);
				}

			}
		} catch (Exception e) {
			// On any parse failure r becomes Result.R_INVALID_SERVER; ps is already set if the
			// failure came during element conversion.
			r = Result.R_INVALID_SERVER;
		}
		// Outside the try, so exceptions from the callback propagate.
		callable.callback(r, ps);
	}

	/**
	 * 发送post请求，并根据返回结果及类型，将处理后的结果传至回调
	 * 
	 * @param <T>
	 * @param paras
	 * @param callback
	 * @param entityClass
	 */
	static <T> void postAndParse(String path, String[] paras, final IPageResultCallBack<T> callback, final Class<T> entityClass) {
		HTTPUtil.post(path, paras, new IEntityCallBack<String>() {

			@Override
			public void callback(Result r, String entity) throws Exception {
				processServerResult(callback, r, entity, entityClass);
			}

		});
	}
}
