/*
 * Checked exception whose getMessage returns the cause's message when there is a cause, and
 * otherwise the fixed overseas not-implemented string, so any text passed to the String
 * constructors is never what getMessage returns.
 */
package com.beltevik.sdk.overseas;

import com.beltevik.sdk.message.CommonStrings;

/**
 * 类似 NotImplemented Error。
 */
public class NotImplException extends Exception {
    public NotImplException() {
    }

    public NotImplException(String s) {
        super(s);
    }

    public NotImplException(String s, Throwable e) {
        super(s, e);
    }

    public NotImplException(Throwable e) {
        super(e);
    }

    @Override
    public String getMessage() {
        Throwable cause = getCause();
        if (cause != null) {
            return cause.getMessage();
        } else {
            return CommonStrings.overseasNotImpl;
        }
    }

    private static final long serialVersionUID = 1L;
}
