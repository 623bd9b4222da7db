/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's time zone, building a new
 * formatter each call so that threads never share one.
 */
package com.vm.shadowsocks.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RxTimeTool {

    public static String milliseconds2YYMMDDHHMMString(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }
}
