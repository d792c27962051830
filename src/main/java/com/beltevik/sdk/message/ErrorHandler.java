/*
 * Turns a server error code and message into text for the user and shows it. handleError first
 * looks for a known English message text; only when none matches does it look up the code, and an
 * unlisted code keeps the raw message. dispatchMessage then picks how to show it: a dialog for 431
 * to 436, nothing for 301, and otherwise a toast unless the text is empty or "success". A few
 * codes also log the user out. The texts come from CommonStrings, so loadStrings must have run
 * first.
 */
package com.beltevik.sdk.message;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.LoginHelper;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.util.LogUtil;

public class ErrorHandler {

    /**
     * message must be non-null, because a switch on a null String throws. For example code 300
     * with "x" becomes userNotExist as a toast, while code 431 with "x" keeps "x" and opens a
     * dialog.
     */
    public static void handleError(int code, String message) {
        String realMessage = "";
        // set when the message text alone already decides the shown text
        boolean mapped = true;

        // Matching is exact and case-sensitive, and a matched text wins over the code: code 311
        // with "email exists" shows emailExists.
        switch (message) {
            case "binding mobile error":
            case "binding email error":
            case "verification code timeout":
            case "verification code error":
                realMessage = CommonStrings.commCodeError;
                break;
            case "verification password error":
                realMessage = CommonStrings.passwordError;
                break;
            case "mobile exists":
                realMessage = CommonStrings.mobileExists;
                break;
            case "email exists":
                realMessage = CommonStrings.emailExists;
                break;
            default:
                realMessage = message;
                mapped = false;
                break;
        }

        if (!mapped) {
            switch (code) {
                // Code 200 keeps the raw message and only logs; it is still toasted unless it is
                // empty or "success".
                case 200:
                    LogUtil.info("parseError",code + "..");
                    break;
                case 100:
                    realMessage = CommonStrings.paramError;
                    break;
                case 101:
                    realMessage = CommonStrings.signError;
                    break;
                case 102:
                    realMessage = CommonStrings.unknownError;
                    break;
                case 103:
                    realMessage = CommonStrings.appKeyError;
                    break;
                case 104:
                    // When the message contains that Chinese text, the result is an empty string,
                    // so dispatchMessage shows nothing.
                    realMessage = message.contains("实名必须至少为2-20个中文") ? "" : CommonStrings.apiError;
                    break;
                case 105:
                    realMessage = CommonStrings.appIdError;
                    break;
                case 106:
                case 306:
                    realMessage = CommonStrings.userInvalid;
                    break;
                case 107:
                case 601:
                case 313:
                    realMessage = CommonStrings.sendIntervalError;
                    break;
                case 300:
                    realMessage = CommonStrings.userNotExist;
                    break;
                case 301:
                    realMessage = CommonStrings.loginUserPwdError;
                    break;
                case 302:
                    realMessage = CommonStrings.userNotValidError;
                    break;
                case 303:
                case 304:
                case 307:
                case 308:
                case 309:
                case 310:
                    realMessage = CommonStrings.userLogout;
                    // The logout happens here, during handling, before the message is shown.
                    IlongSDK.getInstance().logout();
                    break;
                case 305:
                    realMessage = CommonStrings.userExists;
                    break;
                case 311:
                    realMessage = CommonStrings.mobileExists;
                    break;
                case 312:
                case 319:
                    realMessage = CommonStrings.commCodeError;
                    break;
                case 314:
                    realMessage = CommonStrings.couponError;
                    break;
                case 315:
                    // For 315, a message mentioning "paypassword" keeps its raw text; any other
                    // message becomes the code error.
                    if (!message.contains("paypassword")) {
                        realMessage = CommonStrings.commCodeError;
                    }
                    break;
                case 316:
                    realMessage = CommonStrings.payPwdNull;
                    break;
                case 320:
                    realMessage = CommonStrings.emailNotExists;
                    break;
                case 401:
                    realMessage = CommonStrings.orderError;
                    break;
                case 402:
                    realMessage = CommonStrings.payGuest;
                    break;
                case 410:
                    realMessage = CommonStrings.payPwdError;
                    break;
                case 411:
                    realMessage = CommonStrings.balanceError;
                    break;
                case 412:
                    realMessage = CommonStrings.payOrder;
                    break;
                case 413:
                    realMessage = CommonStrings.payTypeError;
                    break;
                case 420:
                    realMessage = CommonStrings.orderNotExist;
                    break;
                case 421:
                    realMessage = CommonStrings.orderDataError;
                    break;
                case 422:
                    realMessage = CommonStrings.orderPayment;
                    break;
                case 423:
                    realMessage = CommonStrings.orderPayEnded;
                    break;
                case 500:
                    realMessage = CommonStrings.serverError;
                    break;
                case 501:
                    realMessage = CommonStrings.loginHelperText;
                    break;
                case 807:
                    realMessage = CommonStrings.emailInvalid;
                    break;
                case 808:
                    realMessage = CommonStrings.emailExistsError;
                    break;
                case 810:
                    realMessage = CommonStrings.invalidVerificationCode;
                    break;
                case 100001:
                    realMessage = CommonStrings.userNotLogin;
                    break;
                // Unlisted codes keep the server's own message.
                default:
                    break;
            }
        }
        dispatchMessage(code, realMessage);
    }

    private static void showDialog(String message) {
        // On the user center while it is open (IlongSDK.userCenterActivity), else on the game.
        LoginHelper.showMessageDialog(false,LogoutType.DEFAULT, IlongSDK.userCenterActivity, message);
    }

    private static void dispatchMessage(int code, String message) {
        switch (code) {
            case 431:
            case 432:
            case 433:
            case 434:
            case 435:
            case 436:
                showDialog(message);
                break;
            // Code 301 shows nothing, even though handleError has already set loginUserPwdError
            // for it.
            case 301:
                break;
            default:
                // An empty string, such as the one from code 104, suppresses the toast.
                if (message != null && message.length() > 0) {
                    if (!message.equals("success")) {
                        IlongSDK.showToast(message);
                    }
                }
                break;
        }

    }

}
