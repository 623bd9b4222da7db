/*
 * Shows a dialog offering a newer version, with its tips as the message and a button that opens
 * the given address in whatever app handles ACTION_VIEW. When force is true there is no later
 * button and the dialog can't be cancelled, so it stays until the app leaves.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.vm.shadowsocks.utils.RxToast;

/**
 * A newer version: its tips and a button that opens the download address; a forced one can't be put away.
 */
public class UpgradeDialog {

    public static void showUpdateInfoDialog(boolean force, Activity activity, String url, String tips, String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version)
                .setMessage(tips)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("以后再说", (DialogInterface dialog, int which) -> dialog.dismiss());
        }
        AlertDialog dialog = builder.show();
        // The positive button was built with a null listener and gets its own here, after show(),
        // because getButton gives null before the dialog is shown; this listener also replaces the
        // default one that would dismiss, so a forced dialog stays open after the tap.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // An address that no installed app can open, or a bad url, ends here as a toast
                // instead of a crash.
                RxToast.custom("打开浏览器失败");
            }
        });
    }
}
