/*
 * Takes a login token, fetches the user's details with it, and runs follow-up checks before
 * reporting the login result to the game's TokenCallback. setUserToken stores the token and
 * callback. updateUserInfo posts the token and saves the returned user into IlongSDK's static
 * fields. showBindPhone then decides whether a phone bind screen is due, and checkUserCarid runs
 * the real-name check. Every outcome of that check ends in onIDSuccess or onIDFailed; onIDSuccess
 * either hands off to ActivityBindPhone, which answers the callback itself, or shows the float
 * view and notice and calls onSuccess. setUserToken must run first, because every later step reads
 * mActivity and mTokenCallback.
 */
package com.beltevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.analytics.EventTracker;
import com.beltevik.sdk.ac.ActivityBindPhone;
import com.beltevik.sdk.ac.ActivityGameNoticePage;
import com.beltevik.sdk.helper.IdCardUtil;
import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.dialog.ChildDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.modle.Notice;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.dalnovo.utils.LoadingDialogHelper;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserToken {

    private static final String TAG = "UserToken";

    /**
     * Taken from IlongSDK in setUserToken; used to start screens, show dialogs and read saved
     * device data.
     */
    private Activity mActivity;
    /**
     * Set by showBindPhone before the real-name check runs; onIDSuccess reads it afterwards to
     * choose between the bind screen and finishing the login here.
     */
    private boolean showMobileBind = false;
    /**
     * Set in setUserToken; failures and the final success are reported through it, unless the bind
     * screen takes over the answer.
     */
    public TokenCallback mTokenCallback = null;
    /**
     * Also passed on to ActivityBindPhone, so that the float-view choice still applies when that
     * screen completes the login.
     */
    private boolean showFloatView = true;

    /**
     * When force_realname in the package config is 1, the failure ends the login. Any other value
     * lets the login continue as if verification had passed. Exceptions here, such as a missing
     * config, are only printed, so no callback fires in that case.
     */
    private void onIDFailed(String msg){
        try {
            if (IlongSDK.packInfoModel.getCommon_config().force_realname == 1) {
                LogUtil.log(TAG, "verifyUserId failed.." + msg);
                mTokenCallback.onFailed(msg);
            } else {
                onIDSuccess();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onIDSuccess(){
        EventTracker.setUserId(IlongSDK.AccountId);
        // Children listeners are registered only for non-overseas builds; updateUserInfo
        // registered the guest listener earlier.
        if (!Constant.Is_Overseas){
            LoginHelper.registerChildrenListener();
        }
        // With the bind screen due, this class does not call the callback; ActivityBindPhone
        // answers it instead. Otherwise the login completes here.
        if(showMobileBind && !Constant.Is_Overseas){
            showMobileUi();
        } else {
            if(showFloatView) {
                IlongSDK.getInstance().showFloatView();
            }
            showNotice();
            mTokenCallback.onSuccess(IlongSDK.mUserInfo);
        }
    }

    /**
     * 判断显示手机绑定
     */
    private void showBindPhone(){
        UserInfo userInfo =IlongSDK.mUserInfo;
        if(userInfo != null) {
            showWelcom(userInfo.getUid());
        }
        // Overseas builds skip both the bind decision and the real-name check.
        if(Constant.Is_Overseas){
            onIDSuccess();
            return;
        }
        boolean hasBindPhone = hasBindPhone(mActivity, userInfo.getPhone());
        // 判断老帐号的登录情况
        String oldLoginName = DeviceUtil.getData(mActivity, "key_uName");
        // 如果用户已绑定手机号码，不用显示绑定手机号码界面
        showMobileBind = IlongSDK.TYPE_USER.equals("USER_NORMAL") && !hasBindPhone && !oldLoginName.contains("@") && IlongSDK.getPhoneConfig() == 1;
        Log.e(TAG,IlongSDK.TYPE_USER + ", " + hasBindPhone + ", " + IlongSDK.getPhoneConfig());
        // The showMobileBind decision made above is acted on only after the real-name check,
        // inside onIDSuccess.
        checkUserCarid();
    }

    /** Whether the user has a phone: the user's own, or an old login name that is one. */
    static boolean hasBindPhone(Context context, String phone) {
        boolean hasBindPhone = false;
        // Any phone longer than 10 characters counts as bound, for example an 11-digit number.
        if(phone != null && phone.length() > 10){
            hasBindPhone = true;
        }
        String oldLoginName = DeviceUtil.getData(context, "key_uName");
        // A saved login name of exactly 11 characters that starts with 1 also counts as a bound
        // phone.
        if(oldLoginName.startsWith("1") && oldLoginName.length() == 11){
            hasBindPhone = true;
        }
        return hasBindPhone;
    }

    /**
     * Hands the user and the float-view flag to ActivityBindPhone as intent extras; that screen
     * reads them back under the same keys, "user" and "showFloatView".
     */
    private void showMobileUi() {
        Intent intent = new Intent(mActivity, ActivityBindPhone.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", IlongSDK.mUserInfo);
        bundle.putSerializable("showFloatView", showFloatView);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
    /**
     * Opens the notice page only when an active notice has both an image URL and a link; with no
     * notice, nothing happens.
     */
    private void showNotice() {
        Notice notice = IlongSDK.getInstance().packInfoModel.getActive();
        if (notice != null){
            if (!notice.getImgUrl().isEmpty() && !notice.getUrl().isEmpty()){
                Intent intent = new Intent(mActivity, ActivityGameNoticePage.class);
                mActivity.startActivity(intent);
            }
        }
    }
    // 截取用户 ID 的前 12 位，结果未使用
    private void showWelcom(String userId){
        try {
            String tips = userId;
            if(userId.length() > 12){
                tips = userId.substring(0,12);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 通过token, 获取用户信息
     * @param token
     */
    private void updateUserInfo(final Activity activity,final String token){
        // 更新用户信息
        String detailUrl = Constant.httpsHost + "/Oauth/User/detail";
        final Map<String, String> params = new HashMap<>(0);
        params.put("access_token", token);
        Log.e(TAG, "updataUserInfo token received");
        // The reply comes back through SdkJsonReqHandler: ReqNo on a network error, ReqYes with
        // the response body otherwise.
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, detailUrl, params, new SdkJsonReqHandler(params) {
            @Override
            public void ReqNo(Object tag, NetException e) {
                Log.e("SdkJsonReqHandler", "gettoken: network error...");
                mTokenCallback.onFailed("network error...");
            }

            @Override
            public void ReqYes(Object tag, String body) {
                Log.e("SdkJsonReqHandler", "gettoken: response received");
                try {
                    RespModel model = JsonUtil.parseObject(body, RespModel.class);
                    // Only errno 200 with parseable user data continues the login. Any other code
                    // fails with "token error..", and a parse exception fails with "error..".
                    if (model != null && model.getErrno() == 200) {
                        // 返回用户信息
                        UserInfo userInfo = JsonUtil.parseObject(model.getData(), UserInfo.class);
                        if(userInfo == null) {
                            mTokenCallback.onFailed("error..");
                            Log.e(TAG, "userInfo is nulll");
                            return;
                        }
                        // 保存个人信息
                        DeviceUtil.saveData(mActivity, userInfo.getId() + "haspay_pwd", userInfo.getPay_password());
                        // These static fields are shared state, read later by showBindPhone,
                        // onIDSuccess and ActivityBindPhone.
                        IlongSDK.AccountId = userInfo.getUid();
                        IlongSDK.mUserInfo = userInfo;
                        if (!Constant.Is_Overseas) {
                            // Non-overseas builds reset the listeners and register the guest
                            // listener; onIDSuccess adds the children listener afterwards.
                            LoginHelper.clearListener();
                            LoginHelper.registerGuestListener();
                        }
                        EventTracker.setUserId(userInfo.getUid());
                        showBindPhone();
                    }else {
                        mTokenCallback.onFailed("token error..");
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    mTokenCallback.onFailed("error..");
                }
            }
        });
    }

    /*
       * verify The ID Card Message
       */
    public void checkUserCarid() {
        // Users of type USER_NOTREGISTER, and all overseas builds, skip verification entirely.
        if(IlongSDK.TYPE_USER.equals("USER_NOTREGISTER") || Constant.Is_Overseas){
            onIDSuccess();
        } else {
            // Shared adapter for the paths below: failures go to onIDFailed, which may still let
            // the login through, and success goes to onIDSuccess.
            UserCardDialog.VerifyUserID verify_inf = new UserCardDialog.VerifyUserID() {
                @Override
                public void onFailed(String msg) {
                    onIDFailed(msg);
                }

                @Override
                public void onSuccess() {
                    onIDSuccess();
                }
            };
            // When getRealNameState(1) is true, the user fills in the ID dialog, which reports
            // through verify_inf. The dialog is shown through runOnUiThread so it is created on
            // the UI thread, whichever thread called this method.
            if (IlongSDK.getInstance().getRealNameState(1)) {
                final UserCardDialog dialog = new UserCardDialog(mActivity);
                dialog.setVerify_inf(verify_inf);
                dialog.setCancelable(true);
                Log.e(TAG,"mActivity.runOnUiThread calling..");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            } else {
                // Otherwise the stored ID card is fetched only when time_limit_minor is 1; any
                // other value passes the check at once.
                boolean isCommitInfo = IlongSDK.getInstance().getCommonConfig().time_limit_minor == 1;
                if (isCommitInfo && !IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
                    LySdkUserApi.getRealnameInfo(new IHttpCallback() {
                        @Override
                        public void onFail(IOException e) {
                            LoadingDialogHelper.stopProgressDialog();
                            verify_inf.onFailed(CommonStrings.netError);
                        }

                        @Override
                        public void onResponse(String response) {
                            LoadingDialogHelper.stopProgressDialog();
                            String rsp = NetworkUtils.getReturnData(mActivity, response);
                            // Only a non-empty payload stores the ID card on the user; without one
                            // the check has failed.
                            if (rsp == null || rsp.isEmpty()) {
                                verify_inf.onFailed(CommonStrings.requestFailed);
                            } else {
                                JSONObject jsonObject = JSON.parseObject(rsp);
                                String idcard = jsonObject.getString("idcard");
                                IlongSDK.mUserInfo.setIdcard(idcard);
                                // A non-adult ID card shows the child dialog when child tips are
                                // enabled, but the check still reports success.
                                if (!new IdCardUtil().isAdult(idcard) && IlongSDK.getInstance().isChildTipsEnable) {
                                    ChildDialog dialog = new ChildDialog(mActivity);
                                    dialog.show();
                                }
                                verify_inf.onSuccess();
                            }
                        }
                    });
                } else {
                    verify_inf.onSuccess();
                }
            }
        }
    }

    /**
     * 用户token
     * @param token
     */
    public void setUserToken(String token, TokenCallback tCallback, boolean showFloatView){
        mActivity = IlongSDK.getInstance().mActivity;
        mTokenCallback = tCallback;
        this.showFloatView = showFloatView;
        // The callback is stored on IlongSDK as well, because ActivityBindPhone answers the login
        // through IlongSDK's copy.
        IlongSDK.getInstance().mTokenCallback = tCallback;
        // A null or empty token fails at once, with a toast and "token is null", and no request is
        // sent.
        if(token != null && token.length() != 0){
            // 保存 SDK token
            IlongSDK.mToken = token;
        } else {
            Log.e(TAG, mActivity.getString(R.string.log_token_1));
            IlongSDK.showToast(CommonStrings.loginFailed + ", token error");
            mTokenCallback.onFailed("token is null");
            return;
        }
        // 更新用户信息
        updateUserInfo(mActivity,token);
    }
}
