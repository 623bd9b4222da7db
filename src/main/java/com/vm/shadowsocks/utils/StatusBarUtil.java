/*
 * Colours the status bar, by default with R.color.colorPrimary. colorRes is a resource id and is
 * resolved to a colour value before SystemBarUtils receives it.
 */
package com.vm.shadowsocks.utils;

import android.app.Activity;

import com.vm.shadowsocks.R;

public class StatusBarUtil {

    public static void setDefaultStateBar(Activity activity) {
        setDefaultStateBar(activity, R.color.colorPrimary);
    }

    public static void setDefaultStateBar(Activity activity, int colorRes) {
        SystemBarUtils.setStatusBarColor(activity, activity.getResources().getColor(colorRes));
    }
}
