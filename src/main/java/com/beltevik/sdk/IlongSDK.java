package com.beltevik.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.beltevik.sdk.ac.ActivityLogin;
import com.beltevik.sdk.ac.login.Pay;
import com.beltevik.sdk.ac.ActivityUpdateAccount;
import com.beltevik.sdk.dialog.PermissionPrompt;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.enums.LocationType;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.i.ILongUserCardCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.CommonConfig;
import com.beltevik.sdk.modle.FloatLocation;
import com.beltevik.sdk.modle.PackInfoModel;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.pay.LyPayActivity;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.UserCenterActivity;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.util.LogUtil;
import com.ilongyuan.androidm.permission.MPerMissionTool;
import com.ilongyuan.sdk.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The game SDK's facade: configure with the set* calls, then init, login, setUserToken, logout.
 * Results reach the game through the callbacks given to init and to each call.
 */
public class IlongSDK {
    private static final String TAG = "IlongSDK";
    /** The request code of the permission asked for before the login screen opens. */
    public static final int REQUEST_LOGIN_PERMISSION = 7101;

    private static IlongSDK instance;

    /** The signed-in user, its uid and the SDK token (set by UserToken). */
    public static UserInfo mUserInfo;
    public static String AccountId;
    public static String mToken;
    /** "USER_NORMAL", or "USER_NOTREGISTER" for a guest; set by the login screen. */
    public static String TYPE_USER = "USER_NORMAL";
    /** The pack config from init; defaults until it arrives. */
    public static PackInfoModel packInfoModel = new PackInfoModel();
    /** The user center's host activity while it is open. */
    public static Activity userCenterActivity;
    /** What the user has bound (phone, e-mail, question), as the user center's home last read it. */
    public static SafeHomeModel mSafeHomeModel;

    public Activity mActivity;
    public TokenCallback mTokenCallback;
    public IlongLoginCallBack callbackLogin;
    public ILongPayCallback callbackPay;
    public ILongExitCallback callbackExit;
    /** The game's callback of the open account-upgrade screen. */
    public ILongUpdateAccountCallback mUpdateAccountCallback;

    public boolean isChildTipsEnable;
    public boolean isChildDebugTime;
    public boolean isGuestDebugTime;
    public boolean isOpenMine;
    public boolean isAskPermission = true;

    private boolean debugMode;
    private boolean backEnable;
    private boolean guestEnable;
    private TypeState realNameConfig = TypeState.DEFAULT;
    private TypeState eMailConfig = TypeState.DEFAULT;
    /** The float button while shown, and its place, kept for the next show. */
    private View floatView;
    private final FloatLocation floatLocation = new FloatLocation();
    private String appId;
    private String sid = "";

    public static synchronized IlongSDK getInstance() {
        if (instance == null) {
            instance = new IlongSDK();
        }
        return instance;
    }

    public static Activity getActivity() {
        return getInstance().mActivity;
    }

    /** Debug logging of the SDK. */
    public IlongSDK setDebugModel(boolean debug) {
        debugMode = debug;
        return this;
    }

    /** Whether the back key closes the login screen (the login then ends in onCancel). */
    public IlongSDK setBackEable(boolean enable) {
        backEnable = enable;
        return this;
    }

    /** Whether the user center shows the wallet and order rows. */
    public IlongSDK setMineModuleConfig(boolean open) {
        isOpenMine = open;
        return this;
    }

    /** Whether the login screen offers guest login. */
    public IlongSDK setGuestEnable(boolean enable) {
        guestEnable = enable;
        return this;
    }

    public IlongSDK setChildTipsEnable(boolean enable) {
        isChildTipsEnable = enable;
        return this;
    }

    /** OPEN or CLOSE the real-name check; DEFAULT leaves it to the server (force_realname). */
    public IlongSDK setRealNameConfig(TypeState state) {
        realNameConfig = state;
        return this;
    }

    /** OPEN shows the e-mail row of the user center's safety settings. */
    public IlongSDK setEMailConfig(TypeState state) {
        eMailConfig = state;
        return this;
    }

    public TypeState getEMailConfig() {
        return eMailConfig;
    }

