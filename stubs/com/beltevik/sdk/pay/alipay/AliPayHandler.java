// Stand-in for Alipay (its SDK is not served): the handler PayManager gives the Alipay order
// string to. No Alipay is here, so a payment never goes through: every payment answers failed
// (unpaid), on the main thread as the real handler's answer arrives. Only a test's own call
// (markNextPaymentPaid) can make the next payment answer paid; nothing in main or the starts calls it.
package com.beltevik.sdk.pay.alipay;

import android.app.Activity;

import com.beltevik.sdk.pay.LyPayActivity;
import com.ilongyuan.sdk.common.R;

public class AliPayHandler {
    private static boolean nextPaid;

    private final Activity activity;
    private final LyPayActivity.PayResultListener listener;

    public AliPayHandler(Activity activity, LyPayActivity.PayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Test hook: the next payment answers paid. */
    public static synchronized void markNextPaymentPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    /** Pays the order string off the main thread; the answer reaches the listener on it. */
    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean paid = takePaid();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            listener.onPaySuccess(0);
                        } else {
                            listener.onPayFailed(0, activity.getString(R.string.payment_failed));
                        }
                    }
                });
            }
        }).start();
    }
}
