/*
 * Connects the back and clear views of the STProxyChooseLocation screen to its click handlers, and
 * disconnects them later. The one-argument constructor passes the window's decor view to the
 * two-argument one. That constructor finds each view, stores it and attaches a listener that calls
 * the target. unbind releases everything and may run only once.
 */
package com.vm.shadowsocks.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vm.shadowsocks.R;

public class STProxyChooseLocation_ViewBinding implements Unbinder {
    private STProxyChooseLocation target;
    private View imgBack;
    private View tvClear;

    public STProxyChooseLocation_ViewBinding(STProxyChooseLocation target) {
        // Searching from the decor view requires the target's content view to be set already.
        this(target, target.getWindow().getDecorView());
    }

    public STProxyChooseLocation_ViewBinding(final STProxyChooseLocation target, View view) {
        this.target = target;
        // findRequiredView fails when the id is absent; the quoted text names the handler in that
        // error.
        View imgBackView = Utils.findRequiredView(view, R.id.img_back, "method 'img_backClick'");
        this.imgBack = imgBackView;
        imgBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override// butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.img_backClick();
            }
        });
        View tvClearView = Utils.findRequiredView(view, R.id.tv_clear, "method 'tv_clearClick'");
        this.tvClear = tvClearView;
        tvClearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override// butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.tv_clearClick();
            }
        });
    }

    @Override// butterknife.Unbinder
    public void unbind() {
        // A null target marks bindings already cleared, so a second unbind throws.
        if (this.target != null) {
            this.target = null;
            this.imgBack.setOnClickListener(null);
            this.imgBack = null;
            this.tvClear.setOnClickListener(null);
            this.tvClear = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
