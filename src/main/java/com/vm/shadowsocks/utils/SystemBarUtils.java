/*
 * Sets the window's status bar colour directly; the argument is an ARGB colour value, not a
 * resource id.
 */
package com.vm.shadowsocks.utils;

import android.app.Activity;

public class SystemBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
