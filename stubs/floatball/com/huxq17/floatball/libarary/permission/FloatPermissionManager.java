package com.huxq17.floatball.libarary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Replacement for the float-ball library (not on Maven Central): the overlay permission.
 */
public class FloatPermissionManager {

    public boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void applyPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
