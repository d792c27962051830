package com.weltazo.inf;

/** Result of an OKHttp3Helper request; called on OkHttp's thread. */
public interface NetListener {
    /** A 2xx answer, with its body text. */
    void onSuccess(Object url, String body);

    /** No answer, or one outside 2xx. */
    void onFailure(Object url, Exception e);
}
