/*
 * Hosts the Unity player and bridges it to IlongSDK, CSSDK and the Gamer library. Public methods
 * forward calls into those libraries, and results come back through the callback fields, which
 * post string codes to the Unity object named by UnityMSGObj through UnitySendMessage. onCreate
 * reads channel, game and server ids from the activity's meta-data and builds gamerCenter, which
 * SetPlayerInfo, the TongJi methods and the custom-event methods share. InitSDK sets the receiver
 * name and registers the init, login, pay and exit callbacks, while the token, verify-card and
 * update-account callbacks are passed with their individual calls. Lifecycle and permission events
 * are forwarded to the libraries.
 */
package com.ellevia.flowercards;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltazo.em.GenderType;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.GamerCenter;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongInitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.i.ILongUserCardCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.TokenCallback;
import com.beltevik.sdk.modle.UserInfo;
import com.dalnovo.CSSDK;
import com.dalnovo.model.em.LanguageTypes;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Name of the Unity object that receives every UnitySendMessage in this class; it stays
     * "GameManager" until InitSDK replaces it with its caller argument, and the callbacks read it
     * at send time, so the change reaches them too.
     */
    private String UnityMSGObj = "GameManager";
    /**
     * Set to this in onCreate so the login callback's onSwitchAccount can pass the activity to
     * CSSDK.switchAccount.
     */
    private Activity mainActivity;
    private String channelId;
    private String gameId;
    private GamerCenter gamerCenter;
    private String serverUrl;
    /**
     * Name and key/value data of the single pending custom event; CreateNewCustomEvent replaces
     * both, and CommitEvent leaves them in place after sending.
     */
    private String eventName;
    private HashMap<String, String> eventData;

    //callback
    public ILongInitCallback mInitCallback = new ILongInitCallback() {
        @Override
        public void onSuccess() {
            // Init reports "1" for success and "0" for failure through sdkInitResult, the reverse
            // of the 0-for-success codes used by the token, verify and update-account callbacks.
            System.out.println("init success");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkInitResult","1");
        }

        @Override
        public void onFailed() {
            System.out.println("init failed");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkInitResult","0");
        }
    };

    /**
     * Login success is not reported through sdkLoginResult: the auth code goes to sdkSetAuthCode,
     * while sdkLoginResult carries 1 for logout, 2 for failure and 3 for cancel.
     */
    public IlongLoginCallBack mLoginCallback = new IlongLoginCallBack() {
        @Override
        public void onSuccess(String authCode) {
            System.out.println("login success");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkSetAuthCode", authCode);
        }

        @Override
        public void onLogout(LogoutType logoutType) {
            System.out.println("sdk logout!!");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkLoginResult","1");
        }

        @Override
        public void onFailed(String msg) {
            System.out.println("login failed");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkLoginResult","2");
        }

        @Override
        public void onCancel() {
            System.out.println("login cancel");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkLoginResult","3");
        }

        @Override
        public void onSwitchAccount(String msg) {
            System.out.println("onSwitchAccount");
            // The switch message is forwarded as a new auth code first, then CSSDK is told of the
            // switch using the activity stored in onCreate.
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkSetAuthCode", msg);

            CSSDK.switchAccount(mainActivity);
        }
    };

    /**
     * A successful payment sends the SDK's message text to sdkPaySuccess; sdkPayResult only
     * carries 1 for failure and 2 for cancel.
     */
    public ILongPayCallback mPayCallback = new ILongPayCallback() {
        @Override
        public void onSuccess(String msg) {
            System.out.println("pay success, " + msg);
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkPaySuccess", msg);
        }

        @Override
        public void onFailed() {
            System.out.println("pay failed");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkPayResult","1");
        }

        @Override
        public void onCancel() {
            System.out.println("pay cancel");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkPayResult","2");
        }
    };

    public ILongExitCallback mExitCallback = new ILongExitCallback() {
        @Override
        public void onExit() {
        }
    };

    public TokenCallback mTokenCallback = new TokenCallback() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            System.out.println("token call back:Success");
            // Pipe-separated with a leading 0 for success, e.g. user type 1, verify true and uid
            // 42 give "0|1|true|42"; failure sends just "1", so the receiver can split on | and
            // check the first field.
            String tokenResult = String.format("0|%s|%s|%s", userInfo.getUserType(), userInfo.getVerify(), userInfo.getUid());

            System.out.println(tokenResult);

            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkTokenResult", tokenResult);
        }

        @Override
        public void onFailed(String msg) {
            System.out.println("token call back:Failed");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkTokenResult","1");
        }
    };

    public ILongUserCardCallback mShowVerifyCardCallBack = new ILongUserCardCallback() {
        @Override
        public void onSuccess() {
            System.out.println("verify success!");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkVerifyResult","0");
        }

        @Override
        public void onFailed(String msg) {
            System.out.println("verify failed:" + msg);
            UnityPlayer.UnitySendMessage(UnityMSGObj,"sdkVerifyResult","1");
        }
    };

    /**
     * Passed to showUpdateAccount; reports 0 or 1 on updateAccountResult and does not forward the
     * failure code.
     */
    ILongUpdateAccountCallback accountCallback = new ILongUpdateAccountCallback() {

        @Override
        public void onSuccess() {

            System.out.println("update account successed!");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"updateAccountResult","0");
        }

        @Override
        public void onFailed(int code) {
            System.out.println("update account failed!");
            UnityPlayer.UnitySendMessage(UnityMSGObj,"updateAccountResult","1");
        }
    };

    // life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = this;

        try {
            // Reads channelid, gameid and serverurl from this activity's manifest meta-data; if
            // the lookup throws, the fields stay null and are still passed to Gamer.init below.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            channelId = activityInfo.metaData.getString("channelid");
            gameId = activityInfo.metaData.getString("gameid");
            serverUrl = activityInfo.metaData.getString("serverurl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Creates the shared gamerCenter used by SetPlayerInfo and the TongJi and event methods;
        // TongJiInit can replace it.
        gamerCenter = Gamer.init(this, gameId, channelId, serverUrl,false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IlongSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        IlongSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IlongSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        System.out.println("MainActivity  mainActivityDestroy");
        super.onDestroy();
        CSSDK.onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IlongSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        Gamer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化SDK
     * @param appId 传给SDK初始化的应用ID
     * @param caller UnityPlayer的调用者对象名（通知使用）
     * @param debug 是否使用测试环境 false为不使用
     * @param bEnable 是否开启返回键 false为不开启
     * @param bRealNameEnable 开启实名认证 false为不开启
     * @param emailEnable 开启邮箱绑定 false为不开启
     */
    public void InitSDK(String appId,String caller,boolean debug,boolean bEnable,boolean mineModuleEnable, boolean guestEnable,boolean bRealNameEnable,boolean childTipsEnable,boolean emailEnable)
    {
        System.out.println("SDK Init java!!");

        // Set before init so the init callback, and every later message, goes to the caller's
        // object.
        UnityMSGObj = caller;

        // The setters configure the shared instance before init, which receives the init, login,
        // pay and exit callbacks; the real-name and email flags map true to TypeState.OPEN and
        // false to CLOSE.
        IlongSDK.getInstance()
                .setDebugModel(debug)                   // 设置是否调试
                .setBackEable(bEnable)                   // 设置是否开始返回键
                .setMineModuleConfig(mineModuleEnable)          // 设置是否显示个人中心
                .setGuestEnable(guestEnable)                       // 设置是否开启游客模式
                .setChildTipsEnable(childTipsEnable)      // 设置是否开启提示功能
                .setRealNameConfig(bRealNameEnable ? TypeState.OPEN : TypeState.CLOSE)      // 设置是否开启实名认证
                .setEMailConfig(emailEnable ? TypeState.OPEN : TypeState.CLOSE)   // 设置是否开启邮箱绑定
                .init(this,appId, mInitCallback, mLoginCallback, mPayCallback,mExitCallback);  // 初始化SDK内容
    }

    /**
     * 调用SDK登录
     */
    public void Login()
    {
        System.out.println("SDK Login java!!");
        IlongSDK.getInstance().login();
    }

    /**
     * 用户登出
     */
    public void LoginOut()
    {
        System.out.println("user login out!!");
        // Logs out of IlongSDK first and then of CSSDK with this activity.
        IlongSDK.getInstance().logout();
        // CS logout
        CSSDK.logout(this);
    }


    /**
     * 登录成功以后 设置token
     * @param token
     */
    public void SetToken(String token,boolean autoLogin) {
        System.out.println("set token to sdk");

        // The outcome arrives in mTokenCallback on sdkTokenResult rather than as a return value.
        IlongSDK.getInstance().setUserToken(token, mTokenCallback,autoLogin);
    }

    /**
     * 显示实名认证
     */
    public void ShowVerifyCard()
    {
        System.out.println("call verify card to sdk:");

        IlongSDK.getInstance().verifyUserCard(mShowVerifyCardCallBack);
    }

    /**
     * 调用Pay
     * @param amount
     * @param app_order_id
     * @param app_uid
     * @param notify_uri
     * @param product_name
     * @param product_id
     * @param app_username
     */
    public void Pay(String amount,String app_order_id,String app_uid,String notify_uri,String product_name,String product_id,String app_username) {
        // Each argument is stored under its own parameter name as the key, and amount stays a
        // string.
        Bundle bundle = new Bundle();
        bundle.putString("amount",amount);
        bundle.putString("app_order_id",app_order_id);
        bundle.putString("app_uid",app_uid);
        bundle.putString("notify_uri",notify_uri);
        bundle.putString("product_name",product_name);
        bundle.putString("product_id",product_id);
        bundle.putString("app_username",app_username);

        IlongSDK.getInstance().pay(bundle);
    }

    /**
     * CS
     * @param userId
     * @param language
     * @param server
     * @param ext
     */
    public void ShowCustomer(String userId,int language,String server,String ext){
        // Maps 0 to ChineseSimple, 1 to ChineseTW and 2 to English; any other value keeps the
        // ChineseSimple default.
        LanguageTypes languageType = LanguageTypes.ChineseSimple;
        if(language == 0) languageType = LanguageTypes.ChineseSimple;
        else if(language == 1) languageType = LanguageTypes.ChineseTW;
        else if(language == 2) languageType = LanguageTypes.English;

        CSSDK.showCustomer(this,userId,languageType,server,ext);
    }

    /**
     * UserCenter
     */
    public void ShowUserCenter()
    {
        System.out.println("call user center!");
        IlongSDK.getInstance().showUserCenter();
    }

    public String GetDevice()
    {
        return CSSDK.getInstance().getDevice(this);
    }

    /**
     * 渠道ID
     * @return
     */
    public String GetChannelId() {
        // Null if the meta-data lookup in onCreate failed; the same holds for GetGameId.
        return channelId;
    }

    /**
     * 游戏ID
     * @return
     */
    public String GetGameId() {
        return gameId;
    }

    /**
     * CommonData
     */
    public String CommonData(String tagName,String methodName,String returnType,String returnValue) {
        // Passes the four strings with this activity to Gamer.commonData and returns its result
        // unchanged.
        return Gamer.commonData(this,tagName,methodName,returnType,returnValue);
    }

    /***
     * 设置用户信息
     */
    public void SetPlayerInfo(int sex,int age,int level,String server_code,String character_id){
        // Sex 1 gives MAN, 2 gives WOMAN, and anything else, such as 0, stays UNKOWN; character_id
        // is stored through setAccountType.
        GenderType gender = GenderType.UNKOWN;
        if(sex == 1) gender = GenderType.MAN;
        else if(sex == 2) gender = GenderType.WOMAN;

        gamerCenter.setGender(gender);
        gamerCenter.setAge(age);
        gamerCenter.setLevel(level);
        gamerCenter.setGameServer(server_code);
        gamerCenter.setAccountType(character_id);
    }

    // gameTongJi
    public void TongJiInit(String appkey,String channel,boolean isDebug){
        // Replaces gamerCenter unconditionally, using the four-argument init that takes no server
        // URL, so the instance built in onCreate is no longer used.
        gamerCenter = Gamer.init(this,appkey,channel,isDebug);
    }

    public void TongJiLogin(String appkey,String channel,String account,boolean isDebug){
        // Only initialises when gamerCenter is null, so an instance from onCreate or TongJiInit is
        // reused and these appkey and channel values are then ignored.
        if(gamerCenter == null){
            gamerCenter = Gamer.init(this,appkey,channel,isDebug);
        }
        gamerCenter.Login(account);
    }

    public void TongJiLoginOut(){

        // Requires gamerCenter from onCreate or TongJiInit; unlike TongJiLogin, this and the
        // following tracking calls never create one.
        gamerCenter.logout();
    }

    public void ExitEvent() {
        gamerCenter.ExitEvent();
    }

    public void GameBegin(String career) {
        gamerCenter.gameBegin(career);
    }

    public void GameComplete(String career) {
        gamerCenter.gameComplete(career);
    }

    public void GameFail(String career,String reason) {
        gamerCenter.gameFail(career,reason);
    }

    public void ButtonClick(String buttonName) {
        gamerCenter.ButtonClick(buttonName);
    }

    public void CreateNewCustomEvent(String uid) {
        System.out.println("CreateNewCustomEvent:" + uid);
        // Starts a new pending event, dropping any data left from the previous one.
        eventName = uid;
        eventData = new HashMap<>();
    }

    public void AddEventData(String key,String data) {
        // Data added before any CreateNewCustomEvent call is dropped, and a repeated key
        // overwrites the earlier value.
        if(eventName == null || eventData == null) return;
        eventData.put(key,data);
    }

    public void CommitEvent(String uid){
        // Sends only if uid matches the pending name; e.g. after CreateNewCustomEvent("a") and
        // AddEventData("k","v"), CommitEvent("b") only logs, while CommitEvent("a") sends {k=v}.
        // The event is not cleared, so committing "a" again resends the same map.
        if(eventName != null && eventName.equals(uid) && eventData != null){
            System.out.println("CommitEvent");
            gamerCenter.custumEvent(eventName,eventData);
        }
        else
        {
            System.out.println("Did not find event:"+ uid);
        }
    }

    public void ShowUpdateAccount(){
        // The result arrives through accountCallback on updateAccountResult.
        IlongSDK.getInstance().showUpdateAccount(accountCallback);
    }
}
