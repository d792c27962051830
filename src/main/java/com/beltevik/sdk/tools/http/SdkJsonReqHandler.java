package com.beltevik.sdk.tools.http;

import java.util.Map;

/**
 * The answer to one request of HttpUtil, on the main thread. The tag is the request's parameters.
 */
public abstract class SdkJsonReqHandler {
    /** params, the request's, are not kept: HttpUtil hands them to ReqYes and ReqNo as the tag. */
    public SdkJsonReqHandler(Map<String, ?> params) {
    }

    /** The server answered; body is the response text. */
    public abstract void ReqYes(Object tag, String body);

    /** The request failed: no connection, or an HTTP status other than 2xx. */
    public abstract void ReqNo(Object tag, NetException e);
}
