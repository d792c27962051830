/*
 * Reports whether the device's Android API level is 28 or higher.
 */
package com.ellevia.flowercards;

import android.os.Build;

public class utils {

    private static final int AUTO_CUT_NOTCH_BUILD = 28;

    public static boolean AndroidIsMatchNotch(){
        return Build.VERSION.SDK_INT >= AUTO_CUT_NOTCH_BUILD;
    }

}
