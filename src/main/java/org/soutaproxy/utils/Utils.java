/*
 * Shared helpers for the proxy code: one thread pool for the whole process, a root-only clear of
 * another app's data, the foreground notification, and an error log.
 */
package org.soutaproxy.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

    /**
     * A cached pool starts threads as they are needed and reuses idle ones, ending threads that
     * stay idle for 60 seconds.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Clears an app's data: needs a rooted device (pm clear through su); elsewhere it logs and goes on.
     */
    public static void clearAppData(String packageName) {
        try {
            // As an array, su gets "-c" and the whole pm clear command as one argument. Without
            // root, exec throws or su exits non-zero, and both cases are only logged.
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm clear " + packageName});
            // waitFor blocks the calling thread until su ends, so this call waits for the clear to
            // finish.
            if (process.waitFor() != 0) {
                log("clearAppData " + packageName + ": exit " + process.exitValue());
            }
        } catch (Exception e) {
            log("clearAppData " + packageName + ": " + e.getMessage());
        }
    }

    /**
     * The notification a proxy service shows while it runs in the foreground.
     */
    public static Notification notification(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values does nothing, so each call
        // can do it; low importance means no sound.
        manager.createNotificationChannel(new NotificationChannel("stproxy", "STProxy", NotificationManager.IMPORTANCE_LOW));
        // The channel id must match the one created just above.
        return new Notification.Builder(context, "stproxy")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("STProxy")
                .setContentText(text)
                .build();
    }

    /**
     * Package-private, so FileUtils in this package logs through it too, under the tag
     * "STProxy-Utils".
     */
    static void log(String msg) {
        Log.e("STProxy-Utils", msg);
    }
}
