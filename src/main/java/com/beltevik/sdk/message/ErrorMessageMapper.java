/*
 * Maps a server message and code to display text like ErrorHandler does, but returns the text
 * instead of showing it and uses its own tables. Known English texts are replaced first, a listed
 * code then overrides that, and anything else is returned unchanged.
 */
package com.beltevik.sdk.message;

public class ErrorMessageMapper {
    /**
     * message must be non-null. The code switch runs after the text switch and wins whenever the
     * code is listed. Some codes map differently than in ErrorHandler: 100 gives sendIntervalError
     * here but paramError there.
     */
    public static String mapErrorMessage(String message, int code) {
        // For example "smscode error" with code 200 gives commCodeError, but "no this user" with
        // code 311 ends as mobileExists because the code switch runs second.
        switch (message) {
            case "binding mobile error":
            case "binding email error":
            case "verification code timeout":
            case "verification code error":
            case "smscode error":
                message = CommonStrings.commCodeError;
                break;
            case "verification password error":
                message = CommonStrings.passwordError;
                break;
            case "mobile exists":
                message = CommonStrings.mobileExists;
                break;
            case "email exists":
                message = CommonStrings.emailExists;
                break;
            case "no this user":
                message = CommonStrings.userNotFound;
                break;
            case "mobile not exists":
                message = CommonStrings.mobileNotExists;
                break;
            case "email not exists":
                message = CommonStrings.emailNotExists;
                break;
            case "send interval error":
                message = CommonStrings.sendIntervalError;
                break;
            // Unmatched text stays as the raw server message.
            default:
                break;
        }

        switch (code) {
            case 100:
                message = CommonStrings.sendIntervalError;
                break;
            // Here 104 means an old-password error, whereas ErrorHandler maps 104 to apiError.
            case 104:
                message = CommonStrings.oldPwdError;
                break;
            case 106:
                message = CommonStrings.userNameError;
                break;
            case 107:
            case 108:
            case 110:
            case 312:
            case 319:
                message = CommonStrings.commCodeError;
                break;
            case 111:
                message = CommonStrings.payPasswordWrong;
                break;
            case 114:
                message = CommonStrings.questionAnswerError;
                break;
            case 115:
                message = CommonStrings.userExists;
                break;
            case 311:
                message = CommonStrings.mobileExists;
                break;
            case 313:
            case 333:
            case 601:
                message = CommonStrings.sendIntervalError;
                break;
            case 424:
                message = CommonStrings.secretAnswerNull;
                break;
            // 425 and 114 give the same text, because CommonStrings loads both fields from one
            // resource.
            case 425:
                message = CommonStrings.questionAnswerHint;
                break;
            // Unlisted codes keep whatever the text switch produced.
            default:
                break;
        }
        return message;
    }
}
