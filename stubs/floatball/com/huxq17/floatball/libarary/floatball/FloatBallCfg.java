package com.huxq17.floatball.libarary.floatball;

import android.view.View;

/**
 * Replacement for the float-ball library (not on Maven Central): the ball's view and where it sits.
 */
public class FloatBallCfg {

    public enum Gravity {
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL),
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);

        final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }
    }

    final View view;
    final Gravity gravity;

    public FloatBallCfg(View view, Gravity gravity) {
        this.view = view;
        this.gravity = gravity;
    }

    public View getView() {
        return view;
    }

    public int getGravity() {
        return gravity.gravity;
    }
}
