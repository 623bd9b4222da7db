/*
 * Centered modal dialog that offers three actions: select, delete and cancel. The constructor sets
 * the window's gravity and width, inflates R.layout.dialog_static_ip_options, and wires each
 * button to its OnListener callback. After the callback returns, the button dismisses the dialog.
 */
package com.vm.shadowsocks.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vm.shadowsocks.R;

public class StaticIpOptionDialog extends RxDialog {

    public interface OnListener {
        void onConfirm();
        void onDelete();
        void onCancel();
    }

    /**
     * Called from all three button handlers without a null check, so the constructor needs a
     * non-null listener.
     */
    OnListener listener;

    public StaticIpOptionDialog(Activity context, OnListener listener) {
        super(context, R.style.OptionDialogStyle);
        this.listener = listener;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is the display width minus 60 pixels, so a 1080-pixel-wide display gives a
        // 1020-pixel dialog.
        lp.width = context.getWindowManager().getDefaultDisplay().getWidth() - 60;
        dialogWindow.setAttributes(lp);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_static_ip_options, null);
        view.findViewById(R.id.id_curr_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the dialog is still showing while the
                // listener handles the choice.
                listener.onConfirm();
                dismiss();
            }
        });

        view.findViewById(R.id.id_curr_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete();
                dismiss();
            }
        });

        view.findViewById(R.id.id_curr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });

        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
