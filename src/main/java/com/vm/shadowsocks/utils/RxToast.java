/*
 * Shows a short toast through the application context, so no activity is needed, even after the
 * caller has finished.
 */
package com.vm.shadowsocks.utils;

import android.widget.Toast;

import com.vm.shadowsocks.ui.STProxyApplication;

public class RxToast {

    public static void custom(String message) {
        Toast.makeText(STProxyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
