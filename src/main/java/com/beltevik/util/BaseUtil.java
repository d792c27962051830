package com.beltevik.util;

import java.util.Locale;

public class BaseUtil {
    /** The e-mail rule of Login.verifyRegParamForEMail. */
    public static boolean emailValidation(String email) {
        return email != null && email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /** The value with exactly two decimals, e.g. 12.5 gives "12.50". */
    public static String ForceSetDoubleRoundTwo(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
