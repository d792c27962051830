/*
 * Builds login requests and checks registration input for the account screens. normalUser packs a
 * name and password into a map with TYPE, USERNAME, PWD and an encoded CONTENT, and loginUrl reads
 * that map to pick the endpoint and request fields. keepUser then stores the account, taking PWD
 * out of the map before the history is written. Each verify method stops at the first rule that
 * fails, shows a toast for it and returns false, so callers only need the boolean.
 */
package com.beltevik.sdk.ac.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.FallbackDeviceId;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Login {
    public static Map<String, Object> loginUrl(Activity act, HashMap<String, String> map) {
        String userName = map.get("USERNAME");
        String userPass = map.get("PWD");

        String loginUrl = "";
        Map<String, Object> data = new HashMap<String, Object>(0);

        if(userName.contains("@")) {
            loginUrl = Constant.httpsHost + "/account/user/session";
            data.put("clientId", IlongSDK.getInstance().getAppId());
            data.put("email", userName);
            data.put("password", userPass);
        } else {
            loginUrl = Constant.httpsHost + "/Api/Oauth/quickLogin";
            data.put("client_id", IlongSDK.getInstance().getAppId());
            // The sign is the CONTENT built by normalUser, so this path sends the name and
            // password only in encoded form and never as plain PWD.
            data.put("sign", map.get("CONTENT"));
            data.put("pack_key", IlongSDK.getInstance().getSid());
            data.put("os", "android");
            data.put("os_version", DeviceUtil.getVersionCode(act));
            data.put("manufacturer", DeviceUtil.getPhoneManufacturer());
            data.put("brand", DeviceUtil.getPhoneBrand());
            data.put("imei", FallbackDeviceId.getDeviceId(act));
            // A fixed SDK version string is sent with every quick login.
            data.put("sdk_version_code", "5.0.2");
        }
        data.put("url", loginUrl);
        return data;
    }

    /**
     * A normal account's login data: TYPE, USERNAME, PWD, and CONTENT (the encoded {username,
     * password}).
     */
    public static HashMap<String, String> normalUser(String userName, String password) {
        JSONObject content = new JSONObject();
        content.put("username", userName);
        content.put("password", password);
        HashMap<String, String> map = new HashMap<>();
        map.put("TYPE", "USER_NORMAL");
        map.put("USERNAME", userName);
        map.put("PWD", password);
        // This encoded JSON is what loginUrl later sends as "sign" for names without "@".
        map.put("CONTENT", DeviceUtil.encodeData(content.toJSONString()));
        return map;
    }

    /**
     * Keeps the signed-in account: a normal account's name and password for the later steps (phone
     * binding), the map without PWD in the login history, and its TYPE as IlongSDK.TYPE_USER.
     */
    public static void keepUser(Context act, HashMap<String, String> map) {
        // PWD is removed first so the map written to the history file has no password. The removed
        // value is still saved below for normal accounts, and the caller's map is changed in
        // place.
        String password = map.remove("PWD");
        String type = map.get("TYPE");
        if ("USER_NORMAL".equals(type)) {
            DeviceUtil.saveData(act, "key_uName", map.get("USERNAME"));
            DeviceUtil.saveData(act, "key_upwd", password);
        }
        DeviceUtil.writeUserToFile(map, act);
        // This is set last; it is null if the map had no TYPE entry.
        IlongSDK.TYPE_USER = type;
    }

    public static boolean verifyRegParamForEMail(Context act, String email) {
        if (TextUtils.isEmpty(email)|| !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            Toast.makeText(act, R.string.center_safe_mail_mail_tip, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: email format, then a code of 4 to 8 characters, then a password of
     * 6 to 16 characters. A code of "123" fails the code check, so no password message is shown.
     */
    public static boolean verifyRegParamForEMail(Context act, String email, String code, String checkPassWord) {
        if (TextUtils.isEmpty(email) || !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            Toast.makeText(act, R.string.center_safe_mail_mail_tip, Toast.LENGTH_LONG).show();
            return false;
        }

        if (code==null||code.isEmpty()||code.length()<4||code.length()>8) {
            ToastUtil.show(act, CommonStrings.commCodeError);
            return false;
        }

        if (checkPassWord.length() < 6 || checkPassWord.length() > 16) {
            Toast.makeText(act, R.string.pwd_length_tips, Toast.LENGTH_LONG).show();
                return false;
        }
        return true;
    }
    /**
     * The number must be exactly 11 characters long and start with "1"; only the length and the
     * first character are checked.
     */
    public static boolean verifyRegParamPhone(Context act, String phonenNum) {
        if (phonenNum==null ||phonenNum.isEmpty()|| phonenNum.length() != 11 || !phonenNum.startsWith("1")) {
            ToastUtil.show(act,R.string.text_input_phone_length11);
            return false;
        }
        return true;
    }
    public static boolean verifyRegParamPhone(Context act, String phonenNum, String code, String checkPassWord) {
        if (phonenNum==null ||phonenNum.isEmpty()|| phonenNum.length() != 11 || !phonenNum.startsWith("1")) {
            ToastUtil.show(act,R.string.text_input_phone_length11);
            return false;
        }
        // code is held to the code rule (4 to 8 characters) and shows the code error, not a
        // password message.
        if (code==null||code.isEmpty()||code.length()<4||code.length()>8) {
            ToastUtil.show(act, CommonStrings.commCodeError);
            return false;
        }

        // The password check is delegated, so an empty password gets its own prompt rather than
        // the length message.
        return verifyPassword(act, checkPassWord);
    }

    /** A password must be 6 to 16 characters. */
    public static boolean verifyPassword(Context act, String checkPassWord) {
        if(checkPassWord==null || checkPassWord.isEmpty()){
            ToastUtil.show(act,R.string.text_input_pwd);
            return false;
        }else if(checkPassWord.length()<6){
            ToastUtil.show(act,R.string.pwd_length_tips);
            return false;
        }else if(checkPassWord.length()>16){
            ToastUtil.show(act,R.string.pwd_length_tips);
            return false;
        }else{
            return true;
        }
    }

    /**
     * The name must be 6 to 16 characters, start with a letter, and use only letters, digits and
     * underscores. "1player" fails the first-letter rule; "player_1" passes. The length check
     * comes first, so substring(0, 1) never runs on an empty string.
     */
    public static boolean verifyRegParamUserName(Context act, String userName) {
        if (userName.length()<6||userName.length() > 16) {
            Toast.makeText(act, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Pattern.compile("^[A-Za-z]+$").matcher(userName.substring(0, 1)).matches()) {
            Toast.makeText(act, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Pattern.compile("^[0-9a-zA-Z_]+$").matcher(userName).matches()) {
            Toast.makeText(act, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Runs the same three name checks as the one-argument form, then the code and password checks
     * used by the email variant.
     */
    public static boolean verifyRegParamUserName(Context act, String userName, String code, String checkPassWord) {

        if (userName.length()<6||userName.length() > 16) {
            Toast.makeText(act, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Pattern.compile("^[A-Za-z]+$").matcher(userName.substring(0, 1)).matches()) {
            Toast.makeText(act, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Pattern.compile("^[0-9a-zA-Z_]+$").matcher(userName).matches()) {
            Toast.makeText(act, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        if (code==null||code.isEmpty()||code.length()<4||code.length()>8) {
            ToastUtil.show(act, CommonStrings.commCodeError);
            return false;
        }
        if (checkPassWord.length() < 6 || checkPassWord.length() > 16) {
            Toast.makeText(act, R.string.pwd_length_tips, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

}
