// Stand-in for the QQ wallet open-pay SDK (not served; its obfuscated names are kept as the code
// imports them): the factory of the pay API. There is no QQ wallet here.
package a.a.a.a.a;

import android.content.Context;

public class c {
    /** The pay API for the app id. */
    public static a_2 a(Context context, String appId) {
        return new a_2();
    }
}
