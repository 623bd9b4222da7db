/*
 * A Dialog that keeps the context it was built with in mContext for subclasses. Each of its three
 * constructors passes its arguments to Dialog unchanged.
 */
package com.vm.shadowsocks.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The base of the app's own dialogs.
 */
public class RxDialog extends Dialog {

    protected Context mContext;

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public RxDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public RxDialog(Context context) {
        super(context);
        mContext = context;
    }
}
