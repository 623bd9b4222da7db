package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the shop's dialogs: keeps the context it is attached to.
 */
public class BaseDialogFragment extends DialogFragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
