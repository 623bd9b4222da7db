package com.huxq17.floatball.libarary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.huxq17.floatball.libarary.floatball.FloatBallCfg;

/**
 * Replacement for the float-ball library (not on Maven Central): the ball is an overlay view added to the
 * WindowManager while shown, given the overlay permission, and its click reaches the listener. No menu.
 */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    public interface IFloatBallPermission {
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);
    }

    private final Context context;
    private final FloatBallCfg cfg;
    private final WindowManager windowManager;
    private IFloatBallPermission permission;
    private boolean showing;

    public FloatBallManager(Context context, FloatBallCfg cfg) {
        this.context = context;
        this.cfg = cfg;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Always 0 in this stub, which builds no menu, unlike the library, whose manager counts the
     * items added to its float menu.
     */
    public int getMenuItemSize() {
        return 0;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        cfg.getView().setOnClickListener(v -> listener.onFloatBallClick());
    }

    public void setPermission(IFloatBallPermission permission) {
        this.permission = permission;
    }

    public void show() {
        if (showing) {
            return;
        }
        if (permission != null && !permission.hasFloatBallPermission(context)) {
            permission.onRequestFloatBallPermission();
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = cfg.getGravity();
        windowManager.addView(cfg.getView(), params);
        showing = true;
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(cfg.getView());
            showing = false;
        }
    }
}
