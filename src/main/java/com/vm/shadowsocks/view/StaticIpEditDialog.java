/*
 * Shows a centred dialog with one text field and passes its text to a listener when the OK control
 * is tapped. Outside taps do not close it. The listener given to the constructor must be non-null,
 * because the OK handler calls it directly.
 */
package com.vm.shadowsocks.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.vm.shadowsocks.R;

public class StaticIpEditDialog extends RxDialog {

    OnListener listener;

    public StaticIpEditDialog(Activity context, OnListener listener) {
        super(context, R.style.OptionDialogStyle);
        this.listener = listener;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Width is the display width less 60 pixels; a 1080-pixel display gives a 1020-pixel
        // dialog.
        lp.width = context.getWindowManager().getDefaultDisplay().getWidth() - 60;
        dialogWindow.setAttributes(lp);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_staticip_edit, null);

        final EditText editText = view.findViewById(R.id.id_edit_desc);

        view.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss and receives the raw text, which may be empty.
                listener.onEditConfirm(editText.getText().toString());
                dismiss();
            }
        });

        view.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public interface OnListener {
        void onEditConfirm(String newDesc);
    }
}
