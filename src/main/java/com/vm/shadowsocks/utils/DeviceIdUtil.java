/*
 * Returns the device's ANDROID_ID, or when that is empty, a name-based UUID made from the brand,
 * model and device strings. Devices of the same make and model therefore share that fallback id.
 */
package com.vm.shadowsocks.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return UUID.nameUUIDFromBytes((Build.BRAND + Build.MODEL + Build.DEVICE).getBytes()).toString();
    }
}
