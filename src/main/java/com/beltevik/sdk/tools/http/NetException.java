package com.beltevik.sdk.tools.http;

/**
 * A failed request of the game SDK: the customer-service SDK's network exception under this
 * package's name.
 */
public class NetException extends com.dalnovo.model.NetException {
    private static final long serialVersionUID = 1L;

    public NetException(String error) {
        super(error);
    }

    public NetException(Throwable cause) {
        super(cause);
    }
}
