/*
 * Sends login, registration, SMS code, password reset, audit and logout requests to the server.
 * Requests that return data go through EntityHTTPUtils with the expected result class; the rest go
 * through InvokeHTTPUtils, which reports only a Result. Parameters are flat String arrays: even
 * positions hold names, odd positions hold their values.
 */
package com.jalvera.port.http;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.entity.login.AuditMateria;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.domain.module.ILoginModule;
import com.jalvera.ui.core.JalveraApplication;
import com.jalvera.util.GlobalConstants;
import com.jalvera.util.StringUtils;
import com.jalvera.util.code.RSAUtil;
import com.jalvera.util.http.HTTPUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginHTTPModule implements ILoginModule {

    @Override
    public void login(String userName, String password, IEntityCallBack<LoginResult> callable) {
        try {
            // Cookies are cleared before a normal login, so the request does not carry an earlier
            // session.
            HTTPUtil.clearCookie();
            // User name and password are RSA-encoded with RSAUtil, and the phone ID is sent as
            // both phoneID and phoneToken. If encoding or the post throws, the error is only
            // logged and callable is never called.
            EntityHTTPUtils.postAndParse(
                    "/basic/customer/login",
                    new String[]{"userName", RSAUtil.encode(userName), "passWord", RSAUtil.encode(password),
                            "phoneType", "2", "phoneID", GlobalConstants.SYS_PHONEID, "phoneToken",
                            GlobalConstants.SYS_PHONEID, "version", JalveraApplication.getVersion(),
                            "osVersion", GlobalConstants.SYS_OSVERSION, "app", "miz"}, callable, LoginResult.class);
        } catch (Exception e) {
            LogUtils.e(null, e);
        }
    }

    /**
     * Exhibition login differs from the normal one: it uses another path, does not clear cookies,
     * sends a fixed version "1.0", and adds qrCodeID and an exhibition flag. Exceptions are logged
     * the same way.
     */
    public void login(String userName, String password, String qrCodeID, IEntityCallBack<LoginResult> callable) {
        try {
            EntityHTTPUtils.postAndParse(
                    "/basic/exhibition/login",
                    new String[]{"userName", RSAUtil.encode(userName), "passWord", RSAUtil.encode(password),
                            "phoneType", "2", "phoneID", GlobalConstants.SYS_PHONEID, "phoneToken",
                            GlobalConstants.SYS_PHONEID, "version", "1.0", "osVersion",
                            GlobalConstants.SYS_OSVERSION, "app", "miz", "qrCodeID", qrCodeID, "exhibition", "true"}, callable, LoginResult.class);
        } catch (Exception e) {
            LogUtils.e(null, e);
        }
    }

    @Override
    public void sendRegAuthCode(String phone, IEntityCallBack<SendAuthCodeResult> callback) {
        // Same path as sendManualCheckAuthCode; only the extra fromRegist=1 pair tells the two
        // requests apart.
        EntityHTTPUtils.postAndParse("/provider/testProvide/sendAuthCode", new String[]{"phone", phone, "fromRegist", "1"}, callback,
                SendAuthCodeResult.class);
    }

    @Override
    public void reg(String phone, String password, String authCode, IInvokeCallBack callback) {
        // The phone number is sent both as customerUserName and as customerPhone, so it doubles as
        // the user name.
        InvokeHTTPUtils.postAndParse(
                "/basic/customer/registerCustomer",
                new String[]{"customerUserName", phone, "customerPassword", password, "customerPhone", phone, "authcode",
                        authCode}, callback);
    }

    @Override
    public void sendForgetPasswordAuthCode(String phone, String vin, IEntityCallBack<SendAuthCodeResult> callback) {
        String path = "/provider/testProvide/sendSMSCodeByPhone";
        // A non-empty vin selects the VIN-based endpoint. vin is sent in both cases, even when it
        // is empty or null.
        if (!StringUtils.isEmpty(vin)) {
            path = "/provider/testProvide/sendSMSCodeByVIN";
        }
        EntityHTTPUtils.postAndParse(path, new String[]{"phone", phone, "vin", vin}, callback, SendAuthCodeResult.class);
    }

    @Override
    public void resetPassword(String phone, String vin, String password, String authCode, IInvokeCallBack callback) {
        InvokeHTTPUtils.postAndParse("/basic/customer/changePwdByVersion4", new String[]{"phone", phone, "password",
                password, "vin", vin, "authCode", authCode}, callback);
    }

    @Override
    public void sendManualCheckAuthCode(String phone, IEntityCallBack<SendAuthCodeResult> callback) {
        EntityHTTPUtils.postAndParse("/provider/testProvide/sendAuthCode", new String[]{"phone", phone}, callback,
                SendAuthCodeResult.class);
    }

    @Override
    public void submitAuditMateria(AuditMateria am, IInvokeCallBack callback) {
        Map<String, File> f = new HashMap<String, File>();
        // The picture goes in a separate file map under the key "authFile" and is passed to
        // InvokeHTTPUtils beside the text pairs.
        f.put("authFile", am.getPic());
        InvokeHTTPUtils.postAndParse(
                "/basic/examinePsw/add",
                new String[]{"phone", am.getPhone(), "name", am.getName(), "vin", am.getVin(), "authCode",
                        am.getAuthCode(), "idNumber", am.getIdNumber()}, callback, f);
    }

    @Override
    public void logOut(IInvokeCallBack callback) {
        // Passes null as the parameter array.
        InvokeHTTPUtils.postAndParse("/basic/customer/phoneLogout", null, callback);
    }

    /**
     * Called with no varargs, parameters is an empty array, not null, so it passes on something
     * different from logOut(callback).
     */
    public void logOut(IInvokeCallBack callback, String... parameters) {
        InvokeHTTPUtils.postAndParse("/basic/customer/phoneLogout", parameters, callback);
    }

    @Override
    public void login(String loginInfo, IEntityCallBack<LoginResult> callable) {

    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void validateSMSAuthCode(String phone, String authCode, IInvokeCallBack callback) {
        InvokeHTTPUtils.postAndParse("/provider/testProvide/validateCode", new String[]{"authCode", authCode, "phone", phone},
                callback);
    }

    @Override
    public String getLastLoginedName() {
        return null;
    }

}
