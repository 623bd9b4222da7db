/*
 * SwipeRefreshLayout that stops claiming a gesture once it turns out mainly horizontal, so
 * horizontally scrolling children keep receiving it. Down records the start point and clears the
 * latch. Each move compares the horizontal and vertical distances from that point. Up or cancel
 * clears the latch, and anything not handled goes to the normal pull-to-refresh interception.
 */
package com.vm.shadowsocks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutCompat extends SwipeRefreshLayout {

    private float mStartX;
    private float mStartY;
    /**
     * The platform's scaled touch slop; horizontal travel must exceed this before a drag counts as
     * horizontal.
     */
    private int mTouchSlop;
    /**
     * Latched true for the rest of a gesture once it has been classed as horizontal.
     */
    private boolean mDragger;

    public SwipeRefreshLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mStartX = ev.getX();
                mDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Leave horizontal drags to the child views
                if (mDragger) {
                    return false;
                }
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - mStartX);
                float distanceY = Math.abs(endY - mStartY);
                // With a slop of 24, a move of dx 30 and dy 10 latches as horizontal; a move of dx
                // 30 and dy 40 does not.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragger = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