    /**
     * Keeps the game's activity and callbacks, loads the shared texts and fetches the pack config;
     * ends in initCallback.onSuccess once the config is in, or onFailed.
     */
    public void init(Activity activity, String appId, final ILongInitCallback initCallback,
                     IlongLoginCallBack loginCallBack, ILongPayCallback payCallback, ILongExitCallback exitCallback) {
        mActivity = activity;
        this.appId = appId;
        callbackLogin = loginCallBack;
        callbackPay = payCallback;
        callbackExit = exitCallback;
        CommonStrings.loadStrings(activity);
        sid = readPackKey(activity);

        Map<String, String> params = new HashMap<>();
        params.put("client_id", appId);
        params.put("pack_key", sid);
        params.put("os", "android");
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, Constant.httpsHost + "/Api/Sdk/init", params,
                new SdkJsonReqHandler(params) {
                    @Override
                    public void ReqYes(Object tag, String body) {
                        RespModel model = JsonUtil.parseObject(body, RespModel.class);
                        PackInfoModel config = model != null && model.getErrno() == 200
                                ? JsonUtil.parseObject(model.getData(), PackInfoModel.class) : null;
                        if (config == null) {
                            LogUtil.warn(TAG, "init: " + body);
                            initCallback.onFailed();
                            return;
                        }
                        if (config.server_time > 0) {
                            config.timeOffSet = System.currentTimeMillis() / 1000 - config.server_time;
                        }
                        packInfoModel = config;
                        initCallback.onSuccess();
                    }

                    @Override
                    public void ReqNo(Object tag, NetException e) {
                        LogUtil.warn(TAG, "init: " + e);
                        initCallback.onFailed();
                    }
                });
    }

    /** The pack key from the application's meta-data "pack_key", or "". */
    private static String readPackKey(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("pack_key") != null) {
                return info.metaData.getString("pack_key");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warn(TAG, String.valueOf(e));
        }
        return "";
    }

    /**
     * Opens the login screen. On the first login the permission prompt comes first; when the phone
     * state permission is missing it is asked for, and the screen opens once the answer arrives
     * (onRequestPermissionsResult).
     */
    public void login() {
        new PermissionPrompt(mActivity) {
            @Override
            public void authorityPermission() {
                if (MPerMissionTool.hadPermission(mActivity)) {
                    openLogin();
                } else {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_LOGIN_PERMISSION);
                }
            }
        }.show();
    }

    private void openLogin() {
        mActivity.startActivity(new Intent(mActivity, ActivityLogin.class));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOGIN_PERMISSION) {
            openLogin();
        }
    }

    public void logout() {
        logout(LogoutType.DEFAULT);
    }

    /** Drops the token, user and type, stops the play-time limits, removes the float button and tells the game. */
    void logout(LogoutType type) {
        mToken = null;
        mUserInfo = null;
        AccountId = null;
        TYPE_USER = "USER_NORMAL";
        LoginHelper.clearListener();
        hideFloatView();
        if (callbackLogin != null) {
            callbackLogin.onLogout(type);
        }
    }

    /** Checks the token with the server and runs the post-login flow (UserToken). */
    public void setUserToken(String token, TokenCallback callback, boolean showFloatView) {
        new UserToken().setUserToken(token, callback, showFloatView);
    }

    public void verifyUserCard(final ILongUserCardCallback callback) {
        UserCardDialog dialog = new UserCardDialog(mActivity);
        dialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
        dialog.show();
    }

    /**
     * Pays for the game's bundle (MainActivity.Pay): Pay.verifyParam logs what is missing and adds
     * the token, then the pay-mode screen opens. The result reaches callbackPay.
     */
    public void pay(Bundle bundle) {
        if (Pay.verifyParam(bundle, mActivity, mToken)) {
            mActivity.startActivity(new Intent(mActivity, LyPayActivity.class).putExtras(bundle));
        }
    }

    /** Opens the user center over the game (UserCenterActivity). */
    public void showUserCenter() {
        mActivity.startActivity(new Intent(mActivity, UserCenterActivity.class));
    }

    /**
     * Opens the form that upgrades the signed-in guest to an account (ActivityUpdateAccount); it
     * ends in callback.onSuccess, or onFailed(code) when the user closes it.
     */
    public void showUpdateAccount(ILongUpdateAccountCallback callback) {
        mUpdateAccountCallback = callback;
        mActivity.startActivity(new Intent(mActivity, ActivityUpdateAccount.class));
    }

    /**
     * Shows the float button on the game's activity (one at a time) at its kept place: a tap opens the
     * user center; dragged, it docks on release to the nearer side edge, and keeps that place.
     */
    public void showFloatView() {
        hideFloatView();
        TextView button = new TextView(mActivity);
        button.setId(R.id.ilong_float_view);
        button.setText(R.string.float_view_text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.ilong_float_view);
        button.setX(floatLocation.getX());
        button.setY(floatLocation.getY());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserCenter();
            }
        });
        button.setOnTouchListener(new View.OnTouchListener() {
            private final int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
            private float downX, downY, startX, startY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = v.getX();
                        startY = v.getY();
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        dragged |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                        if (dragged) {
                            v.setX(startX + dx);
                            v.setY(startY + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            v.performClick();
                            break;
                        }
                        int right = ((View) v.getParent()).getWidth() - v.getWidth();
                        floatLocation.setX(right, v.getX() * 2 < right ? LocationType.LEFT : LocationType.RIGHT);
                        floatLocation.setY((int) v.getY());
                        v.setX(floatLocation.getX());
                        v.setY(floatLocation.getY());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
        mActivity.addContentView(button, new FrameLayout.LayoutParams(size, size));
        floatView = button;
    }

    private void hideFloatView() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    public void onPause() {
        LoginHelper.pause();
    }

    public void onResume() {
        LoginHelper.resume();
    }

    public static void showToast(final String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, msg);
            }
        });
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    public boolean isBackEnable() {
        return backEnable;
    }

    public boolean isGuestEnable() {
        return guestEnable;
    }

    public String getAppId() {
        return appId;
    }

    /** The pack key (may be empty). */
    public String getSid() {
        return sid;
    }

    public CommonConfig getCommonConfig() {
        return packInfoModel.getCommon_config();
    }

    /** 1 when the pack config asks signed-in users to bind a phone. */
    public static int getPhoneConfig() {
        return packInfoModel.getCommon_config().need_bind_phone;
    }

    /**
     * Whether the real-name form must be shown now: the user is not verified yet and the check is
     * on (OPEN, or DEFAULT with the server's force_realname). The argument is not used.
     */
    public boolean getRealNameState(int type) {
        if (mUserInfo == null || "1".equals(mUserInfo.getVerify()) || realNameConfig == TypeState.CLOSE) {
            return false;
        }
        return realNameConfig == TypeState.OPEN || getCommonConfig().force_realname == 1;
    }

    /** Whether the signed-in user has a phone: the rule of UserToken's phone-bind check. */
    public boolean hasPhone() {
        return UserToken.hasBindPhone(mActivity, mUserInfo == null ? null : mUserInfo.getPhone());
    }
}
