/*
 * The constructor parses the bundle, prepares WeChat and the password dialog, posts a first order
 * for the chosen channel and starts a user refresh without waiting for that order.
 * createOrderNumber, doStartPay and the handlers share one flow: a server order yields pay_info,
 * the chosen handler runs, and every result funnels into payCallback and then
 * IlongSDK.callbackPay. The balance payment takes two orders: the first opens the password dialog,
 * whose success refreshes the user through fetchUserInfo(true, 4, ...). If the balance covers the
 * amount, a second order carrying the password is placed, and its acceptance is the payment. The
 * fields amount, balance, order, accessToken, progressDialog and passwordDialog are shared state
 * that these asynchronous callbacks read and rewrite.
 */
package com.beltevik.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.helper.LogUtil;
import com.beltevik.sdk.helper.ThemeUtil;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.dialog.LyPayPassworldDialog;
import com.beltevik.sdk.modle.LyPayOrder;
import com.beltevik.sdk.modle.OrderNumber;
import com.beltevik.sdk.modle.PayModeInfo;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.modle.WxPayConfig;
import com.beltevik.sdk.pay.alipay.AliPayHandler;
import com.beltevik.sdk.pay.h5.H5PayHandler;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives one purchase: reads the bundle, asks the server for an order number, then hands the
 * returned pay data to the Alipay, WeChat or H5 handler chosen by payType, or asks for the pay
 * password of a balance payment.
 */
public class PayManager {
    private final Activity activity;
    /**
     * Built in the constructor when null, and rebuilt from the current fields before the balance
     * order in fetchUserInfo.
     */
    private LyPayOrder order;
    private final Bundle bundle;

    /**
     * Optional hook, called after the SDK pay callback on a successful payment.
     */
    public interface PaySuccessListener {
        public void OnPaySuccess();
    }

    private PaySuccessListener successListener;
    // data
    private IWXAPI wxApi;
    private String wxAppId = "";
    /**
     * Parsed from the SDK user's money and refreshed on each successful user fetch; the balance
     * order is placed only when this is at least amount.
     */
    private double balance = 0;
    /**
     * Price parsed from the bundle's "amount" string; requests send it multiplied by 100 and
     * rounded.
     */
    private double amount = 0;
    private String appOrderId = "";
    private String appUid = "";
    private String productId = "";
    private String appUsername = "";
    private String accessToken = "";
    private String notifyUri = "";
    private String sid = "";
    private String logTag = "LyPayUtil";
    private String productName = "";
    private String uid = "";
    /**
     * Passed as the enabled flag to each PayModeInfo built in initPayModes.
     */
    private boolean defaultEnabled = true;
    //支付宝
    private AliPayHandler aliPayHandler;
    //H5
    private H5PayHandler h5PayHandler;
    private ProgressDialog progressDialog;
    private LyPayPassworldDialog passwordDialog;

    /**
     * On success the user info is fetched again so the balance reflects the payment, then a toast
     * is shown and the game and the optional listener are told. A failure is shown and reaches the
     * game as onCancel when its message is the cancel text, else as onFailed.
     */
    private LyPayActivity.PayResultListener payCallback = new LyPayActivity.PayResultListener() {

        @Override
        public void onPaySuccess(int payType) {
            fetchUserInfo(false, 0, bundle);

            ToastUtil.show(PayManager.this.activity, PayManager.this.activity.getString(R.string.user_center_pay_success));
            IlongSDK.getInstance().callbackPay.onSuccess(appOrderId);
            if (successListener != null) {
                successListener.OnPaySuccess();
            }
        }

        @Override
        public void onPayFailed(int payType, String message) {
            Log.e("LyPayActivity", "payType:" + payType);
            ToastUtil.show(PayManager.this.activity, message);
            if (message.equals(PayManager.this.activity.getString(R.string.payment_cancel))) {
                IlongSDK.getInstance().callbackPay.onCancel();
            } else {
                notifyPayFailed();
            }

        }
    };
    private CountDownTimer countDownTimer;

    /**
     * The first order is sent with an empty password, so for the balance type (4) it leads to the
     * password dialog instead of completing the payment.
     */
    public PayManager(Activity activity, Bundle bundle, int payType, PaySuccessListener successListener) {
        this.activity = activity;
        this.bundle = bundle;
        this.successListener = successListener;
        accessToken = IlongSDK.getInstance().mToken;
        initPay(bundle);
        if (order == null) {
            // The order's own amount field is the double times 100 turned into text, e.g. 6.5
            // gives "650.0"; createOrderNumber sends its separate amount argument instead.
            order = new LyPayOrder(sid, (amount * 100) + "", appOrderId, appUid, notifyUri, productName,
                    productId, appUsername, accessToken);
        }
        // amount + "" turns 6.5 into "6.5", which createOrderNumber parses back and multiplies by
        // 100; the null type leaves app_order_id without a suffix.
        createOrderNumber(payType, order, "", amount + "", null);
        fetchUserInfo(false, 0, bundle);

    }

