/*
 * Static helpers for rounding money, formatting dates and masking or checking phone numbers; none
 * of them keeps state.
 */
package com.vm.shadowsocks.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * Rounds an amount of money to the cent.
     */
    public static float formatFloat(float value) {
        // Going through Float.toString keeps the decimal as printed, so 1.005f rounds HALF_UP to
        // 1.01 rather than to 1.00 from the float's binary value.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static String formatTimestamp(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(milliseconds));
    }

    public static String hidePhoneNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three characters and everything from the eighth on, so 13812345678
        // becomes 138****5678.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean isMobilPhone(String text) {
        return isPhoneNumber(text);
    }
}
