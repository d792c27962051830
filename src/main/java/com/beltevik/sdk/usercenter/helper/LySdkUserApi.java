package com.beltevik.sdk.usercenter.helper;

import android.app.Activity;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Account calls: each is a form POST to Constant.httpsHost with the SDK token as access_token
 * (none before login, as for the forgotten password).
 */
public class LySdkUserApi {

    /** What an SMS code is sent for. */
    public enum Purpose {
        bind_phone, register
    }

    /** The real-name record: data.idcard. */
    public static void getRealnameInfo(IHttpCallback callback) {
        post("/Oauth/User/realname", new HashMap<String, String>(), callback);
    }

    /** Sends the user's real name and national ID number (UserCardDialog). */
    public static void setRealnameInfo(String realname, String idcard, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("realname", realname);
        params.put("idcard", idcard);
        post("/Oauth/User/setRealname", params, callback);
    }

    public static void sendBindPhone(String phone, String code, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        post("/Oauth/User/bindPhone", params, callback);
    }

    public static void sendPhoneCodeNew(String mobile, Purpose purpose, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("purpose", purpose.name());
        post("/Api/Sms/send", params, callback);
    }

    /** An e-mail code: for the forgotten password, or for the address a guest upgrades to. */
    public static void sendEMailCode(String email, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        post("/Api/Email/send", params, callback);
    }

    /** Checks an e-mail code without using it up (the reset sends it again). */
    public static void verifyEMailCode(String email, String code, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        post("/Api/Email/verify", params, callback);
    }

    /** A new password for the account (type 2: an e-mail address) whose code was sent to it. */
    public static void resetPassword(int type, String account, String code, String password, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("account", account);
        params.put("code", code);
        params.put("password", password);
        post("/Api/User/resetPassword", params, callback);
    }

    /** The code for registering a user name (the captcha): data.captcha. */
    public static void getCaptcha(String userName, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        post("/Api/Captcha", params, callback);
    }

    /** Turns the signed-in guest into the account (phone, e-mail or user name) with the password. */
    public static void upgradeAccount(String account, String code, String password, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("password", password);
        post("/Oauth/User/upgrade", params, callback);
    }

    // ---- user center: home, profile ----

    /** The home page's data: data.money (cents). */
    public static void getUserCenterHome(IHttpCallback callback) {
        post("/Oauth/User/centerHome", new HashMap<String, String>(), callback);
    }

    /** The profile: data {userName, nickName, avatarPath, isNamed, sex, uid, birthday, province, city, level}. */
    public static void getUserInfoHome(IHttpCallback callback) {
        post("/Oauth/User/info", new HashMap<String, String>(), callback);
    }

    /** What is bound: data {bindMobile, bindEmail, bindQuestion}. */
    public static void getSafeSettingHome(IHttpCallback callback) {
        post("/Oauth/User/safeHome", new HashMap<String, String>(), callback);
    }

    /** The avatar image, as the file field "avatar" of a multipart POST. */
    public static void uploadAvatar(File image, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", IlongSDK.mToken);
        Activity activity = IlongSDK.getActivity();
        HttpUtil.newHttpsIntance(activity).httpsPostFile(activity, Constant.httpsHost + "/Oauth/User/avatar", params,
                "avatar", image, handler(params, callback));
    }

    public static void saveNickName(String nickName, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickName);
        post("/Oauth/User/setNickname", params, callback);
    }

    /** The user name of an account that has only the one it was given. */
    public static void saveUserName(String userName, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        post("/Oauth/User/setUsername", params, callback);
    }

    /** 1 male, 2 female, 3 secret. */
    public static void saveUserSex(int sex, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("sex", String.valueOf(sex));
        post("/Oauth/User/setSex", params, callback);
    }

    public static void saveUserBirthday(String birthday, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("birthday", birthday);
        post("/Oauth/User/setBirthday", params, callback);
    }

    public static void saveUserAddress(String province, String city, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("province", province);
        params.put("city", city);
        post("/Oauth/User/setAddress", params, callback);
    }

    // ---- user center: orders, devices, safety settings ----

    /** The account's orders, newest first: data [{outTradeNo, gameName, productName, channel, status, amount, createTime}]. */
    public static void getOrderList(IHttpCallback callback) {
        post("/Oauth/User/orders", new HashMap<String, String>(), callback);
    }

    /** The devices the account signed in on: data [{id, deviceName, deviceModel, address, lastLoginTime, localDevice}]. */
    public static void getDeviceList(IHttpCallback callback) {
        post("/Oauth/User/devices", new HashMap<String, String>(), callback);
    }

    /** Signs the account out of that device and drops it from the list. */
    public static void deleteDevice(String id, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        post("/Oauth/User/delDevice", params, callback);
    }

    /** A new login password, given the old one. */
    public static void modifyPassword(String oldPassword, String password, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("old_password", oldPassword);
        params.put("password", password);
        post("/Oauth/User/modifyPassword", params, callback);
    }

    /** Binds the e-mail address whose code (sendEMailCode) was sent to it. */
    public static void bindEmail(String email, String code, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        post("/Oauth/User/bindEmail", params, callback);
    }

    /** Sets the 6-digit pay password; changing one needs the old one ("" when none is set). */
    public static void setPayPassword(String oldPayPassword, String payPassword, IHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("old_pay_password", oldPayPassword);
        params.put("pay_password", payPassword);
        post("/Oauth/User/setPayPassword", params, callback);
    }

    private static void post(String path, Map<String, String> params, IHttpCallback callback) {
        params.put("access_token", IlongSDK.mToken);
        Activity activity = IlongSDK.getActivity();
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, Constant.httpsHost + path, params, handler(params, callback));
    }

    /** Hands the body on, or the failure as an IOException. */
    private static SdkJsonReqHandler handler(Map<String, String> params, final IHttpCallback callback) {
        return new SdkJsonReqHandler(params) {
            @Override
            public void ReqYes(Object tag, String body) {
                callback.onResponse(body);
            }

            @Override
            public void ReqNo(Object tag, NetException e) {
                callback.onFail(new IOException(e));
            }
        };
    }
}
