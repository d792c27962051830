// Stand-in for the QQ wallet open-pay SDK (not served; obfuscated names kept): the pay API that
// reads the wallet's answer from the intent that reached the callback activity.
package a.a.a.a.a;

import android.content.Intent;

public class a_2 {
    /**
     * Hands the answer carried by the intent to the listener. No QQ wallet is here, so no
     * payment was made: the answer is always unpaid.
     */
    public void a(Intent intent, b listener) {
        listener.a(new a.a.a.a.b.a.b());
    }
}
