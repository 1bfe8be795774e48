/*
 * Checks that a string is an 11-digit mobile number starting with 1 and then a digit from 3 to 9,
 * through a shared instance.
 */
package com.cyrezo.custom;

import java.util.regex.Pattern;

/**
 * Mainland mobile number check: 11 digits, 1 then 3-9.
 */
public class MobileNO {
    private static MobileNO instance;
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private MobileNO() {
    }

    public static synchronized MobileNO getInstance() {
        if (instance == null) {
            instance = new MobileNO();
        }
        return instance;
    }

    public boolean isMobileNO(String mobiles) {
        // Null is rejected. matches() needs the whole string to fit, so spaces or a +86 prefix
        // fail.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }
}
