package com.beltevik.sdk.usercenter.helper;

import android.content.Context;
import android.text.TextUtils;

import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.modle.RespModel;

/** Reads the server's envelope {errno, errinfo, data}; errno 200 is success. */
public class NetworkUtils {

    /** The data of a successful answer, or null (after showing the server's message). */
    public static String getReturnData(Context context, String response) {
        RespModel model = JsonUtil.parseObject(response, RespModel.class);
        return isSuccess(context, model) ? model.getData() : null;
    }

    /** Whether the answer is a success; otherwise shows the server's message. */
    public static boolean isReturnSuc(Context context, String response) {
        return isSuccess(context, JsonUtil.parseObject(response, RespModel.class));
    }

    private static boolean isSuccess(Context context, RespModel model) {
        if (model != null && model.getErrno() == 200) {
            return true;
        }
        if (model != null && !TextUtils.isEmpty(model.getErrinfo())) {
            ToastUtil.show(context, model.getErrinfo());
        }
        return false;
    }
}