    /**
     * Posts the order and, only when errno is 200 and out_trade_no is non-empty, hands pay_info
     * and the trade number to doStartPay. A network error, a parse error, a missing pay_info or an
     * empty trade number all end in notifyPayFailed. The password is empty on the first order and
     * set on the balance confirmation order.
     */
    private void createOrderNumber(final int payType, final LyPayOrder order, final String password,
                                   final String amount, String type) {
        Log.e("UTIL", "createOrderNumber");
        String channel;
        showProgress(PayManager.this.activity.getString(R.string.payment_order_create_tips));
        String url = Constant.httpsHost + "/V201601/Order/game";
        Map<String, Object> map = new HashMap<String, Object>(0);
        // Overridden below by the SDK sid when that sid is non-empty.
        map.put("pack_key", order.getPack_key());
        // "6.5" becomes 650, rounded to the nearest cent ("4.35" * 100 is 434.99...).
        map.put("amount", Math.round(Double.parseDouble(amount) * 100));
        // A non-null type appends "recharge", e.g. "A1" becomes "A1recharge"; both callers here
        // pass null.
        map.put("app_order_id", order.getApp_order_id() + (type == null ? "" : "recharge"));
        map.put("app_uid", order.getApp_uid());
        map.put("notify_uri", order.getNotify_uri());
        map.put("product_name", order.getProduct_name());
        map.put("product_id", order.getProduct_id());
        map.put("app_username", order.getApp_username());
        map.put("access_token", order.getAccess_token());
        map.put("is_oversea", "0");
        // The balance payment (4) sends the pay password that the password dialog checked.
        if (!TextUtils.isEmpty(password)) {
            map.put("pay_password", password);
        }
        // Any payType outside 0 to 4 sends no channel key at all.
        if (payType == 0) {
            channel = "alipayquick";
            map.put("channel", channel);
        } else if (payType == 1) {
            channel = "weixin";
            map.put("channel", channel);
        } else if (payType == 2) {
            channel = "upmp";
            map.put("channel", channel);
        } else if (payType == 3) {
            channel = "ten";
            map.put("channel", channel);
        } else if (payType == 4) {
            channel = "ilypay";
            map.put("channel", channel);
        }
        // 如果有Sid的话，替换
        if (!TextUtils.isEmpty(IlongSDK.getInstance().getSid())) {
            map.put("pack_key", IlongSDK.getInstance().getSid());
        }
        HttpUtil.newHttpsIntance(PayManager.this.activity).httpsPostJSON(PayManager.this.activity, url, map,
                new SdkJsonReqHandler(map) {

                    @Override
                    public void ReqNo(Object o, NetException neterror) {
                        Log.e("SdkJsonReqHandler", neterror.toString());
                        dismissProgress();
                        notifyPayFailed();
                    }

                    @Override
                    public void ReqYes(Object o, String resp) {
                        System.out.println("response：" + resp);
                        try {
                            // Closed first so the dialog goes away whatever the response holds.
                            dismissProgress();
                            RespModel respModel = JsonUtil.parseObject(resp, RespModel.class);
                            // If parsing gives null, getErrno throws NullPointerException, and the
                            // catch below turns that into notifyPayFailed.
                            if (respModel.getErrno() == 200) {
                                // The data is parsed a second time as raw JSON because pay_info is
                                // read as a plain string; when that key is missing, getString
                                // throws and the catch reports failure.
                                JSONObject dataObject = new JSONObject(respModel.getData());

                                OrderNumber orderNumber = JsonUtil.parseObject(respModel.getData(), OrderNumber.class);
                                if (orderNumber != null) {
                                    String tradeNo = orderNumber.getOut_trade_no();
                                    if (tradeNo != null && !tradeNo.isEmpty()) {
                                        String payInfo = dataObject.getString("pay_info");
                                        doStartPay(payInfo, payType, tradeNo, password, amount);
                                        // Returning here skips the failure call below, which
                                        // covers errno 200 with no usable trade number.
                                        return;
                                    }
                                }
                                notifyPayFailed();

                            } else {
                                notifyPayFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyPayFailed();
                        }
                    }
                });
    }

    /**
     * Runs from the constructor and again after every user refresh that is not part of an order,
     * so the bundle is re-parsed and WeChat is set up again each time.
     */
    private void initPay(Bundle args) {
        parseArgs(args);
        initPayModes();
        // Built once: a later initPay (after the user refresh) must not swap out the dialog the
        // user may be typing in, whose password the balance payment reads.
        if (passwordDialog != null) {
            return;
        }
        // The dialog keeps the uid and accessToken from the first parse, since it is never
        // rebuilt.
        passwordDialog = new LyPayPassworldDialog(activity, R.style.security_dialog, uid, accessToken,
                new LyPayPassworldDialog.CheckPassworldResult() {
                    @Override
                    public void onSuccess(String passworld) {
                        // Refreshes the user so the balance is current; isFromOrder true sends
                        // fetchUserInfo down the ordering branch.
                        fetchUserInfo(true, 4, bundle);
                    }

                    @Override
                    public void onFail(String message) {
                        LogHelper.log(logTag, message);
                        // Goes through payCallback, so a message equal to the cancel text reaches
                        // the game as onCancel, not onFailed.
                        payCallback.onPayFailed(4, message);
                    }
                });
    }

    private void startAliPay(String info) {
        // Created once and reused; the handler reports results through payCallback.
        if (aliPayHandler == null) {
            aliPayHandler = new AliPayHandler(activity, payCallback);
        }
        aliPayHandler.pay(info);
    }

    /**
     * H5 payment uses the trade number rather than pay_info. The balance (4) asks for the pay
     * password first; the order made with it is the payment. Type 3 starts nothing here.
     */
    private void doStartPay(String info, int payType, String tradeNo, String password, String amount) {
        Log.e("LyPayUtil", "doStartPay");
        if (payType == 0) {
            startAliPay(info);
        } else if (payType == 1) {
            startWxPay(info);
        } else if (payType == 2) {
            startH5Pay(tradeNo);
        } else if (payType == 4) {
            // An empty password means this is the first order, so the password is requested. A
            // non-empty one means the server accepted the balance confirmation order, so success
            // is reported directly.
            if (TextUtils.isEmpty(password)) {
                passwordDialog.show();
            } else {
                payCallback.onPaySuccess(4);
            }
        }
    }

    private void dismissProgress() {
        try {
            // Clearing the field makes the next showProgress build a new dialog; any exception
            // from dismissing is logged and swallowed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            LogUtil.logError(ex);
        }

    }

    /**
     * "amount" must be a numeric string in the bundle: a missing key gives null and parseDouble
     * throws, as does text that is not a number.
     */
    private void parseArgs(Bundle args) {
        amount = Double.parseDouble(args.getString("amount"));
        balance = Double.parseDouble(IlongSDK.getInstance().mUserInfo.getMoney());
        sid = IlongSDK.getInstance().getSid();

        // The SDK user's uid, for the pay password check (no one puts a "uid" in the bundle).
        uid = IlongSDK.getInstance().mUserInfo.getUid();
        appOrderId = args.getString("app_order_id");
        appUid = args.getString("app_uid");
        notifyUri = args.getString("notify_uri");
        productName = args.getString("product_name");
        productId = args.getString("product_id");
        appUsername = args.getString("app_username");
        // Replaces the SDK token set in the constructor; fetchUserInfo sends this value, and it
        // becomes null if the bundle has no "access_token".
        accessToken = args.getString("access_token");
    }

    private void showProgress(String text) {
        // The dialog is reused while it lives and cannot be cancelled, so it stays up until
        // dismissProgress runs after the response.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }


    /**
     * Beyond the local mode list, this sets wxAppId and wxApi, registers a refresh receiver, and
     * installs the static WXPayActivity handler only when WeChat pay is configured, installed and
     * registered.
     */
    private void initPayModes() {
        List<PayModeInfo> payModes = new ArrayList<PayModeInfo>();// init
        PayModeInfo aliPay = new PayModeInfo(0, PayManager.this.activity.getString(R.string.payment_alipay),
                ThemeUtil.getThemeResourceId(activity, R.attr.sdk_alipay_ico), defaultEnabled, true); // init支付宝
        PayModeInfo wxPay = new PayModeInfo(1, PayManager.this.activity.getString(R.string.payment_wx),
                ThemeUtil.getThemeResourceId(activity, R.attr.sdk_wx_ico), defaultEnabled, true);// init微信
        PayModeInfo unionPay = new PayModeInfo(2, PayManager.this.activity.getString(R.string.payment_union),
                ThemeUtil.getThemeResourceId(activity, R.attr.sdk_uninpay_ico), defaultEnabled, true); // init银联
        payModes.add(aliPay);
        payModes.add(wxPay);
        payModes.add(unionPay);
        WxPayConfig wxConfig = IlongSDK.getInstance().packInfoModel.getWx_config();

        // A missing config or a wx_pay of 0 leaves wxApi unset.
        if (wxConfig == null || wxConfig.getWx_pay() == 0) {
            payModes.remove(wxPay);
        } else {
            wxAppId = wxConfig.getWx_appid();
            wxApi = WXAPIFactory.createWXAPI(activity, wxAppId);
            boolean isWxInstalled = wxApi.isWXAppInstalled();
            boolean registed = wxApi.registerApp(wxAppId);
            activity.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Registers the app id again each time the refresh action is broadcast.
                    wxApi.registerApp(wxAppId);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
            if (wxAppId.isEmpty() || !isWxInstalled || !registed) {
                payModes.remove(wxPay);
            } else {
                // The handler is static, so WXPayActivity results go to whichever PayManager set
                // it most recently.
                WXPayActivity.eventHandler = new IWXAPIEventHandler() {

                    @Override
                    public void onResp(BaseResp resp) {
                        int ret = resp.errCode;
                        // 0 is success, -1 is reported with the failure text and -2 with the
                        // cancel text (so the game gets onCancel); any other code is ignored.
                        switch (ret) {
                            case 0:
                                payCallback.onPaySuccess(1);
                                break;
                            case -1:
                                payCallback.onPayFailed(1,
                                        PayManager.this.activity.getString(R.string.payment_failed));
                                break;
                            case -2:
                                payCallback.onPayFailed(1,
                                        PayManager.this.activity.getString(R.string.payment_cancel));
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onReq(BaseReq arg0) {

                    }
                };
            }
        }


    }


    private void startH5Pay(String tradeNo) {
        // Created once and reused; it gets the server trade number, not pay_info.
        if (h5PayHandler == null) {
            h5PayHandler = new H5PayHandler(activity);
        }
        h5PayHandler.pay(tradeNo);
    }

    private void startWxPay(String message) {
        try {
            // pay_info must be a JSON object with all seven keys; a missing key throws
            // JSONException, which is only printed, and no request is sent.
            JSONObject jsondata = new JSONObject(message);
            PayReq req = new PayReq();
            req.appId = jsondata.getString("appid");
            req.partnerId = jsondata.getString("partnerid");
            req.prepayId = jsondata.getString("prepayid");
            req.packageValue = jsondata.getString("package");
            req.nonceStr = jsondata.getString("noncestr");

            req.timeStamp = jsondata.getString("timestamp");
            req.sign = jsondata.getString("sign");
            // The outcome arrives later through the handler installed in initPayModes.
            wxApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // 通知客户端支付失败。
    public void notifyPayFailed() {
        IlongSDK.getInstance().callbackPay.onFailed();
    }

    /**
     * Posts the access token and, on errno 200, replaces the global user info, stores the pay
     * password flag under id + "haspay_pwd", sets AccountId and updates the balance. With
     * isFromOrder it places the balance order only when the balance covers the amount, e.g.
     * balance 10 and amount 6.5 orders, balance 5 does nothing. Without isFromOrder it re-runs
     * initPay; a network failure is ignored.
     */
    public void fetchUserInfo(final boolean isFromOrder, final int payType, final Bundle args) {


        String url = Constant.httpsHost + "/Oauth/User/detail";
        Map<String, Object> fetchParams = new HashMap<String, Object>(0);
        fetchParams.put("access_token", accessToken);
        HttpUtil.newHttpsIntance(activity).httpsPost(activity, url, fetchParams, new SdkJsonReqHandler(fetchParams) {

            @Override
            public void ReqYes(Object o, String resp) {
                Log.e("SdkJsonReqHandler", resp);

                RespModel respModel = JsonUtil.parseObject(resp, RespModel.class);
                if (respModel != null) {
                    if (respModel.getErrno() == 200) {
                        IlongSDK.mUserInfo = JsonUtil.parseObject(respModel.getData(), UserInfo.class);
                        DeviceUtil.saveData(activity, IlongSDK.mUserInfo.getId() + "haspay_pwd",
                                IlongSDK.mUserInfo.getPay_password());
                        IlongSDK.AccountId = IlongSDK.mUserInfo.getUid();
                        balance = Double.parseDouble(IlongSDK.mUserInfo.getMoney());
                        if (isFromOrder && balance >= amount) {
                            dismissProgress();
                            order = new LyPayOrder(sid, (amount * 100) + "", appOrderId, appUid, notifyUri, productName,
                                    productId, appUsername, accessToken);
                            // The non-empty password makes the order's success go straight to
                            // onPaySuccess(4) in doStartPay.
                            createOrderNumber(4, order, passwordDialog.getPassworld(), amount + "", null);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        } else if (!isFromOrder) {
                            initPay(args);
                        }
                    }
                }

            }

            @Override
            public void ReqNo(Object arg0, NetException arg1) {
            }
        });

    }
}
