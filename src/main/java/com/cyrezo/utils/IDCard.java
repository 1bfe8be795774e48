package com.cyrezo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks resident identity card numbers (GB 11643-1999, 18 characters).
 */
public class IDCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static IDCard instance;

    public static synchronized IDCard getInstance() {
        if (instance == null) {
            instance = new IDCard();
        }
        return instance;
    }

    /**
     * True when number is 17 digits and a check character ('X' in either case for 10), the check
     * character is the ISO 7064 MOD 11-2 one of the 17 digits, and digits 7 to 14 are a real date
     * (yyyyMMdd) from 1900 to today.
     */
    public boolean verify(String number) {
        if (number == null || number.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(number.charAt(17)) != CHECK_CODES[sum % 11]) {
            return false;
        }
        return isBirthDate(number.substring(6, 14));
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(yyyyMMdd);
        } catch (ParseException e) {
            return false;
        }
        return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
    }
}
