/*
 * Builds its view each time showDialog runs and reports through the callback. Cancel calls
 * onCancel; confirm checks that both fields are non-blank and passes name and number to onSubmit.
 * The dialog closes after either callback, while a blank field keeps it open with a toast.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.utils.RxToast;
import com.vm.shadowsocks.view.RxDialog;

/**
 * Asks for the name and ID number of the real-name certification.
 */
public class AliCertifyDialog extends RxDialog {

    public AliCertifyDialog(Context context) {
        super(context, R.style.OptionDialogStyle);
    }

    public void showDialog(OnCallback callback) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ali_certify, null);
        EditText etName = view.findViewById(R.id.et_cert_name);
        EditText etNumber = view.findViewById(R.id.et_cert_number);
        view.findViewById(R.id.id_cancel).setOnClickListener(v -> {
            callback.onCancel();
            dismiss();
        });
        view.findViewById(R.id.id_confirm).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String number = etNumber.getText().toString().trim();
            // The text is trimmed first, so input of spaces only counts as empty.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                RxToast.custom("请输入姓名和身份证号");
                return;
            }
            callback.onSubmit(name, number);
            dismiss();
        });
        // The view is set on each call, replacing any view from an earlier call.
        setContentView(view);
        show();
    }

    public interface OnCallback {
        void onCancel();

        void onSubmit(String username, String certNumber);
    }
}
