package com.beltevik.sdk.usercenter.helper;

import java.io.IOException;

/** The answer to a LySdkUserApi call, on the main thread. */
public interface IHttpCallback {
    void onFail(IOException e);

    void onResponse(String response);
}
