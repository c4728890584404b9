/*
 * Turns the reply to a list-returning POST into a Result and a typed list for an
 * IListResultCallBack. postAndParse hands HTTPUtil a string callback, and each reply body then
 * goes through processServerResult. That method lets processNoServerResponse report a failed
 * request; otherwise it reads the body's "result" object, sends the user to login on code 5, and
 * converts the "entity" array with the given class. Each path ends in one callback call.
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

/**
 * 列表相关操作 封装，用于统一处理服务器端等意外返回信息
 */
public class ListHTTPUtils {

    /**
     * 处理无效服务器结果
     *
     * @param r
     * @param callable
     * @return 如果是无效返回则true
     * @throws Exception
     */
    private static <T> boolean processNoServerResponse(Result r, IListResultCallBack<T> callable) throws Exception {
        boolean isInvalid = false;

        // A null callback is swapped for IListResultCallBack.ENPTY, so the failure report below
        // needs no null check.
        if (callable == null) {
            callable = IListResultCallBack.ENPTY;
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
     * 正常json返回体结构 {"entity":[] ,"result":
     * {"resultCode":0,"resultInfo":"账号未登录，请先登录。"}}
     * </p>
     *
     * @param callable
     * @param r
     * @param entity
     * @throws Exception
     */
    private static <T> void processServerResult(IListResultCallBack<T> callable, Result r, String entity, Class<T> objClass) throws Exception,
            JSONException {
        if (callable == null) {
            callable = IListResultCallBack.ENPTY;
        }
        if (processNoServerResponse(r, callable)) {
            return;
        }

        List<T> rs = null;
        try {
            JSONObject jo = JSONUtil.getJsonObject(entity);
            // From here r is the server's own result rather than the transport result, so the
            // callback sees the business code.
            r = JSONUtil.fromJson(jo.getJSONObject("result"), Result.class);
            // 5：账号未登录
            if (5 == r.getResultCode()) {
                // The login page opens only while GlobalConfig.isLogin() reports a session;
                // parsing goes on and the callback still runs.
                if (GlobalConfig.isLogin()) {
                    JalveraApplication.goLogin();// 跳转至登录页
                }
            }

            // A missing or null "entity" leaves this list empty rather than null.
            rs = new ArrayList<T>();
            if (jo.has("entity") && !jo.isNull("entity")) {
                JSONArray list = jo.getJSONArray("entity");
                for (int index = 0; index < list.length(); index++) {
                    rs.add(JSONUtil.fromJson(list.getJSONObject(index).toString(), objClass));
                }
            }
        } catch (Exception e) {
            // Any parse failure turns r into Result.R_INVALID_SERVER. rs is null if the failure
            // came before the list was made, or else holds the elements converted so far.
            r = Result.R_INVALID_SERVER;
        }
        // This call is outside the try, so an exception thrown by the callback propagates instead
        // of becoming R_INVALID_SERVER.
        callable.callback(r, rs);
    }

    /**
     * 发送post请求，并根据返回结果及类型，将处理后的结果传至回调
     *
     * @param <T>
     * @param paras
     * @param callback
     * @param entityClass
     */
    static <T> void postAndParse(String path, String[] paras, final IListResultCallBack<T> callback, final Class<T> entityClass) {
        HTTPUtil.post(path, paras, new IEntityCallBack<String>() {

            @Override
            public void callback(Result r, String entity) throws Exception {
                processServerResult(callback, r, entity, entityClass);
            }

        });
    }
}
