package com.beltevik.sdk.usercenter.helper;

import android.content.Context;

import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.message.ErrorHandler;
import com.beltevik.sdk.message.ErrorMessageMapper;
import com.beltevik.sdk.modle.RespModel;

/** Reads the server's envelope {errno, errinfo, data}; errno 200 is success. */
public class NetworkUtils {

    /** The data of a successful answer, or null (after showing the server's error, ErrorHandler). */
    public static String getReturnData(Context context, String response) {
        RespModel model = JsonUtil.parseObject(response, RespModel.class);
        return isSuccess(context, model) ? model.getData() : null;
    }

    /** Whether the answer is a success; otherwise shows the server's error (ErrorHandler). */
    public static boolean isReturnSuc(Context context, String response) {
        return isSuccess(context, JsonUtil.parseObject(response, RespModel.class));
    }

    /**
     * The text shown for a failed answer (model null or errno not 200): requestFailed if it could
     * not be read, else the server's error through ErrorMessageMapper (unlike isReturnSuc's
     * ErrorHandler).
     */
    public static String failText(RespModel model) {
        return model == null ? CommonStrings.requestFailed
                : ErrorMessageMapper.mapErrorMessage(String.valueOf(model.getErrinfo()), model.getErrno());
    }

    private static boolean isSuccess(Context context, RespModel model) {
        if (model != null && model.getErrno() == 200) {
            return true;
        }
        if (model != null) {
            ErrorHandler.handleError(model.getErrno(), model.getErrinfo() == null ? "" : model.getErrinfo());
        }
        return false;
    }
}
