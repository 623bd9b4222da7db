/*
 * Error and info log wrappers, with "STProxy" as the default tag.
 */
package com.vm.shadowsocks.utils;

import android.util.Log;

public class RxLogTool {

    private static final String TAG = "STProxy";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // Adding "" turns a null message into the text "null", which Log accepts where it would
        // not take null.
        Log.e(tag, "" + msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
