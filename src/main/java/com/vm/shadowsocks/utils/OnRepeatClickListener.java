package com.vm.shadowsocks.utils;

import android.view.View;

/**
 * A click listener that lets through one click a second.
 */
public abstract class OnRepeatClickListener implements View.OnClickListener {

    public abstract void onRepeatClick(View v);

    @Override
    public void onClick(View v) {
        if (!OnClickUtil.isMostPost(1)) {
            onRepeatClick(v);
        }
    }
}
