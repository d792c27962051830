package com.dalnovo.inf;

/**
 * Answer of an OKHttp3Helper request, delivered on the main thread.
 */
public interface NetListener {
    void onSuccess(Object tag, String content);

    void onFailure(Object tag, Exception e);
}
