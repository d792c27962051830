package com.dalnovo.inf;

/**
 * Answer of an SDK request (token, config, FAQ, upload).
 */
public interface QACallback {
    void onSuccess(Object o);

    void onFail(Object o);
}
