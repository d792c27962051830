/*
 * Holds the SDK's localized message texts in static fields that loadStrings fills from the
 * resources of an Activity. ErrorHandler and ErrorMessageMapper read them, including the
 * package-private ones, and Login reads commCodeError. Until loadStrings has run with a non-null
 * Activity, every field is null. Calling it again reloads every field from the given Activity's
 * resources.
 */
package com.beltevik.sdk.message;

import android.app.Activity;

import com.ilongyuan.sdk.common.R;

public class CommonStrings {
    /**
     * The public fields below are readable from other packages; loadStrings assigns every field of
     * this class.
     */
    public static String overseasNotImpl;
    public static String loginFailed;
    public static String netError;
    public static String netDisconnected;
    public static String requestFailed;
    public static String commCodeError;
    public static String passwordError;
    public static String mobileExists;
    public static String emailExists;
    public static String userNotFound;
    public static String mobileNotExists;
    public static String emailNotExists;
    public static String sendIntervalError;
    public static String cancelText;
    public static String confirmText;

    /**
     * These fields are package-private and readable only from com.beltevik.sdk.message.
     */
    static String unknownError, appKeyError, apiError, userNotExist, loginUserPwdError, userNotValidError,
            orderError, payPwdError, balanceError, orderNotExist, orderDataError, orderPayment, loginHelperText,
        couponError, userNotLogin,emailInvalid,emailExistsError,invalidVerificationCode
            ;
    public static String userLogout;

    /**
     * These payment and display texts are loaded with the rest but are not used by the error
     * mappers in this package.
     */
    public static String dragonCoin, requestText, paymentText, dateFormat;
    public static String regetSeconds, activationCode,
            payPasswordWrong, oldPwdError, userNameError,  questionAnswerError, secretAnswerNull
            , questionAnswerHint;

    static String userInvalid;
    static String userExists;
    static String payPwdNull;
    static String serverError;
    static String payOrder;
    static String payTypeError;
    static String orderPayEnded;
    static String payGuest;
    static String appIdError;
    static String paramError;
    static String signError;
    public static String yiText, wanText;

    /**
     * A null Activity returns at once and leaves any previously loaded texts as they were.
     */
    public static void loadStrings(Activity act) {
        if (act == null) return;
        loginFailed = act.getString(R.string.login_failed);
        String infologout = act.getString(R.string.ilong_sdk_info_6);
        String accountSuccess = act.getString(R.string.login_success);
        netError = act.getString(R.string.net_error);
        requestFailed = act.getString(R.string.Request_Failed);
        passwordError = act.getString(R.string.common_code_2);
        mobileExists = act.getString(R.string.common_code_3);
        emailExists = act.getString(R.string.common_code_4);
        userNotFound = act.getString(R.string.common_code_5);
        mobileNotExists = act.getString(R.string.common_code_6);
        emailNotExists = act.getString(R.string.common_code_7);
        sendIntervalError = act.getString(R.string.common_code_9);
        cancelText = act.getString(R.string.text_cancel);
        confirmText = act.getString(R.string.text_confirm);
        netDisconnected = act.getString(R.string.Net_Disconnect);
        overseasNotImpl = act.getString(R.string.Overseas_Method_Not_Impl);

        // This text is shared by Login's code checks and by both error mappers for their
        // verification-code cases.
        commCodeError = act.getString(R.string.comm_code_error);
        // userInvalid and userNotValidError come from two different resources, so codes mapped to
        // each can show different text.
        userInvalid = act.getString(R.string.common_user_not_valid);

        userExists = act.getString(R.string.common_user_exist);
        payPwdNull = act.getString(R.string.common_pay_pwd_null);
        serverError = act.getString(R.string.common_server_error);
        payOrder = act.getString(R.string.common_pay_order);
        payTypeError = act.getString(R.string.common_pay_type_error);
        orderPayEnded = act.getString(R.string.common_order_pay_end);
        payGuest = act.getString(R.string.common_pay_guest);


        appIdError = act.getString(R.string.comon_appid_error);
        // questionAnswerError and questionAnswerHint below load the same resource, so
        // ErrorMessageMapper's codes 114 and 425 show identical text.
        questionAnswerError = act.getString(R.string.ilong_question_answer_error);

        paramError = act.getString(R.string.common_param_error);
        signError = act.getString(R.string.common_sign_error);
        unknownError = act.getString(R.string.common_unknown_Errror);
        appKeyError = act.getString(R.string.common_appkey_error);
        apiError = act.getString(R.string.common_api_error);
        userNotExist = act.getString(R.string.commont_user_not_exist);
        loginUserPwdError = act.getString(R.string.common_login_user_pwd);
        userNotValidError = act.getString(R.string.commont_user_not_valid);
        userLogout = act.getString(R.string.common_user_logout);
        orderError = act.getString(R.string.common_error_order);
        payPwdError = act.getString(R.string.common_pay_pwd_error);
        balanceError = act.getString(R.string.common_banlance_error);
        orderNotExist = act.getString(R.string.common_order_not_exist);
        orderDataError = act.getString(R.string.common_order_data_error);
        orderPayment = act.getString(R.string.common_order_payment);
        loginHelperText = act.getString(R.string.login_helper_1);
        couponError = act.getString(R.string.common_conpon_error);
        userNotLogin = act.getString(R.string.common_user_not_login);

        act.getString(R.string.ip_times_max_limit);
        emailInvalid=act.getString(R.string.email_is_invalid);
        emailExistsError=act.getString(R.string.email_has_existed);
        invalidVerificationCode=act.getString(R.string.invalid_verification_code);
        dragonCoin = act.getString(R.string.payment_dragonest_coin);
        requestText = act.getString(R.string.text_request);
        paymentText = act.getString(R.string.text_payment);
        dateFormat = act.getString(R.string.date_format);
        secretAnswerNull = act.getString(R.string.ilong_secret_answer_null);
        yiText = act.getString(R.string.text_yi);
        wanText = act.getString(R.string.text_wan);
        act.getString(R.string.text_yuan);

        regetSeconds = act.getString(R.string.code_reget_seconds);
        activationCode = act.getString(R.string.code_jihoma);
        payPasswordWrong = act.getString(R.string.ilong_pay_pwd_error);
        oldPwdError = act.getString(R.string.ilong_pwd_old_error);
        userNameError = act.getString(R.string.ilong_user_name_error);
        questionAnswerHint = act.getString(R.string.ilong_question_answer_error);
        act.getString(R.string.card_tips_1);
    }
}
